/*
 * Fixed apart from signature: the constructor takes the five signed values, and setSignature
 * stores the result computed from them.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * The signed header ("tcl") that csc requests carry: subsystem, app key, access token, timestamp
 * in seconds (server time), the phone's id and the signature over them.
 */
public class TCL {
    private int subSysId;
    private String appKey;
    private String token;
    /**
     * Seconds, not milliseconds: a value from System.currentTimeMillis has to be divided by 1000
     * first.
     */
    private long timestamp;
    private String clientId;
    private String signature;

    /**
     * signature starts null; it has to be set before the header is sent, or the request goes out
     * unsigned.
     */
    public TCL(int subSysId, String appKey, String token, long timestamp, String clientId) {
        this.subSysId = subSysId;
        this.appKey = appKey;
        this.token = token;
        this.timestamp = timestamp;
        this.clientId = clientId;
    }

    public int getSubSysId() {
        return subSysId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
