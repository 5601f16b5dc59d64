/*
 * The reply's fields are mapped by name. There are no setters, so values arrive only through
 * parsing, and err keeps -1 unless the reply sets it.
 */
package com.taltalor.robot.model;

/**
 * Reply to binding a device by code: err 0 means bound, msg explains a refusal.
 */
public class BindDeviceBean {
    /**
     * Starts at -1 so a reply without err is not taken as bound.
     */
    private int err = -1;
    private String msg;
    private String udid;
    private String appKey;

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public String getUdid() {
        return udid;
    }

    public String getAppKey() {
        return appKey;
    }
}
