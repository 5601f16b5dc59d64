/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served): only the member the app calls.
 * The app never registers with Xiaomi push here, so unregistering has nothing to undo.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void unregisterPush(Context context) {
    }
}
