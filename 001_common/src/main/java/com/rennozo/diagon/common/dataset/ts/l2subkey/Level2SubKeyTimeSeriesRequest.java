/*
 * Carries the query parameters that Level2SubKeyTimeSeriesProcessor reads, alongside the dataset
 * name, keys and verification options inherited from BaseProcessorRequest: a time range, a sort
 * flag, and a filter condition and type name for each of the three subkey levels.
 */
package com.rennozo.diagon.common.dataset.ts.l2subkey;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.RequestCondition;

import io.swagger.annotations.ApiModelProperty;

public class Level2SubKeyTimeSeriesRequest extends BaseProcessorRequest {

	/**
	 * Passed as a string, together with endQueryTime, to TimeSeriesUtil.getContentSet to bound the
	 * entries read for each key.
	 */
	@ApiModelProperty(value = "开始日期", required = true, example = "20170602")
	private String beginQueryTime;

	@ApiModelProperty(value = "结束日期", required = true, example = "20170602")
	private String endQueryTime;

	/**
	 * Also sets the sort direction for every level whose type is DATE.
	 */
	@ApiModelProperty(value = "是否降序", required = true, example = "true")
	private boolean isDesc;

	/**
	 * A null condition leaves that level unfiltered.
	 */
	private RequestCondition level1FilterCondition;

	private RequestCondition level2FilterCondition;

	private RequestCondition level3FilterCondition;

	/**
	 * Type names are looked up in the configuration's key-name map to choose subkey positions, but
	 * only when all three are non-null; the value DATE also switches that level to isDesc
	 * ordering.
	 */
	private String level1Type;

	private String level2Type;

	private String level3Type;

	public String getBeginQueryTime() {
		return beginQueryTime;
	}

	public void setBeginQueryTime(String beginQueryTime) {
		this.beginQueryTime = beginQueryTime;
	}

	public String getEndQueryTime() {
		return endQueryTime;
	}

	public void setEndQueryTime(String endQueryTime) {
		this.endQueryTime = endQueryTime;
	}

	public RequestCondition getLevel1FilterCondition() {
		return level1FilterCondition;
	}

	public void setLevel1FilterCondition(RequestCondition level1FilterCondition) {
		this.level1FilterCondition = level1FilterCondition;
	}

	public RequestCondition getLevel2FilterCondition() {
		return level2FilterCondition;
	}

	public void setLevel2FilterCondition(RequestCondition level2FilterCondition) {
		this.level2FilterCondition = level2FilterCondition;
	}

	public RequestCondition getLevel3FilterCondition() {
		return level3FilterCondition;
	}

	public void setLevel3FilterCondition(RequestCondition level3FilterCondition) {
		this.level3FilterCondition = level3FilterCondition;
	}

	public String getLevel1Type() {
		return level1Type;
	}

	public void setLevel1Type(String level1Type) {
		this.level1Type = level1Type;
	}

	public String getLevel2Type() {
		return level2Type;
	}

	public void setLevel2Type(String level2Type) {
		this.level2Type = level2Type;
	}

	public String getLevel3Type() {
		return level3Type;
	}

	public void setLevel3Type(String level3Type) {
		this.level3Type = level3Type;
	}

	public boolean isDesc() {
		return isDesc;
	}

	public void setDesc(boolean desc) {
		isDesc = desc;
	}

}
