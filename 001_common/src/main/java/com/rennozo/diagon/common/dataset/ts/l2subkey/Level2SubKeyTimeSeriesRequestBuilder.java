/*
 * Fluent builder for Level2SubKeyTimeSeriesRequest: each setter writes into one request object
 * created with the builder and returns the builder for chaining. build returns that same object,
 * not a copy. Setters called after build therefore still change the returned request, and a reused
 * builder yields requests that share state. The processor's getRequestBuilder hands out a new
 * builder for each request.
 */
package com.rennozo.diagon.common.dataset.ts.l2subkey;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;
import com.rennozo.diagon.common.dataset.RequestCondition;

public class Level2SubKeyTimeSeriesRequestBuilder extends BaseRequestBuilder<Level2SubKeyTimeSeriesRequest> {

	private Level2SubKeyTimeSeriesRequest processorRequest = new Level2SubKeyTimeSeriesRequest();

	/**
	 * 设置数据集名称
	 * 
	 * @param dataSetName
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setDataSetName(String dataSetName) {
		processorRequest.setDataSetName(dataSetName);
		return this;
	}

	/**
	 * 设置需要查询的key
	 * 
	 * @param keys
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setKeys(String... keys) {
		processorRequest.setKeys(keys);
		return this;
	}

	/**
	 * 设置起始查询时间
	 * 
	 * @param beginQueryTime
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setBeginQueryTime(String beginQueryTime) {
		processorRequest.setBeginQueryTime(beginQueryTime);
		return this;
	}

	/**
	 * 设置结束查询时间
	 * 
	 * @param endQueryTime
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setEndQueryTime(String endQueryTime) {
		processorRequest.setEndQueryTime(endQueryTime);
		return this;
	}

	/**
	 * 是否是降序
	 * 
	 * @param isDesc
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setDesc(boolean isDesc) {
		processorRequest.setDesc(isDesc);
		return this;
	}

	/**
	 * 设置需要校验数据列不为空的字段
	 * 
	 * @param fields
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setVerifyFields(String... fields) {
		// The processor checks the fields named here on the first entry of every leaf list; a
		// null, missing or NaN value fails the query.
		processorRequest.setVerifyFields(fields);
		return this;
	}

	/**
	 * 设置第一层数据过滤条件
	 * 
	 * @param requestCondition
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setLevel1Filter(RequestCondition requestCondition) {
		processorRequest.setLevel1FilterCondition(requestCondition);
		return this;
	}

	/**
	 * 设置第二层数据过滤条件
	 * 
	 * @param requestCondition
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setLevel2Filter(RequestCondition requestCondition) {
		processorRequest.setLevel2FilterCondition(requestCondition);
		return this;
	}

	/**
	 * Filters the third subkey level in the same way the two setters above filter the first and
	 * second.
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setLevel3Filter(RequestCondition requestCondition) {
		processorRequest.setLevel3FilterCondition(requestCondition);
		return this;
	}

	@Override
	public Level2SubKeyTimeSeriesRequest build() {
		return processorRequest;
	}

	/**
	 * The level type setters affect subkey remapping only when all three are given; a type of DATE
	 * sorts that level by the desc flag.
	 */
	public Level2SubKeyTimeSeriesRequestBuilder setlevel1Type(String level1Type) {
		processorRequest.setLevel1Type(level1Type);
		return this;
	}

	public Level2SubKeyTimeSeriesRequestBuilder setlevel2Type(String level2Type) {
		processorRequest.setLevel2Type(level2Type);
		return this;
	}

	public Level2SubKeyTimeSeriesRequestBuilder setlevel3Type(String level3Type) {
		processorRequest.setLevel3Type(level3Type);
		return this;
	}
}
