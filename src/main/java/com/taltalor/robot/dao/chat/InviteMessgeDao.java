/*
 * Every call works on the whole stored array. A read parses all of it into a new list, and
 * saveMessage and deleteMessage each read it, change that list and write the whole array back. The
 * object holds no cached copy, so the string stored in the preferences is the only state, and
 * separate instances see each other's writes.
 */
package com.taltalor.robot.dao.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltalor.robot.model.InviteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The chat group invitations received, kept as a JSON list under "invite_messages" in the
 * app's prefs file.
 */
public class InviteMessgeDao {
    /**
     * The preferences key holding the array. It lives in the same karrobot_shared file in which
     * LoginActivity keeps its login keys.
     */
    private static final String KEY = "invite_messages";
    private final SharedPreferences preferences;

    public InviteMessgeDao(Context context) {
        preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    public List<InviteMessage> getMessagesList() {
        // When nothing is stored yet, the default "[]" parses to an empty array, so a fresh
        // install yields an empty list rather than null.
        InviteMessage[] messages = new Gson().fromJson(preferences.getString(KEY, "[]"), InviteMessage[].class);
        // The array is copied into an ArrayList because Arrays.asList is fixed-size, and
        // saveMessage and deleteMessage add to and remove from the returned list.
        return new ArrayList<>(Arrays.asList(messages));
    }

    public void saveMessage(InviteMessage message) {
        List<InviteMessage> messages = getMessagesList();
        messages.add(message);
        // commit writes synchronously, so the new array is on disk before this method returns.
        preferences.edit().putString(KEY, new Gson().toJson(messages)).commit();
    }

    /** Removes the stored invitation to the same group from the same inviter at the same time. */
    public void deleteMessage(InviteMessage message) {
        List<InviteMessage> messages = getMessagesList();
        // Removal goes through the iterator so the loop does not throw
        // ConcurrentModificationException. Every matching entry goes, not just the first one.
        for (Iterator<InviteMessage> it = messages.iterator(); it.hasNext(); ) {
            InviteMessage m = it.next();
            // equals is called on the stored entry's groupId and from, so those must be non-null.
            // An entry saved without them would throw here.
            if (m.getTime() == message.getTime() && m.getGroupId().equals(message.getGroupId())
                    && m.getFrom().equals(message.getFrom())) {
                it.remove();
            }
        }
        // The array is written back even when nothing matched, which rewrites it unchanged.
        preferences.edit().putString(KEY, new Gson().toJson(messages)).commit();
    }
}
