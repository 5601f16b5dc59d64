/*
 * Carries a uc request's values into signing and back out on the same object; every field is a
 * String and stays null until something sets it.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * The fields of a uc request that SignatureUtil signs, and the subsystem, client id, timestamp and
 * signature it fills in.
 */
public class SignatureBean {
    private String account;
    private String password;
    /**
     * flushToken and accessToken are set by the caller like account and password, so they are
     * among the signed inputs.
     */
    private String flushToken;
    private String accessToken;
    /**
     * userCell and phoneCode have getters only, so nothing in this class can set them; they stay
     * null unless a parser fills them.
     */
    private String userCell;
    private String phoneCode;
    private String subsystemId;
    private String clientId;
    /**
     * Text here, unlike the long timestamp in TCL.
     */
    private String timestamp;
    /**
     * Written last, after the fields it covers; changing a covered field afterwards leaves the
     * signature stale.
     */
    private String signature;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFlushToken() {
        return flushToken;
    }

    public void setFlushToken(String flushToken) {
        this.flushToken = flushToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserCell() {
        return userCell;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(String subsystemId) {
        this.subsystemId = subsystemId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
