package com.rennozo.diagon.common.service.bean;

/**
 * A rolling quarter or year return, dated at its later value.
 */
public class NetRollQuarterOrYearEarnings {
	private String date;
	private double earnings;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getEarnings() {
		return earnings;
	}

	public void setEarnings(double earnings) {
		this.earnings = earnings;
	}

}
