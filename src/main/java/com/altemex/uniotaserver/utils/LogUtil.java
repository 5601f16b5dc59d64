/*
 * Wraps android.util.Log error, debug, verbose and info calls so each prints only while the shared
 * static debug flag is true, and setting it false silences all four.
 */
package com.altemex.uniotaserver.utils;

import android.util.Log;

public class LogUtil {
    public static boolean debug = true;

    public static void E(String Tag, String msg) {
        if (debug)
            Log.e(Tag, msg);
    }

    public static void D(String Tag, String msg) {
        if (debug)
            Log.d(Tag, msg);
    }

    public static void V(String Tag, String msg) {
        if (debug)
            Log.v(Tag, msg);
    }

    public static void I(String Tag, String msg) {
        if (debug)
            Log.i(Tag, msg);
    }

}
