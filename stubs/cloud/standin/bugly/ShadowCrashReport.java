/*
 * Stand-in for the Bugly crash-report service under Robolectric: the served SDK would reach its
 * own hosts at start; this shadow of CrashReport.initCrashReport reports nothing and reaches none.
 */
package standin.bugly;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.bugly.crashreport.CrashReport")
public class ShadowCrashReport {

    /**
     * Ignores all arguments; the real Bugly call starts crash capture.
     */
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
