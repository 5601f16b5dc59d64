/*
 * Error code plus message.
 */
package com.taltalor.robot.model;

public class CSCResponseCommonBean {
    private int err = -1;
    private String message;

    /**
     * Named getErrorCode, but it reads the field err, which defaults to -1.
     */
    public int getErrorCode() {
        return err;
    }

    public void setErrorCode(int errorCode) {
        this.err = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
