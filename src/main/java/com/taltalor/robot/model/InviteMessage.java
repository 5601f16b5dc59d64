/*
 * A plain mutable bean. InviteMessgeDao stores lists of it as JSON, so the field names are the
 * stored format, and it matches entries on time, groupId and from.
 */
package com.taltalor.robot.model;

/**
 * An invitation to a chat group, kept for the system message list.
 */
public class InviteMessage {
    private String from;
    private String groupId;
    private String groupName;
    private String reason;
    /**
     * Compared with == in InviteMessgeDao.deleteMessage, together with groupId and from. Entries
     * that differ only in groupName or reason are deleted together.
     */
    private long time;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
