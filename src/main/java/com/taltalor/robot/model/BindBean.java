/*
 * Pairs an error code with a udid string.
 */
package com.taltalor.robot.model;

public class BindBean {

    /**
     * Defaults to -1 until it is set.
     */
    private int err = -1;
    private String udid;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
