package com.altemex.lib.push.mqtt.bean;

/**
 * Base of the channel's own control messages (see OnlineMessage).
 */
public class SupMessage {
}
