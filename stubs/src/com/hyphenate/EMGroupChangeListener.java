/*
 * Stand-in for the Easemob (Hyphenate) chat SDK: group events meant for the logged-in user. The
 * stand-in keeps them for a user who is not logged in and hands them on at the next login.
 */
package com.hyphenate;

public interface EMGroupChangeListener {
    /** The user was invited into (and, in the stand-in, added to) a group. */
    void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

    /** Someone asked to join a group that the user owns. */
    void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason);
}
