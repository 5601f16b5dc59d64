/*
 * Per-device snapshot holding a udid, battery, image and app versions, SD card, sleep idle time,
 * TTS voice and an online indicator.
 */
package com.taltalor.robot.model;

public class DeviceBasicInfo {
    private String udid;
    /**
     * Battery, versions, SD card and idle time are all Strings, so callers must convert them
     * before any numeric comparison.
     */
    private String batPer;
    private String imgVer;
    private String appVer;
    private String sdCard;
    private String sleepIdleTime;
    private String ttsPronouncePersonName;
    /**
     * The numeric TTS id paired with the name string above; the two are set separately and nothing
     * keeps them in step.
     */
    private int ttsPronouncePersonId;
    /**
     * An int rather than a boolean, with no values defined here.
     */
    private int online;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getBatPer() {
        return batPer;
    }

    public void setBatPer(String batPer) {
        this.batPer = batPer;
    }

    public String getImgVer() {
        return imgVer;
    }

    public void setImgVer(String imgVer) {
        this.imgVer = imgVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getSdCard() {
        return sdCard;
    }

    public void setSdCard(String sdCard) {
        this.sdCard = sdCard;
    }

    public String getSleepIdleTime() {
        return sleepIdleTime;
    }

    public void setSleepIdleTime(String sleepIdleTime) {
        this.sleepIdleTime = sleepIdleTime;
    }

    public int getTtsPronouncePersonId() {
        return ttsPronouncePersonId;
    }

    public void setTtsPronouncePersonId(int ttsPronouncePersonId) {
        this.ttsPronouncePersonId = ttsPronouncePersonId;
    }

    public String getTtsPronouncePersonName() {
        return ttsPronouncePersonName;
    }

    public void setTtsPronouncePersonName(String ttsPronouncePersonName) {
        this.ttsPronouncePersonName = ttsPronouncePersonName;
    }
}
