/*
 * Click listener bound at construction to one CenterDialogDance_Delete. Each click goes through
 * that class's static getTipView to reach the view it changes.
 */
package com.taltalor.robot.view;

import android.view.View;

/**
 * Hides the tip text, keeping its layout space.
 */
class HideTipClickListener implements View.OnClickListener {
    final CenterDialogDance_Delete dialog;

    HideTipClickListener(CenterDialogDance_Delete dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        CenterDialogDance_Delete.getTipView(this.dialog).setVisibility(View.INVISIBLE);
    }
}
