/*
 * Pairs a month label string with a boxed Double value, and getNetMonthEarnings returns a list of
 * these, so a month's value can be null.
 */
package com.rennozo.diagon.common.service.bean;

public class NetMonthEarnings {

	private String month;
	private Double month_earnings;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Double getMonth_earnings() {
		return month_earnings;
	}

	public void setMonth_earnings(Double month_earnings) {
		this.month_earnings = month_earnings;
	}

}
