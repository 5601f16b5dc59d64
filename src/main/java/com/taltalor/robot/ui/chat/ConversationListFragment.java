/*
 * Both the unread total and the list rows are rebuilt from the chat client's conversations in
 * onResume, so they are current each time the screen returns, for example after leaving a chat.
 * Rows are plain strings in an ArrayAdapter. groupIds keeps the conversation id of each row at the
 * same index, and the click listener uses it to open the right group.
 */
package com.taltalor.robot.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.taltalor.robot.R;
import com.taltalor.robot.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The group conversations of the logged-in user, each with its unread count, and the unread total;
 * a row opens ChatActivity on that group.
 */
public class ConversationListFragment extends BaseFragment {

    private TextView tv_unread;
    private ArrayAdapter<String> adapter;
    /**
     * Always the same length and order as the adapter's rows, because refresh clears both and
     * fills them in one loop.
     */
    private final List<String> groupIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        ListView list = (ListView) view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The position indexes groupIds directly, which works only because the rows and
                // ids are added together.
                intent.putExtra("userId", groupIds.get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUnread and refresh use tv_unread and adapter, so they may only run after onCreateView
        // has set those fields.
        setUnread();
        refresh();
    }

    public void setUnread() {
        // Sums the unread counts over every conversation: counts of 2, 0 and 5 show 7.
        int count = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        tv_unread.setText(getString(R.string.conversation_unread, count));
    }

    public void refresh() {
        adapter.clear();
        groupIds.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
            groupIds.add(conversation.conversationId());
            // A group named Family with 3 unread messages shows as "Family (3)".
            adapter.add(group.getGroupName() + " (" + conversation.getUnreadMsgCount() + ")");
        }
    }
}
