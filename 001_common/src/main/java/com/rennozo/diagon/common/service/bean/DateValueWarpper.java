/*
 * Mutable pair of a date string and a boxed Double value, both null until set.
 */
package com.rennozo.diagon.common.service.bean;

/**
 * A value and its date.
 */
public class DateValueWarpper {
	private String date;
	private Double value;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

}
