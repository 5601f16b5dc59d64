/*
 * Plain bean holding what an MQTT client needs: connection URL, client id, user name, password,
 * one publish topic and an array of subscribe topics. It only stores and returns these values.
 */
package com.altemex.lib.push.mqtt.bean;

public class MqttClientParam {

    /**
     * connectUrl
     */
    private String connectUrl;
    /**
     * mqttconfig(clientid)
     */
    private String clientid;
    /**
     * mqttconfig(UserName)
     */
    private String userName;
    /**
     * mqttconfig(PassWord)
     */
    private String passWord;
    /**
     * mqttconfig(publish)
     */
    private String publish;
    /**
     * mqttconfig(subscribe)
     */
    private String[] subscribe;


    public String getClientid() {
        return clientid;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPublish() {
        return publish;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements also change this
     * object.
     */
    public String[] getSubscribe() {
        return subscribe;
    }

    public String getUserName() {
        return userName;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    /**
     * Keeps the caller's array reference rather than a copy, and accepts null.
     */
    public void setSubscribe(String[] subscribe) {
        this.subscribe = subscribe;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
