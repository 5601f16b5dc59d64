/*
 * A read-only mapping filled by parsing: the reporting device and the numeric play list type it is
 * on.
 */
package com.taltalor.robot.model;

/**
 * The player status a device reports (id 1008): which play list type it plays.
 */
public class MusicStatus {
    private String udid;
    private int plType;

    public String getUdid() {
        return udid;
    }

    public int getPlType() {
        return plType;
    }
}
