package com.rennozo.diagon.common.service.bean;

/**
 * One point of a benchmark or earnings sequence.
 */
public class BenchmarkIndex {
	private String time;
	private Double value;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

}
