/*
 * Stand-in for the Easemob (Hyphenate) chat SDK's client. The chat "server" is in this JVM: groups,
 * members and messages live in memory, shared by every user who logs in here, one user at a time.
 * No network, no accounts: any non-empty user name logs in (the cloud has checked the user first).
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        // nothing to set up: the state is in memory
    }

    /** Logs the user in at once and hands on what was kept for them while they were away. */
    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.isEmpty()) {
            callBack.onError(EMError.INVALID_USER_NAME, "empty user name");
            return;
        }
        // Any password is accepted, and the callback runs before this method returns, on the
        // caller's thread. The SDK checks the password with its server and calls back later from
        // its own thread.
        currentUser = userName;
        callBack.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        groupManager.deliver();
        chatManager.deliver();
    }

    /**
     * unbindToken is ignored. The SDK uses it to unbind the device's push token.
     */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return EMError.EM_NO_ERROR;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }
}
