/*
 * Holds the error payload returned to clients: a millisecond timestamp, the numeric HTTP status, a
 * system error code with its error text, and moreInfo, serialized under the key more_info. Both
 * filling constructors stamp the current time and copy code, error and moreInfo from an ErrorCode.
 */
package com.rennozo.diagon.common.exception;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.http.HttpStatus;

public class ExceptionBody {

    /**异常触发时间戳*/
    private  long   timeStamp;

    /**HTTP状态码*/
    private  int    status;

    /**系统错误码*/
    private  int    code;

    /**错误信息*/
    private  String error;

    /**更多错误信息*/
    @JsonProperty("more_info")
    private  String moreInfo;

    /**
     * Empty constructor for code that builds the object through its setters, such as a JSON
     * deserializer.
     */
    public ExceptionBody(){

    }

    public <T extends ErrorCode> ExceptionBody(HttpStatus httpStatus, T errorCode, MicroServiceInfo microServiceInfo) {

        timeStamp = System.currentTimeMillis();
        status    = httpStatus.value();
        code      = errorCode.getCode();
        error     = errorCode.getError();
        moreInfo  = errorCode.getMoreInfo();
    }

    public <T extends ErrorCode> ExceptionBody(HttpStatus httpStatus, T errorCode, MicroServiceInfo microServiceInfo, String customErrorInfo) {

        timeStamp = System.currentTimeMillis();
        status    = httpStatus.value();
        code      = errorCode.getCode();
        // With no custom text the error is the code's own text; otherwise that text is appended in
        // square brackets, e.g. "Invalid parameter" with custom "userId" gives "Invalid
        // parameter[userId]".
        if (null == customErrorInfo) {
            error = errorCode.getError();
        } else {
            error = errorCode.getError() + "[" + customErrorInfo + "]";
        }

        moreInfo  = errorCode.getMoreInfo();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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
