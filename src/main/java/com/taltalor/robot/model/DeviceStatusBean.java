/*
 * Wraps an error code, a message and a list of per-device status entries.
 */
package com.taltalor.robot.model;

import java.util.List;

public class DeviceStatusBean {
    /**
     * Defaults to -1, unlike DeviceBasicInfoBean, whose errorCode starts at 0.
     */
    private int errorCode = -1;
    private String message;
    private List<DeviceStatus> result;

    /**
     * getErr and setErr read and write errorCode.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    /**
     * getList and setList work on the field named result.
     */
    public List<DeviceStatus> getList() {
        return result;
    }

    public void setList(List<DeviceStatus> result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested class, so entries can be created without an outer bean. Each holds a udid and
     * two int indicators, online and playing.
     */
    public static class DeviceStatus {
        private String udid;
        private int online;
        private int playing;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public int getPlaying() {
            return playing;
        }

        public void setPlaying(int playing) {
            this.playing = playing;
        }
    }
}
