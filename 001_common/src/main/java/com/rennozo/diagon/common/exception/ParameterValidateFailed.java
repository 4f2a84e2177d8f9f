/*
 * Response body pairing a field name with its validation failure message, filled from a
 * ParameterValidateException and written through its getters as the 400 response.
 */
package com.rennozo.diagon.common.exception;

public class ParameterValidateFailed {

    private String fieldName;

    private String failedMsg;

    public ParameterValidateFailed(String fieldName, String failedMsg) {
        this.fieldName = fieldName;
        this.failedMsg = failedMsg;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
