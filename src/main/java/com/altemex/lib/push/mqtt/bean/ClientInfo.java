/*
 * Plain bean describing a client: app key, extra text, a numeric passport id, a subsystem id and a
 * udid. OnlineMessage nests it as its clientInfo.
 */
package com.altemex.lib.push.mqtt.bean;

public class ClientInfo {
    private String appKey;
    private String extras;
    /**
     * A primitive long, so it reads 0 until set rather than null.
     */
    private long passportId;
    private int subsystemId;
    private String udid;


    public String getAppKey() {
        return appKey;
    }

    public String getExtras() {
        return extras;
    }

    public long getPassportId() {
        return passportId;
    }

    public int getSubsystemId() {
        return subsystemId;
    }

    public String getUdid() {
        return udid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setPassportId(long passportId) {
        this.passportId = passportId;
    }

    public void setSubsystemId(int subsystemId) {
        this.subsystemId = subsystemId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
