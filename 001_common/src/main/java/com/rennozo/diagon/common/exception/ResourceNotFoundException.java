/*
 * Signals that a lookup found nothing and keeps the resource name, field name and value for the
 * response body.
 */
package com.rennozo.diagon.common.exception;

/**
 * RestExceptionHandler answers it with 404 and a ResourceNotFound body.
 */
public class ResourceNotFoundException extends RuntimeException {

    private String resourceName;

    private String fieldName;

    private Object fieldValue;

    public ResourceNotFoundException(String resourceName, String fieldName, Object fieldValue) {
        // Builds the message from all three values; e.g. ("Order", "id", 7) gives Order not found
        // with id : '7', and a null value prints as null.
        super(String.format("%s not found with %s : '%s'", resourceName, fieldName, fieldValue));
        this.resourceName = resourceName;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }
}
