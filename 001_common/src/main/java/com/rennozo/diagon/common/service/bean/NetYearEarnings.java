/*
 * Pairs a year label with a primitive double value, and getNetYearEarnings returns a list of
 * these; an unset value reads 0.0.
 */
package com.rennozo.diagon.common.service.bean;

public class NetYearEarnings {
	private String year;
	private double year_earnings;
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public double getYear_earnings() {
		return year_earnings;
	}
	public void setYear_earnings(double year_earnings) {
		this.year_earnings = year_earnings;
	}
	

}
