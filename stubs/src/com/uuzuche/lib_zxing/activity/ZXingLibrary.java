/* Stand-in for lib_zxing (a QR scanner on ZXing): its set-up call. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
        // nothing to size: the stand-in has no camera preview
    }
}
