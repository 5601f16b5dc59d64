/*
 * Adds the light-status-bar flag to whatever system UI flags the window already has.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status bar icons over the light header.
 */
public class StatusBarUtil {

    /**
     * Returns 1 when the status bar icons were made dark, 0 when the system can't (before 6.0).
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        // The OR keeps flags set elsewhere, such as fullscreen or layout flags, instead of
        // clearing them.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return 1;
    }
}
