/*
 * Carries an error code, a counter and a list of AudioContent items.
 */
package com.taltalor.robot.model;

import java.util.List;

public class AudioBean {

    /**
     * Stays -1 until setErr is called, so an unset instance never reports 0.
     */
    private int err = -1;

    private int counter;

    private List<AudioContent> list;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<AudioContent> getList() {
        return list;
    }

    public void setList(List<AudioContent> list) {
        this.list = list;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
