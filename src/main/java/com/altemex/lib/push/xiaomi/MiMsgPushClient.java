/*
 * Wraps MiPushClient.unregisterPush so release code can stop Xiaomi push for the given Context.
 */
package com.altemex.lib.push.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push client: leaves Xiaomi push when the push clients are released.
 */
public class MiMsgPushClient {

    public void unRegisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }
}
