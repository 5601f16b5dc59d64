/*
 * Stand-in for Huawei HMS (not served): the cancel listener of the update dialog e; a cancel
 * reaches the dialog's cancel callback.
 */
package com.huawei.hms.update.d;

import android.content.DialogInterface;

public class f implements DialogInterface.OnCancelListener {

    private final e dialog;

    public f(e dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        dialog.f();
    }
}
