/*
 * Query input for the park-visit processor. Besides the dataset name and keys from the base
 * request, it carries the calendar dates to report and the layout flag. The dates are strings that
 * process parses as ints and expects in ascending order. dateInOuterLayer defaults to false, which
 * groups results by key and then by date.
 */
package com.rennozo.diagon.common.dataset.parkvisit;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ParkVisitRequest extends BaseProcessorRequest {

    @ApiModelProperty(value = "日历列表", required = true, example = "[20170602,20170603,....]")
    private List<String> tradeCalendarList;

    /** 对于parkVisit的结果，可以将外层key设置为dateInt遍历List<value>
     *      if true  result | 第一层key | 第二层key | | date | List<Obj(value)> |
     *      if false result | 第一层key | 第二层key | | key | List<Obj(value)> |
     */
    private boolean dateInOuterLayer = false;

    public boolean getDateInOuterLayer() {
        return dateInOuterLayer;
    }

    public void setDateInOuterLayer(boolean dateInOuterLayer) {
        this.dateInOuterLayer = dateInOuterLayer;
    }

    public List<String> getTradeCalendarList() {
        return tradeCalendarList;
    }

    public void setTradeCalendarList(List<String> tradeCalendarList) {
        this.tradeCalendarList = tradeCalendarList;
    }

}
