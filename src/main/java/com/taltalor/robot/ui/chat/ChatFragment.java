/*
 * Sends chat messages through EaseChatFragment after adding the nickname attribute; when there is
 * no saved user or the nickname is empty, the message goes out without it.
 */
package com.taltalor.robot.ui.chat;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.util.UserInfoUtils;

/**
 * The group chat that ChatActivity hosts. Each message sent carries the user's nickname as its
 * "nickName" attribute, which the chat shows in place of the karAccount.
 */
public class ChatFragment extends EaseChatFragment {

    @Override
    protected void sendMessage(EMMessage message) {
        // The user info is read on every send rather than kept in the fragment.
        UserInfo userInfo = UserInfoUtils.getUserInfo(getActivity());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickName())) {
            message.setAttribute("nickName", userInfo.getNickName());
        }
        // The attribute must be set before this call, since the base fragment is what sends the
        // message.
        super.sendMessage(message);
    }
}
