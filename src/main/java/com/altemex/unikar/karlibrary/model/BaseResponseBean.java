/*
 * Common reply fields, read-only.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * What every cloud reply carries: its return code ("0000" is success) and message.
 */
public class BaseResponseBean {
    /**
     * A string, so success is returnCode equal to "0000" by equals; comparing it as a number would
     * lose the leading zeros.
     */
    private String returnCode;
    private String message;

    public String getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }
}
