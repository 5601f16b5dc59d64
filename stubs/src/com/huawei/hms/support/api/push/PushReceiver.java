/*
 * Stand-in for Huawei HMS push (not served): the receiver an app extends for its token, push
 * state and pass-through messages. On a phone HMS delivers these as broadcasts; here the HMS
 * stand-in (HuaweiPush) hands them, on the main thread, to every receiver the app has created.
 * It is no BroadcastReceiver, whose nested PendingResult type would hide the HMS one in the app's
 * subclass.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PushReceiver {

    static final List<PushReceiver> RECEIVERS = new CopyOnWriteArrayList<>();

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    public PushReceiver() {
        RECEIVERS.add(this);
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
