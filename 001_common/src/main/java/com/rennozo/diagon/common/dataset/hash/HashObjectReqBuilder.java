/*
 * Fluent builder that fills one HashObjectRequest; build returns that same instance every time, so
 * setters called after build also change requests already returned.
 */
package com.rennozo.diagon.common.dataset.hash;

import com.rennozo.diagon.common.dataset.BaseRequestBuilder;

public class HashObjectReqBuilder
    extends BaseRequestBuilder<HashObjectRequest> {

    private HashObjectRequest hashObjectRequest = new HashObjectRequest();

    public HashObjectReqBuilder setKeys(String... keys) {
        hashObjectRequest.setKeys(keys);
        return this;
    }

    public HashObjectReqBuilder setDataSetName(String dataSetName) {
        hashObjectRequest.setDataSetName(dataSetName);
        return this;
    }

    @Override
    public HashObjectRequest build() {
        return hashObjectRequest;
    }

}
