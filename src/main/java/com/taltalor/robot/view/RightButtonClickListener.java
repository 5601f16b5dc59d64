/*
 * Forwards a view click to the right-button callback of the dialog it was built with, through the
 * dialog's accessor.
 */
package com.taltalor.robot.view;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener {
    final CenterDialogDance_Delete dialog;

    RightButtonClickListener(CenterDialogDance_Delete dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        CenterDialogDance_Delete.getClickListener(this.dialog).doBtnRight();
    }
}
