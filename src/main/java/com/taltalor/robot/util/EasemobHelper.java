/*
 * Holds one shared helper, created on the first getInstance call. Invitations flow from the chat
 * client's group listener into InviteMessgeDao and then to the single registered InviteCallBack.
 * MyConnectionListener is built once per activity and sends forced disconnects back to
 * HomeActivity.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.taltalor.robot.R;
import com.taltalor.robot.dao.chat.InviteMessgeDao;
import com.taltalor.robot.model.InviteMessage;
import com.taltalor.robot.ui.HomeActivity;

/**
 * Sets up the Easemob chat client. A group invitation is kept as an InviteMessage (the system
 * messages) and told to the InviteCallBack; losing the connection because the account was removed
 * or logged in elsewhere logs the user out through HomeActivity.
 */
public class EasemobHelper {

    /**
     * Created on the first getInstance call, under the class lock so that two threads can't each
     * make one.
     */
    private static EasemobHelper instance;

    /**
     * Null until the first initEasemob, which uses that to tell a first call from a later one; the
     * group listener opens InviteMessgeDao with whichever context was saved last.
     */
    private Context appContext;
    /**
     * Only one callback is held: a later setmInviteCallBack replaces the earlier one, and setting
     * null stops the refreshes.
     */
    private InviteCallBack mInviteCallBack;

    public interface InviteCallBack {
        void refresh();
    }

    public static synchronized EasemobHelper getInstance() {
        if (instance == null) {
            instance = new EasemobHelper();
        }
        return instance;
    }

    /**
     * The group listener is added on the first call only; later calls (a new Application in the same
     * process) just point it at the new context.
     */
    public void initEasemob(Context context) {
        boolean first = appContext == null;
        appContext = context;
        // The chat client is initialised on every call, with default EMOptions each time.
        EMClient.getInstance().init(context, new EMOptions());
        if (first) {
            // Registering only on the first call keeps the listener from being added again on each
            // later call.
            EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
        }
    }

    public void setmInviteCallBack(InviteCallBack inviteCallBack) {
        mInviteCallBack = inviteCallBack;
    }

    /**
     * Signs out of the chat; unbindToken is passed on to EMClient.logout.
     */
    public void logout(Context context, boolean unbindToken) {
        EMClient.getInstance().logout(unbindToken);
    }

    private EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            InviteMessage message = new InviteMessage();
            message.setFrom(inviter);
            message.setGroupId(groupId);
            message.setGroupName(groupName);
            message.setReason(reason);
            // The time of receipt on this phone.
            message.setTime(System.currentTimeMillis());
            // Saved before refresh is called, so the callback can read the new row from the DAO.
            new InviteMessgeDao(appContext).saveMessage(message);
            if (mInviteCallBack != null) {
                mInviteCallBack.refresh();
            }
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
        }
    };

    /**
     * Sends the user to HomeActivity with logout=true when the account was removed or logged in on
     * another device; other disconnects are left to the chat client's reconnecting.
     */
    public class MyConnectionListener implements EMConnectionListener {
        /**
         * Shows the toast and starts HomeActivity. As an inner class, the listener is built from
         * an EasemobHelper instance, as in getInstance().new MyConnectionListener(activity).
         */
        private final Activity activity;

        public MyConnectionListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int errorCode) {
            if (errorCode == EMError.USER_REMOVED || errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // runOnUiThread moves the toast and the start of HomeActivity onto the activity's
                // main thread, whichever thread reports the disconnect.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // USER_REMOVED shows account_removed; the only other code that reaches
                        // here, USER_LOGIN_ANOTHER_DEVICE, shows account_login_elsewhere.
                        Toaster.showShortToast(activity, errorCode == EMError.USER_REMOVED
                                ? R.string.account_removed : R.string.account_login_elsewhere);
                        Intent logout_intent = new Intent(activity, HomeActivity.class);
                        logout_intent.putExtra("logout", true);
                        activity.startActivity(logout_intent);
                    }
                });
            }
        }
    }
}
