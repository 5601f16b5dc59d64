/*
 * Stand-in for Huawei HMS push (not served). It plays the phone's HMS service and the push
 * server: a token request gives this app one token, which reaches the app's PushReceivers'
 * onToken; passThrough() is a pass-through message from the push server, which reaches onPushMsg
 * unless the app turned such messages off. Deliveries run on the main thread.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final String PUSH_API = "HuaweiPush.API";

    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static volatile boolean receiveNormalMsg = true;

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            final Context context = client.getContext();
            final Bundle extras = new Bundle();
            extras.putString("belongId", "1");
            post(new Runnable() {
                @Override
                public void run() {
                    for (PushReceiver r : PushReceiver.RECEIVERS) {
                        r.onToken(context, TOKEN, extras);
                    }
                }
            });
            return new PendingResult<>(new TokenResult(TOKEN));
        }

        public static void getPushState(final HuaweiApiClient client) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (PushReceiver r : PushReceiver.RECEIVERS) {
                        r.onPushState(client.getContext(), client.isConnected());
                    }
                }
            });
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            receiveNormalMsg = enable;
        }
    }

    /** The push server sends msg to this app as a pass-through message. */
    public static void passThrough(final Context context, final byte[] msg) {
        post(new Runnable() {
            @Override
            public void run() {
                for (PushReceiver r : PushReceiver.RECEIVERS) {
                    if (receiveNormalMsg) {
                        r.onPushMsg(context, msg, new Bundle());
                    }
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
