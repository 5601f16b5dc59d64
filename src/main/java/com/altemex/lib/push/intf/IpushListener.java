/*
 * Delivers channel up and down events and each message, already sorted into an IotMessageEnum
 * type, with its object and raw text.
 */
package com.altemex.lib.push.intf;

import com.altemex.unikar.karlibrary.iot.IotMessageEnum;

/**
 * What the app hears from CommonPushManager: channel state and the messages it has sorted.
 */
public interface IpushListener {

    void onChannelConnected();

    void onChannelDisConnected(String msg);

    void onReceivedMsg(IotMessageEnum type, Object obj, String msg);
}
