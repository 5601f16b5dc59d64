/* Stand-in for the Easemob (Hyphenate) chat SDK: a chat group as the in-memory stand-in keeps it. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String owner;
    final EMGroupManager.EMGroupStyle style;
    final int maxUsers;
    volatile String groupName;
    /** The members besides the owner. */
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner, EMGroupManager.EMGroupOptions options) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.style = options.style;
        this.maxUsers = options.maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** The members besides the owner. */
    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** Everyone in the group, the owner included. */
    public synchronized int getMemberCount() {
        return members.size() + 1;
    }

    synchronized boolean has(String user) {
        return owner.equals(user) || members.contains(user);
    }
}
