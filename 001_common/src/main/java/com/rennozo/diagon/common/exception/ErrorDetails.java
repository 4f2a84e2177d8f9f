package com.rennozo.diagon.common.exception;

/**
 * Response body for an exception no other handler takes, always sent with status 500.
 */
public class ErrorDetails {

    private String message;

    private String details;

    public ErrorDetails(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
