/*
 * Holds what identifies a missing resource: its kind, the field it was looked up by and the value
 * sought. All three are fixed at construction and read only through getters.
 */
package com.rennozo.diagon.common.exception;

/**
 * Response body for ResourceNotFoundException, always sent with status 404.
 */
public class ResourceNotFound {

    private String resourceName;

    private String fieldName;

    /**
     * Typed Object so that a value of any type can be reported.
     */
    private Object fieldValue;

    public ResourceNotFound(String resourceName, String fieldName, Object fieldValue) {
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
