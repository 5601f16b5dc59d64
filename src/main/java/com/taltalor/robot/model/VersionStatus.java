/*
 * Holds an id, a ka value and a version string.
 */
package com.taltalor.robot.model;

public class VersionStatus {

    /**
     * Starts at 1007 and keeps that value unless setId replaces it.
     */
    private int id = 1007;
    private int ka;
    /**
     * The version is kept as text and never parsed here.
     */
    private String ver;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKa() {
        return ka;
    }

    public void setKa(int ka) {
        this.ka = ka;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
