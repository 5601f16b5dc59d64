/*
 * Pairs an error code with an int account value.
 */
package com.taltalor.robot.model;

public class KarAccountBean {

    /**
     * Defaults to -1 until it is set.
     */
    private int err = -1;

    private int account;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }
}
