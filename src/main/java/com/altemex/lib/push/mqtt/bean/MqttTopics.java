/*
 * Holds publish and subscribe topic lists.
 */
package com.altemex.lib.push.mqtt.bean;

import java.util.List;

/**
 * MQTT Topic
 **/
public class MqttTopics {

    /**
     * Both lists are raw types, so callers must cast the elements they read.
     */
    private List publish;

    private List subscribe;

    public List getPublish() {
        return publish;
    }

    public List getSubscribe() {
        return subscribe;
    }

    public void setPublish(List publish) {
        this.publish = publish;
    }

    public void setSubscribe(List subscribe) {
        this.subscribe = subscribe;
    }
}
