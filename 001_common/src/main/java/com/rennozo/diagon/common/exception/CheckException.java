package com.rennozo.diagon.common.exception;

/**
 * 校验异常: RestExceptionHandler answers it with 400 and its error code. source, which may be
 * null, names where it was raised and only goes into the message.
 */
public class CheckException extends RuntimeException {

    private final ErrorCode errorCode;

    private final String customErrorInfo;

    public CheckException(Object source, ErrorCode errorCode) {
        this(source, errorCode, null);
    }

    public CheckException(Object source, ErrorCode errorCode, String customErrorInfo) {
        super(errorCode.getCode() + " " + errorCode.getError()
                + (null == customErrorInfo ? "" : "[" + customErrorInfo + "]")
                + (null == source ? "" : " source: " + source));
        this.errorCode = errorCode;
        this.customErrorInfo = customErrorInfo;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getCustomErrorInfo() {
        return customErrorInfo;
    }
}
