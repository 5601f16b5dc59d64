/*
 * Carries the values a caller passes to CommonPushManager.initPushClient: app key, app secret,
 * token, udid and extras, with plain getters and setters.
 */
package com.altemex.lib.push.bean;

public class PushParam {
    private String appKey;
    private String appSecret;
    private String token;
    private String udid;
    /**
     * Starts as an empty string rather than null; the other four fields stay null until set.
     */
    private String extras = "";

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getExtras() {
        return extras;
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

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }


}
