/* Stand-in for the Easemob (Hyphenate) chat SDK: the messages of one chat, kept by its id (the group id). */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String conversationId;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String conversationId() {
        return conversationId;
    }

    public synchronized List<EMMessage> getAllMessages() {
        // This copy always holds every message. The SDK's getAllMessages returns only the messages
        // it has loaded into memory.
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Messages from others that the logged-in user has not read. */
    public synchronized int getUnreadMsgCount() {
        String user = EMClient.getInstance().getCurrentUser();
        int count = 0;
        for (EMMessage message : messages) {
            if (!message.getFrom().equals(user) && !message.readBy.contains(user)) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        String user = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : messages) {
            message.readBy.add(user);
        }
    }
}
