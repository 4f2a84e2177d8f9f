/*
 * Fluent builder that fills one ParkVisitRequest through chained setters and hands it out from
 * build. The request is created once per builder and build returns that same instance, so setters
 * called after build still change the request already returned.
 */
package com.rennozo.diagon.common.dataset.parkvisit;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;

import java.util.List;

public class ParkVisitReqBuilder extends BaseRequestBuilder<ParkVisitRequest> {

    private ParkVisitRequest parkVisitRequest = new ParkVisitRequest();

    public ParkVisitReqBuilder setDataSetName(String dataSetName) {
        this.parkVisitRequest.setDataSetName(dataSetName);
        return this;
    }

    public ParkVisitReqBuilder setKeys(String...keys) {
        this.parkVisitRequest.setKeys(keys);
        return this;
    }

    public ParkVisitReqBuilder setTradeCalendarList(List<String> calendarList) {
        this.parkVisitRequest.setTradeCalendarList(calendarList);
        return this;
    }

    public ParkVisitReqBuilder setDateInOuterLayer(boolean setDateInOuterLayer) {
        this.parkVisitRequest.setDateInOuterLayer(setDateInOuterLayer);
        return this;
    }

    @Override
    public ParkVisitRequest build() {
        return parkVisitRequest;
    }


}
