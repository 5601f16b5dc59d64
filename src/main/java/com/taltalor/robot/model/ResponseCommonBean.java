/*
 * Base of the /v1 reply beans. Subclasses add only a result field, so errorCode and message parse
 * the same way for every reply.
 */
package com.taltalor.robot.model;

/**
 * Common part of the /v1 replies: errorCode and message.
 */
public class ResponseCommonBean {
    /**
     * Starts at -1 so a reply without errorCode is not taken as success (0).
     */
    private int errorCode = -1;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
