/*
 * Mutable id and name pair for one row of the voice list, matching the two fields of a
 * PronListBean.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * A row of the voice list screen.
 */
public class PronListTestBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
