/*
 * Fluent builder that writes each setting straight into one request object created with the
 * builder, and build returns that same object rather than a copy. Setters called after build
 * therefore change the request already handed out, and one builder cannot produce two independent
 * requests.
 */
package com.rennozo.diagon.common.dataset.ts.l1subkey;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;
import com.rennozo.diagon.common.dataset.RequestCondition;

/**
 * 一级子key时间序列请求建造器
 */
public class Level1SubKeyTimeSeriesRequestBuilder extends BaseRequestBuilder<Level1SubKeyTimeSeriesRequest>{
	/**
	 * Created once per builder; the processor's getRequestBuilder returns a new builder each time,
	 * giving each query its own request.
	 */
	private Level1SubKeyTimeSeriesRequest processorRequest = new Level1SubKeyTimeSeriesRequest();
	
	public Level1SubKeyTimeSeriesRequestBuilder setDataSetName(String dataSetName) {
		processorRequest.setDataSetName(dataSetName);
		return this;
	}
	
	public Level1SubKeyTimeSeriesRequestBuilder setKeys(String... keys) {
		processorRequest.setKeys(keys);
		return this;
	}
	
	public Level1SubKeyTimeSeriesRequestBuilder setBeginQueryTime(String beginQueryTime) {
		processorRequest.setBeginQueryTime(beginQueryTime);
		return this;
	}

	public Level1SubKeyTimeSeriesRequestBuilder setEndQueryTime(String endQueryTime) {
		processorRequest.setEndQueryTime(endQueryTime);
		return this;
	}

	public Level1SubKeyTimeSeriesRequestBuilder setDesc(boolean isDesc) {
		processorRequest.setDesc(isDesc);
		return this;
	}

	public Level1SubKeyTimeSeriesRequestBuilder setLevel1Filter(RequestCondition requestCondition) {
		processorRequest.setLevel1FilterCondition(requestCondition);
		return this;
	}
	
	public Level1SubKeyTimeSeriesRequestBuilder setLevel2Filter(RequestCondition requestCondition) {
		processorRequest.setLevel2FilterCondition(requestCondition);
		return this;
	}
	
	/**
	 * The processor checks the fields named here on the first object of every result list after
	 * sorting.
	 */
	public Level1SubKeyTimeSeriesRequestBuilder setVerifyFields(String... fields) {
		processorRequest.setVerifyFields(fields);
		return this;
	}
	
	/**
	 * Level types take effect only when both setlevel1Type and setlevel2Type are given a value.
	 */
	public Level1SubKeyTimeSeriesRequestBuilder setlevel1Type(String level1Type) {
		processorRequest.setLevel1Type(level1Type);
		return this;
	}
	
	public Level1SubKeyTimeSeriesRequestBuilder setlevel2Type(String level2Type) {
		processorRequest.setLevel2Type(level2Type);
		return this;
	}
	
	@Override
	public Level1SubKeyTimeSeriesRequest build() {
		return processorRequest;
	}

}
