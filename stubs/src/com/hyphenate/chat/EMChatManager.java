/*
 * Stand-in for the Easemob (Hyphenate) chat SDK's message calls, on in-memory conversations. A
 * message sent to a group is kept in the group's conversation; its other members receive it
 * (onMessageReceived) when they are the logged-in user with a listener.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Sends as the logged-in user; without one, nothing is sent. */
    public void sendMessage(EMMessage message) {
        String from = client.getCurrentUser();
        if (from == null) {
            return;
        }
        message.from = from;
        message.msgTime = System.currentTimeMillis();
        message.readBy.add(from);
        message.deliveredTo.add(from);
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations.get(message.getTo());
            if (conversation == null) {
                conversation = new EMConversation(message.getTo());
                conversations.put(message.getTo(), conversation);
            }
        }
        synchronized (conversation) {
            conversation.messages.add(message);
        }
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /** The conversations of the groups that the logged-in user is in. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> mine = new LinkedHashMap<>();
        for (EMConversation conversation : conversations.values()) {
            // Only conversations of groups the logged-in user is in are kept here. A conversation
            // with a single user is never returned, and its messages never reach a listener. The
            // SDK lists one-to-one conversations as well and delivers their messages through
            // onMessageReceived.
            if (client.groupManager().getGroup(conversation.conversationId()) != null) {
                mine.put(conversation.conversationId(), conversation);
            }
        }
        return mine;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        deliver();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands the logged-in user the messages from others that they have not received yet. */
    void deliver() {
        String user = client.getCurrentUser();
        if (user == null || listeners.isEmpty()) {
            return;
        }
        List<EMMessage> received = new ArrayList<>();
        for (EMConversation conversation : getAllConversations().values()) {
            synchronized (conversation) {
                for (EMMessage message : conversation.messages) {
                    if (message.deliveredTo.add(user)) {
                        received.add(message);
                    }
                }
            }
        }
        if (!received.isEmpty()) {
            for (EMMessageListener listener : listeners) {
                // Listeners run on the calling thread, before login or addMessageListener returns.
                // The SDK calls them from its own thread.
                listener.onMessageReceived(received);
            }
        }
    }
}
