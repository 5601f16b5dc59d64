/*
 * Maps the now-playing report. Every field is read-only except fa.
 */
package com.taltalor.robot.model;

/**
 * The track a device reports as now playing (id 1003).
 */
public class PlayerItem {
    private String udid;
    private long fileID;
    private String name;
    private String artist;
    private int index;
    private boolean fa;

    public String getUdid() {
        return udid;
    }

    public long getFileID() {
        return fileID;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFa() {
        return fa;
    }

    /**
     * The only setter, so fa can be changed locally after parsing without waiting for a new
     * report.
     */
    public void setFa(boolean fa) {
        this.fa = fa;
    }
}
