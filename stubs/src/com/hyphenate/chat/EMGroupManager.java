/*
 * Stand-in for the Easemob (Hyphenate) chat SDK's group calls, on in-memory groups. An invitation
 * adds the invitee at once and tells them; an application to a group that needs approval is told
 * to its owner. Events for a user who is not logged in wait for their next login.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }

    /** A group event kept for its addressee: an invitation or an application to join. */
    private static class Event {
        final String to, groupId, groupName, from, reason;
        final boolean invitation;

        Event(String to, boolean invitation, EMGroup group, String from, String reason) {
            this.to = to;
            this.invitation = invitation;
            this.groupId = group.getGroupId();
            this.groupName = group.getGroupName();
            this.from = from;
            this.reason = reason;
        }
    }

    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<Event> pending = new ArrayList<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();
    private long nextId = 100000001L;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        EMGroup group;
        synchronized (this) {
            String owner = client.requireUser();
            group = new EMGroup(String.valueOf(nextId++), groupName, owner, option);
            groups.put(group.getGroupId(), group);
            add(group, owner, allMembers, reason);
        }
        deliver();
        return group;
    }

    /** The group if the logged-in user is in it, else null. */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        return group != null && group.has(client.getCurrentUser()) ? group : null;
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        client.requireUser();
        return find(groupId);
    }

    /** The owner may invite; in a private group that lets members invite, members may too. */
    public void inviteUser(String groupId, String[] newmembers, String reason) throws HyphenateException {
        synchronized (this) {
            String user = client.requireUser();
            EMGroup group = find(groupId);
            boolean memberMayInvite = group.style == EMGroupStyle.EMGroupStylePrivateMemberCanInvite && group.has(user);
            if (!user.equals(group.getOwner()) && !memberMayInvite) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner can invite");
            }
            add(group, user, newmembers, reason);
        }
        deliver();
    }

    /** An open group takes the user at once; one that needs approval tells its owner; a private one refuses. */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        synchronized (this) {
            String user = client.requireUser();
            EMGroup group = find(groupId);
            if (group.has(user)) {
                return;
            }
            if (group.style == EMGroupStyle.EMGroupStylePublicOpenJoin) {
                add(group, null, new String[]{user}, reason);
            } else if (group.style == EMGroupStyle.EMGroupStylePublicJoinNeedApproval) {
                // Only the owner's listener hears of the application, and nothing here accepts it,
                // so the applicant never joins. The SDK lets the owner accept through
                // acceptApplication.
                pending.add(new Event(group.getOwner(), false, group, user, reason));
            } else {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "a private group takes no applications");
            }
        }
        deliver();
    }

    public synchronized void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        ownedGroup(groupId).groupName = changedGroupName;
    }

    /**
     * Members are not told; the group just stops being found. The SDK tells them through
     * onGroupDestroyed.
     */
    public synchronized void destroyGroup(String groupId) throws HyphenateException {
        groups.remove(ownedGroup(groupId).getGroupId());
    }

    public synchronized void leaveGroup(String groupId) throws HyphenateException {
        String user = client.requireUser();
        EMGroup group = find(groupId);
        if (user.equals(group.getOwner())) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner cannot leave, only dissolve");
        }
        synchronized (group) {
            if (!group.members.remove(user)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "not a member");
            }
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
        deliver();
    }

    /** Adds the users who are not in the group yet; with an inviter, each of them is told. */
    private void add(EMGroup group, String inviter, String[] users, String reason) throws HyphenateException {
        if (users == null) {
            return;
        }
        synchronized (group) {
            for (String user : users) {
                if (group.has(user)) {
                    continue;
                }
                if (group.getMemberCount() >= group.maxUsers) {
                    throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the group is full");
                }
                group.members.add(user);
                if (inviter != null) {
                    pending.add(new Event(user, true, group, inviter, reason));
                }
            }
        }
    }

    private EMGroup find(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    private EMGroup ownedGroup(String groupId) throws HyphenateException {
        String user = client.requireUser();
        EMGroup group = find(groupId);
        if (!user.equals(group.getOwner())) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner can do this");
        }
        return group;
    }

    /** Hands the logged-in user's waiting events to the listeners, if there are any. */
    void deliver() {
        List<Event> due = new ArrayList<>();
        synchronized (this) {
            String user = client.getCurrentUser();
            if (user == null || listeners.isEmpty()) {
                return;
            }
            for (Iterator<Event> it = pending.iterator(); it.hasNext(); ) {
                Event event = it.next();
                if (user.equals(event.to)) {
                    due.add(event);
                    it.remove();
                }
            }
        }
        for (Event event : due) {
            // Listeners run on the calling thread, before the call that queued the event returns.
            // The SDK calls them from its own thread.
            for (EMGroupChangeListener listener : listeners) {
                if (event.invitation) {
                    listener.onInvitationReceived(event.groupId, event.groupName, event.from, event.reason);
                } else {
                    listener.onRequestToJoinReceived(event.groupId, event.groupName, event.from, event.reason);
                }
            }
        }
    }
}
