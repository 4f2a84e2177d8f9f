/*
 * Fluent builder that fills a single Level3SubKeyTimeSeriesRequest through chained setters, each
 * of which stores one value and returns the builder. The processor's getRequestBuilder hands out a
 * new builder on each call.
 */
package com.rennozo.diagon.common.dataset.ts.l3subkey;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;
import com.rennozo.diagon.common.dataset.RequestCondition;

public class Level3SubKeyTimeSeriesRequestBuilder extends BaseRequestBuilder<Level3SubKeyTimeSeriesRequest> {

  /**
   * Created once in the constructor; build returns this same instance, so calling build twice
   * yields one shared request, and setters used after build still change it.
   */
  private Level3SubKeyTimeSeriesRequest processorRequest;

  public Level3SubKeyTimeSeriesRequestBuilder() {
    this.processorRequest = new Level3SubKeyTimeSeriesRequest();
  }

  public Level3SubKeyTimeSeriesRequestBuilder setDataSetName(String dataSetName) {
    this.processorRequest.setDataSetName(dataSetName);
    return this;
  }

  /**
   * Keys are varargs, so a call with no arguments stores an empty array, which the processor turns
   * into an empty result and for which it skips the key check.
   */
  public Level3SubKeyTimeSeriesRequestBuilder setKeys(String... keys) {
    this.processorRequest.setKeys(keys);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setBeginQueryTime(String beginQueryTime) {
    this.processorRequest.setBeginQueryTime(beginQueryTime);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setEndQueryTime(String endQueryTime) {
    this.processorRequest.setEndQueryTime(endQueryTime);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setDesc(boolean isDesc) {
    this.processorRequest.setDesc(isDesc);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setLevel1Filter(RequestCondition requestCondition) {
    this.processorRequest.setLevel1FilterCondition(requestCondition);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setLevel2Filter(RequestCondition requestCondition) {
    this.processorRequest.setLevel2FilterCondition(requestCondition);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setLevel3Filter(RequestCondition requestCondition) {
    this.processorRequest.setLevel3FilterCondition(requestCondition);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setLevel4Filter(RequestCondition requestCondition) {
    this.processorRequest.setLevel4FilterCondition(requestCondition);
    return this;
  }

  /**
   * Each field named here is checked against the first record of every leaf list after grouping,
   * and a null or NaN value fails the request.
   */
  public Level3SubKeyTimeSeriesRequestBuilder setVerifyFields(String... fields) {
    this.processorRequest.setVerifyFields(fields);
    return this;
  }

  /**
   * Level types reorder the grouping only when all four are set, and the value DATE makes that
   * level's sort follow the descending flag.
   */
  public Level3SubKeyTimeSeriesRequestBuilder setlevel1Type(String level1Type) {
    this.processorRequest.setLevel1Type(level1Type);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setlevel2Type(String level2Type) {
    this.processorRequest.setLevel2Type(level2Type);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setlevel3Type(String level3Type) {
    this.processorRequest.setLevel3Type(level3Type);
    return this;
  }

  public Level3SubKeyTimeSeriesRequestBuilder setlevel4Type(String level4Type) {
    this.processorRequest.setLevel4Type(level4Type);
    return this;
  }



  @Override
  public Level3SubKeyTimeSeriesRequest build() {
    return this.processorRequest;
  }
}
