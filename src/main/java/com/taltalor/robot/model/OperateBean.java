/*
 * Holds only an error code, which starts at -1.
 */
package com.taltalor.robot.model;

public class OperateBean {
    private int err = -1;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}
