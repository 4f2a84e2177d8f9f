/*
 * Carries the parameters for one four-level grouped time-series query: a time range, a sort
 * direction, and for each of four levels an optional filter condition and a type name. The
 * processor reads these through the getters; the data set name, keys and verification settings
 * come from BaseProcessorRequest.
 */
package com.rennozo.diagon.common.dataset.ts.l3subkey;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;
import com.rennozo.diagon.common.dataset.RequestCondition;

import io.swagger.annotations.ApiModelProperty;

public class Level3SubKeyTimeSeriesRequest extends BaseProcessorRequest {
  /**
   * Begin and end times are handed as strings to the content lookup, written as dates like
   * 20170602.
   */
  @ApiModelProperty(value = "开始日期", required = true, example = "20170602")
  private String beginQueryTime;

  @ApiModelProperty(value = "结束日期", required = true, example = "20170602")
  private String endQueryTime;

  /**
   * Sets the direction of DATE-typed levels when sorting and is also passed to the content lookup.
   */
  @ApiModelProperty(value = "是否降序", required = true, example = "true")
  private boolean isDesc;

  /**
   * A null condition lets every subkey at that level through; a non-null one drops any entry whose
   * subkey it does not accept.
   */
  private RequestCondition level1FilterCondition;
  private RequestCondition level2FilterCondition;
  private RequestCondition level3FilterCondition;
  private RequestCondition level4FilterCondition;

  /**
   * Type names are looked up in the configuration's relation map to choose which subkey groups
   * each level, but only when all four are set; the value DATE also makes that level's sort follow
   * the descending flag.
   */
  private String level1Type;

  private String level2Type;
  private String level3Type;
  private String level4Type;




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

  public RequestCondition getLevel4FilterCondition() {
    return level4FilterCondition;
  }

  public void setLevel4FilterCondition(RequestCondition level4FilterCondition) {
    this.level4FilterCondition = level4FilterCondition;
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

  public String getLevel4Type() {
    return level4Type;
  }

  public void setLevel4Type(String level4Type) {
    this.level4Type = level4Type;
  }


  public boolean isDesc() {
    return isDesc;
  }

  public void setDesc(boolean desc) {
    isDesc = desc;
  }
}
