/*
 * Maps a nested reply with read-only levels: groups, each with an id and its robots, and each
 * robot with udid, nickname and icon. No level has setters, so everything comes from parsing.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * Reply of the chat groups' device query: for each group, the robots in it.
 */
public class GroupDeviceInfoBean {
    /**
     * Null when the reply has no result field.
     */
    private List<Group> result;

    public List<Group> getResult() {
        return result;
    }

    public static class Group {
        private String groupId;
        /**
         * Null rather than empty when a group entry has no devices field, so it must be checked
         * before use.
         */
        private List<GroupInfo> devices;

        public String getGroupId() {
            return groupId;
        }

        public List<GroupInfo> getDevices() {
            return devices;
        }

        /**
         * One robot of the group.
         */
        public static class GroupInfo {
            private String udid;
            private String nickname;
            private String icon;

            public String getUdid() {
                return udid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
