/*
 * A read-only mapping filled by parsing. The meaning of status depends on id, so id must be
 * checked before status is read.
 */
package com.taltalor.robot.model;

/**
 * One status message pushed for a device: id 1005 carries online, 1006 the play state.
 */
public class DeviceStatusMessage {
    private int id;
    private String udid;
    private int status;

    public int getId() {
        return id;
    }

    public String getUdid() {
        return udid;
    }

    public int getStatus() {
        return status;
    }
}
