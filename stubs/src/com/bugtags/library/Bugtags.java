/* Stand-in for Bugtags (an in-app bug reporting service that can't be had here): its calls do nothing. */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;

    public static void start(String appKey, Application application, int invocationEvent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
