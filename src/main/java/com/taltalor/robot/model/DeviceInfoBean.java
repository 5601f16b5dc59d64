/*
 * Maps the reply to a list of profiles. Each profile also carries a select flag that list screens
 * toggle locally, on top of the parsed fields.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * Reply of the device info query: one entry per asked device.
 */
public class DeviceInfoBean {
    /**
     * Stays null when the reply has no devInfoList field, so callers must check it before
     * iterating.
     */
    private List<DeviceInfo> devInfoList;

    public List<DeviceInfo> getDevInfoList() {
        return devInfoList;
    }

    /**
     * A robot's profile. select is list state only, never sent by the cloud.
     */
    public static class DeviceInfo {
        private String udid;
        private String nickName;
        private String avatarURL;
        private String bbName;
        private String gender;
        private String birthday;
        /**
         * transient makes Java serialisation, and Gson by default, skip this field. After every
         * parse it is false, and a selection made in the list never goes out in JSON.
         */
        private transient boolean select;

        public String getUdid() {
            return udid;
        }

        /**
         * udid and nickName have setters while the other fields are read-only, so these two can be
         * changed after parsing.
         */
        public void setUdid(String udid) {
            this.udid = udid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatarURL() {
            return avatarURL;
        }

        public String getBbName() {
            return bbName;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
