/*
 * Groups four lists of NetRollQuarterOrYearEarnings, for quarters and years each in plain and
 * filtered form, and is returned by getNetRollEarnings.
 */
package com.rennozo.diagon.common.service.bean;

import java.util.List;

public class NetRollEarnings {
	private List<NetRollQuarterOrYearEarnings> quarters;
	private List<NetRollQuarterOrYearEarnings> years;

	/**
	 * The filtered lists are stored separately from quarters and years. The bean derives neither
	 * from the other, so a producer has to set all four, and unset lists stay null.
	 */
	private List<NetRollQuarterOrYearEarnings> filterQuarters;
	private List<NetRollQuarterOrYearEarnings> filterYears;

	
	public List<NetRollQuarterOrYearEarnings> getFilterQuarters() {
		return filterQuarters;
	}

	public void setFilterQuarters(List<NetRollQuarterOrYearEarnings> filterQuarters) {
		this.filterQuarters = filterQuarters;
	}

	public List<NetRollQuarterOrYearEarnings> getFilterYears() {
		return filterYears;
	}

	public void setFilterYears(List<NetRollQuarterOrYearEarnings> filterYears) {
		this.filterYears = filterYears;
	}

	public List<NetRollQuarterOrYearEarnings> getQuarters() {
		return quarters;
	}

	public void setQuarters(List<NetRollQuarterOrYearEarnings> quarters) {
		this.quarters = quarters;
	}

	public List<NetRollQuarterOrYearEarnings> getYears() {
		return years;
	}

	public void setYears(List<NetRollQuarterOrYearEarnings> years) {
		this.years = years;
	}

}
