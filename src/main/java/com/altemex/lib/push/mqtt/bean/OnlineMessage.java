/*
 * Extends SupMessage with the client id, nested ClientInfo and event type of an online or offline
 * message.
 */
package com.altemex.lib.push.mqtt.bean;

/**
 * 上下线消息封装类
 */
public class OnlineMessage extends SupMessage {
    private String clientId;
    private ClientInfo clientInfo;
    //上、下线状态
    private int eventType;


    public String getClientId() {
        return clientId;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public int getEventType() {
        return eventType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }


    /**
     * Accepts any int; nothing here checks it against MqttMsgConstant's event type codes.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }


}
