/*
 * Stand-in for EaseUI's chat screen (on the Easemob SDK stand-in): lists the messages of the
 * conversation named by the argument "userId" (a group id, or a user) and sends text typed below.
 */
package com.hyphenate.easeui.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class EaseChatFragment extends Fragment {
    protected String toChatUsername;
    protected ListView messageList;
    protected EditText inputView;
    private ArrayAdapter<String> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments().getString("userId");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        messageList = new ListView(getActivity());
        messageList.setAdapter(rows);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        inputView = new EditText(getActivity());
        bar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!text.trim().isEmpty()) {
                    sendTextMessage(text);
                    inputView.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown messages update only here and after a send. The EaseUI screen also listens for
        // incoming messages and refreshes as they arrive.
        refresh();
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    /** Sends into this conversation and shows it; a subclass may set attributes first. */
    protected void sendMessage(EMMessage message) {
        if (EMClient.getInstance().groupManager().getGroup(toChatUsername) != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /** Shows each message as "name: text", the name being the "nickName" attribute or the sender. */
    public void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        rows.clear();
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                rows.add(message.getStringAttribute("nickName", message.getFrom()) + ": " + message.getBody().getMessage());
            }
            conversation.markAllMessagesAsRead();
        }
    }

    /** Leaves the chat screen. */
    public void onBackPressed() {
        getActivity().finish();
    }
}
