package com.rennozo.diagon.common.exception;

/**
 * 错误码: code, error and moreInfo, which ExceptionBody copies into the response.
 */
public class ErrorCode {

    /**系统错误码*/
    private int code;

    /**错误信息*/
    private String error;

    /**更多错误信息*/
    private String moreInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }
}
