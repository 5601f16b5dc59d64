/*
 * Mutable holder for the device and app identifiers, app credentials, an app type code and extra
 * text. Callers fill it through setters. toString renders it as JSON.
 */
package com.altemex.lib.push.mqtt.bean;

import com.google.gson.Gson;

public class ChannelParams {

    /**
     * Unlike the other fields, udid is public, so code can assign it directly as well as through
     * setUdid.
     */
    public String udid;

    /**
     * These two defaults stay in place, and appear in toString output, until setTcDeviceId or
     * setToken replaces them.
     */
    private String tcDeviceId = "YOUR_TC_DEVICE_ID";

    private String appKey;

    private String appSecret;

    private String token =  "YOUR_TOKEN";

    /**
     * app类型
     */
    private int appOsType;
    /**
     * 透传数据
     */
    private String extras = "";

    public String getAppKey() {
        return appKey;
    }

    public int getAppOsType() {
        return appOsType;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getExtras() {
        return extras;
    }

    public String getTcDeviceId() {
        return tcDeviceId;
    }

    public String getToken() {
        return token;
    }

    public String getUdid() {
        return udid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppOsType(int appOsType) {
        this.appOsType = appOsType;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setTcDeviceId(String tcDeviceId) {
        this.tcDeviceId = tcDeviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        // Gson serializes every non-null field, appSecret and token included, and by default
        // leaves out fields that are null, such as an unset appKey.
        return new Gson().toJson(this);
    }
}
