/* Stand-in for the Easemob (Hyphenate) chat SDK: a text message with string attributes. */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final String to;
    private final EMTextMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();
    private ChatType chatType = ChatType.Chat;
    String from;
    long msgTime;
    /** The users who have read it, and those it was handed to as received. */
    final Set<String> readBy = new HashSet<>();
    final Set<String> deliveredTo = new HashSet<>();

    private EMMessage(String to, EMTextMessageBody body) {
        this.to = to;
        this.body = body;
    }

    /** A text message to a user, or to a group when its chat type is GroupChat. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        // From stays null until sendMessage sets it. The SDK fills in the logged-in user when the
        // message is created.
        return new EMMessage(username, new EMTextMessageBody(content));
    }

    public synchronized void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized String getStringAttribute(String attribute, String defaultValue) {
        String value = attributes.get(attribute);
        return value == null ? defaultValue : value;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }
}
