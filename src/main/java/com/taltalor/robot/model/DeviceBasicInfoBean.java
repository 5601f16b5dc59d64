/*
 * Wraps an error code, a message and a list of DeviceBasicInfo.
 */
package com.taltalor.robot.model;

import java.util.List;

public class DeviceBasicInfoBean {
    private int errorCode;
    private String message;
    private List<DeviceBasicInfo> result;

    /**
     * Accessor names differ from the fields: getErr and setErr use errorCode, and getList and
     * setList use result.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    public List<DeviceBasicInfo> getList() {
        return result;
    }

    public void setList(List<DeviceBasicInfo> result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
