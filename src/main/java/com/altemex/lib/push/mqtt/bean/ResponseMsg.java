/*
 * Plain bean for a response: client id, event type, message id and send status, all set and read
 * through accessors.
 */
package com.altemex.lib.push.mqtt.bean;

public class ResponseMsg {

    private String clientId;
    private int eventType;
    private String msgId;
    /**
     * Kept as a String, although MqttMsgConstant defines its send status codes as ints.
     */
    private String sendStatus;


    public String getClientId() {
        return clientId;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }
}
