/*
 * Only errorCode is mapped, and any other field in the reply is ignored.
 */
package com.taltalor.robot.model;

/**
 * A reply read only for its errorCode, which is text here (for example "app_40001").
 */
public class ErrorCode {
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
