/*
 * The same two mutable fields serve a user cell and a robot cell alike. A cell can therefore be
 * filled from either kind of source through the setters.
 */
package com.taltalor.robot.model;

/**
 * One member shown in a chat group's member grid: a user or a robot.
 */
public class GroupMemberInfo {
    private String nickName;
    private String avatarURL;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }
}
