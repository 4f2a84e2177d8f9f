/*
 * Carries the query window, sort direction and empty-key flag for MainKeyTimeSeriesProcessor,
 * while dataset name, keys and the verification settings the processor reads come from
 * BaseProcessorRequest. The dates are strings such as "20170206" and go unchanged to
 * TimeSeriesUtil.getContentSet.
 */
package com.rennozo.diagon.common.dataset.ts.mainkey;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;

import io.swagger.annotations.ApiModelProperty;

public class MainKeyTimeSeriesRequest extends BaseProcessorRequest {
    @ApiModelProperty(value = "开始日期", required = true, example = "20170206")
    private String beginQueryTime;
    @ApiModelProperty(value = "结束日期", required = true, example = "20170602")
    private String endQueryTime;
    /**
     * The value is passed both to the content fetch and to LevelResult.sort.
     */
    @ApiModelProperty(value = "是否降序", required = true, example = "true")
    private boolean isDesc;
    /**
     * Has no effect when keys is null, because the processor then forces removal of empty keys.
     */
    @ApiModelProperty(value = "是否自动删除无对应内容的key", required = true, example = "false")
    private boolean needDelEmptyValueKey;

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

    public boolean isDesc() {
        return isDesc;
    }

    public void setDesc(boolean desc) {
        isDesc = desc;
    }

    public boolean isNeedDelEmptyValueKey() {
        return needDelEmptyValueKey;
    }

    public void setNeedDelEmptyValueKey(boolean needDelEmptyValueKey) {
        this.needDelEmptyValueKey = needDelEmptyValueKey;
    }
}
