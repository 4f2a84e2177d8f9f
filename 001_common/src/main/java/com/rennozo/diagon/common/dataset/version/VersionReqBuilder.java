/*
 * Fluent builder filling one VersionRequest, created with the builder, that build returns as is;
 * each request needs a new builder.
 */
package com.rennozo.diagon.common.dataset.version;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;

import java.util.List;

public class VersionReqBuilder extends BaseRequestBuilder<VersionRequest> {

    private VersionRequest versionRequest = new VersionRequest();

    public VersionReqBuilder setDataSetName(String dataSetName) {
        versionRequest.setDataSetName(dataSetName);
        return this;
    }

    public VersionReqBuilder setKeys(String... keys) {
        versionRequest.setKeys(keys);
        return this;
    }

    /**
     * Leaving the date list unset keeps its empty default, which makes the processor list every
     * version.
     */
    public VersionReqBuilder setDateList(List<String> dateList) {
        versionRequest.setDateList(dateList);
        return this;
    }

    public VersionReqBuilder useEndDate(boolean useEndDate) {
        versionRequest.setUseEndDate(useEndDate);
        return this;
    }

    @Override
    public VersionRequest build() {
        return versionRequest;
    }
}
