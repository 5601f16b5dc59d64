/*
 * Swaps the argument order to match PopupWindowUtils' showDialog(info, context); showing and
 * dismissing both go to the same PopupWindowUtils instance.
 */
package com.taltalor.robot.util;

import android.content.Context;

/**
 * The loading overlay under the name the play requests use; PopupWindowUtils shows it.
 */
public class DialogUtils {

    public static void showDialog(Context context, String info) {
        PopupWindowUtils.getInstance().showDialog(info, context);
    }

    public static void dismissDialog() {
        PopupWindowUtils.getInstance().dismissDialog();
    }
}
