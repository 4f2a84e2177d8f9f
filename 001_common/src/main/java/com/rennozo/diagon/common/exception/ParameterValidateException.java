/*
 * Unchecked exception carrying the rejected field's name and the validation failure reason;
 * RestExceptionHandler turns both into a ParameterValidateFailed body with status 400.
 */
package com.rennozo.diagon.common.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class ParameterValidateException extends RuntimeException {

    private String fieldName;

    private String failedMsg;

    /**
     * Nothing is passed to RuntimeException, so getMessage() returns null.
     */
    public ParameterValidateException(String fieldName, String failedMsg) {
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
