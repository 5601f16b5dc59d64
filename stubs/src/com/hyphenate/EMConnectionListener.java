/* Stand-in for the Easemob (Hyphenate) chat SDK: told when the chat connection comes up or goes down. */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** errorCode is an {@link EMError} code, e.g. USER_REMOVED or USER_LOGIN_ANOTHER_DEVICE. */
    void onDisconnected(int errorCode);
}
