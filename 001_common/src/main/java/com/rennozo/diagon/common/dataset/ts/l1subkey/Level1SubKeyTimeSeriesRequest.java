/*
 * Holds the inputs of a first-level sub-key time-series query: a score window, its direction,
 * optional filters on each sub-key level, and optional schema names choosing which prefix parts
 * fill those levels.
 */
package com.rennozo.diagon.common.dataset.ts.l1subkey;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.RequestCondition;

import io.swagger.annotations.ApiModelProperty;

/**
 * 时间序列的一级子key结果处理器请求类
 * 
 */
public class Level1SubKeyTimeSeriesRequest extends BaseProcessorRequest{
	
	/**
	 * Either bound may be null despite the required flag: the processor then leaves that end of
	 * the score window open, and a non-null value must parse as a double.
	 */
	@ApiModelProperty(value = "开始日期", required = true, example = "20170602")
	private String beginQueryTime;
	
	@ApiModelProperty(value = "结束日期", required = true, example="20170602")
	private String endQueryTime;

	/**
	 * True reads the sorted set from high to low score and also sets the direction of any level
	 * typed DATE.
	 */
	@ApiModelProperty(value = "是否降序", required = true, example="true")
	private boolean isDesc;
	
	//第1级子key的过滤条件
		private RequestCondition level1FilterCondition;
		
		//第2级子key的过滤条件
		private RequestCondition level2FilterCondition;
		
		//指定查询返回第1级子key在schema中的名称
		private String level1Type;
		
		//指定查询返回第2级子key在schema中的名称
		private String level2Type;
		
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

		/**
		 * Read by the processor only together with level2Type; if either is null, the first two
		 * prefix parts are used in the order they appear.
		 */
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

		public boolean isDesc() {
			return isDesc;
		}

		public void setDesc(boolean isDesc) {
			this.isDesc = isDesc;
		}
}
