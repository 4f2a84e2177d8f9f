/*
 * Holds the dates to resolve and the grouping switch for VersionProcessor; dataset name and keys
 * come from BaseProcessorRequest.
 */
package com.rennozo.diagon.common.dataset.version;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class VersionRequest extends BaseProcessorRequest {

    @ApiModelProperty(value = "日期列表", example = "[20170602,20170603,....]")
    private List<String> dateList = new ArrayList<>();

    /**
     * Read only when dateList is empty: true groups versions by end date, false by start date.
     */
    @ApiModelProperty(value = "按结束日期划分", example = "false")
    private boolean useEndDate = false;

    public boolean isUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(boolean useEndDate) {
        this.useEndDate = useEndDate;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }
}
