/*
 * getDeviceWidth gives the full display width in pixels; dip2px passes the int on to Utils.dip2px.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.content.Context;

/**
 * Screen measures for laying out the story home page.
 */
public class MobileUtils {

    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        return Utils.dip2px(context, dp);
    }
}
