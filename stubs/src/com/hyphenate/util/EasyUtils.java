/* Stand-in for the Easemob (Hyphenate) chat SDK's EasyUtils. */
package com.hyphenate.util;

import android.app.Activity;
import android.content.Context;

public class EasyUtils {
    /** Whether the activity is the only one in its task, i.e. leaving it would leave the app. */
    public static boolean isSingleActivity(Context context) {
        // This checks only for the task root, while EasyUtils counts the task's activities.
        return context instanceof Activity && ((Activity) context).isTaskRoot();
    }
}
