/*
 * Three callbacks the transport channel fires: failure text, connected, and each payload tagged
 * with its channel type.
 */
package com.altemex.lib.push.mqtt;

/**
 * Events of MqttTransportChannel. They arrive on the channel's own threads, not on the main thread.
 */
public interface ChannelListener {

    void onChannelConnectFail(String msg);

    void onChannelConnected();

    void onReceivedMsg(int channelType, String msg);
}
