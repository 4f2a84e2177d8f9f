/*
 * Fluent builder that writes each setting straight into one MainKeyTimeSeriesRequest created with
 * the builder, and build hands out that same instance.
 */
package com.rennozo.diagon.common.dataset.ts.mainkey;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;

public class MainKeyTimeSeriesRequestBuilder extends BaseRequestBuilder<MainKeyTimeSeriesRequest> {


    /**
     * Created once per builder, so setters called after build change the request already returned,
     * and one builder must not be reused for a second query.
     */
    private MainKeyTimeSeriesRequest processorRequest = new MainKeyTimeSeriesRequest();


    public MainKeyTimeSeriesRequestBuilder setBeginQueryTime(String beginQueryTime) {
        processorRequest.setBeginQueryTime(beginQueryTime);
        return this;
    }

    public MainKeyTimeSeriesRequestBuilder setEndQueryTime(String endQueryTime) {
        processorRequest.setEndQueryTime(endQueryTime);
        return this;
    }

    public MainKeyTimeSeriesRequestBuilder setKeys(String... keys) {
        processorRequest.setKeys(keys);
        return this;
    }

    public MainKeyTimeSeriesRequestBuilder setDataSetName(String dataSetName) {
        processorRequest.setDataSetName(dataSetName);
        return this;
    }

    public MainKeyTimeSeriesRequestBuilder setDesc(boolean isDesc) {
        processorRequest.setDesc(isDesc);
        return this;
    }

    public MainKeyTimeSeriesRequestBuilder needDelEmptyValueKey(boolean needDelEmptyValueKey) {
        processorRequest.setNeedDelEmptyValueKey(needDelEmptyValueKey);
        return this;
    }

    /**
     * Fills verifyFields, the fields the processor requires to be non-null and non-NaN in each
     * date's first record.
     */
    public MainKeyTimeSeriesRequestBuilder setVerityFields(String... fields) {
        processorRequest.setVerifyFields(fields);
        return this;
    }

    @Override
    public MainKeyTimeSeriesRequest build() {
        return processorRequest;
    }

}
