/*
 * Reads the system display density and converts a pixel count by dividing it by three, scaling by
 * that density and rounding.
 */
package com.taltalor.robot.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 1.获取屏幕宽,高，屏幕密度
 * 2.dp,px转换
 */

public class ScreenUtil {
    /**
     * 获得屏幕的密度
     *
     * @return
     */
    public static float getDensity() {
        DisplayMetrics mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        return mDisplayMetrics.density;
    }

    /**
     * 由 px转换为dp
     *
     * @param px
     * @return
     */

    public static int pxConvertDp(int px) {
        // Example: px 300 becomes 100.0; with density 2.0 the result is Math.round(200.0) = 200.
        float dp = ((float) (px / 3.0));
        float density = getDensity();
        return Math.round(dp * density);
    }
}
