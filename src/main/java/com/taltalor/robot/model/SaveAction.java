/*
 * Set up through setters before being stored. name and motions can be read back, while k is not.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * A saved dance: its name, its moves and k, the number it was saved under.
 */
public class SaveAction {
    private String name;
    private List<Motion> motions;
    /**
     * k has only a setter. Nothing in this class reads it, so its value matters only in the stored
     * form.
     */
    private int k;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Motion> getMotions() {
        return motions;
    }

    public void setMotions(List<Motion> motions) {
        this.motions = motions;
    }

    public void setK(int k) {
        this.k = k;
    }
}
