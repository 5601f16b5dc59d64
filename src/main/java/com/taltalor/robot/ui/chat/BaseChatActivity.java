package com.taltalor.robot.ui.chat;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that set their own full layout (chat, QR scan): a support FragmentActivity
 * without BaseActivity's shared header and push handling.
 */
public class BaseChatActivity extends FragmentActivity {
}
