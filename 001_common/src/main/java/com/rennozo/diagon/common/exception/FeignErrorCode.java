package com.rennozo.diagon.common.exception;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error code of another service, read back from the ExceptionBody JSON carried in a Feign
 * error message: code, error and more_info. Its other fields (timeStamp, status) are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeignErrorCode extends ErrorCode {

    @JsonProperty("more_info")
    @Override
    public void setMoreInfo(String moreInfo) {
        super.setMoreInfo(moreInfo);
    }
}
