/*
 * Pairs an error code with a list of TagContentDB rows.
 */
package com.taltalor.robot.model;

import com.taltalor.robot.dao.TagContentDB;

import java.util.List;

public class TagBean {

    /**
     * Defaults to -1 until it is set.
     */
    private int err = -1;

    /**
     * Holds the same TagContentDB type that KARDBHelper stores.
     */
    private List<TagContentDB> list;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<TagContentDB> getList() {
        return list;
    }

    public void setList(List<TagContentDB> list) {
        this.list = list;
    }
}
