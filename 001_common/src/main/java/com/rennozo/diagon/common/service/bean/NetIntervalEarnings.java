/*
 * Holds one value per look-back window (month, quarter, half year, one, two and three years, since
 * year begin and since inception) as a plain getter/setter bean. It is the result type of
 * getIntervalEarnings.
 */
package com.rennozo.diagon.common.service.bean;

public class NetIntervalEarnings {
	/**
	 * Every field is a primitive double, so a window the producer never sets reads as 0.0 and
	 * cannot be told apart from a real zero.
	 */
	private double month;
	private double quarter;
	private double half_year;
	private double year;
	private double two_year;
	private double three_year;
	private double since_year_begin;
	private double since_inception;

	public double getMonth() {
		return month;
	}

	public void setMonth(double month) {
		this.month = month;
	}

	public double getQuarter() {
		return quarter;
	}

	public void setQuarter(double quarter) {
		this.quarter = quarter;
	}

	public double getHalf_year() {
		return half_year;
	}

	public void setHalf_year(double half_year) {
		this.half_year = half_year;
	}

	public double getYear() {
		return year;
	}

	public void setYear(double year) {
		this.year = year;
	}

	public double getTwo_year() {
		return two_year;
	}

	public void setTwo_year(double two_year) {
		this.two_year = two_year;
	}

	public double getThree_year() {
		return three_year;
	}

	public void setThree_year(double three_year) {
		this.three_year = three_year;
	}

	public double getSince_inception() {
		return since_inception;
	}

	public void setSince_inception(double since_inception) {
		this.since_inception = since_inception;
	}

	public double getSince_year_begin() {
		return since_year_begin;
	}

	public void setSince_year_begin(double since_year_begin) {
		this.since_year_begin = since_year_begin;
	}

}
