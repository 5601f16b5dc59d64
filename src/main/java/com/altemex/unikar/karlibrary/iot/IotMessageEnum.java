/*
 * Four constants; NONE comes first and so has ordinal zero.
 */
package com.altemex.unikar.karlibrary.iot;

public enum IotMessageEnum {
    NONE,
    /**
     * 设备状态消息
     */
    DEVICESTATUS,
    /**
     * 播放信息状态
     */
    PLAYSTATUS,
    /**
     * 与云端下发的意图协议
      */
    IACT
}
