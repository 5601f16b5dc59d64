/*
 * Integer codes for MQTT online, offline and response event types, plus send-success and send-fail
 * status codes.
 */
package com.altemex.lib.push.mqtt.bean;

public class MqttMsgConstant {


    /**
     * MQTT上下线事件类型
     */
    /**
     * 上线
     */
    public static final int MESSAGE_EVENT_TYPE_ONLINE = 1;
    /**
     * 下线
     */
    public static final int MESSAGE_EVENT_TYPE_OFFLINE = 2;
    /**
     * 回应
     */
    public static final int MESSAGE_EVENT_TYPE_RESPONSE = 3;


    /**
     * 消息发送状态
     * 成功
     */
    public static final int MESSAGE_SEND_SUCCESS = 1;
    /**
     * 失败
     */
    public static final int MESSAGE_SEND_FAIL = 0;

}
