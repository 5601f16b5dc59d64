/*
 * Pager fragments get an empty click listener, their own click throttle and a play shortcut that
 * forwards to the host activity.
 */
package com.taltalor.robot.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the support-library fragments shown in pagers (device list, recommendations, history,
 * collection), with BaseActivity's fast-click guard and play bookkeeping.
 */
public class BaseV4Fragment extends Fragment implements View.OnClickListener {

    /**
     * The time of the last accepted click. It starts at 0, so the first call is always accepted.
     */
    private long startTime;

    private final static long DEFINE_TIME = 1000;

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true for a call within 1000 ms of the last accepted click, as
     * BaseActivity.judgeClikFast does.
     */
    public boolean judgeClikFast() {
        long endTime = System.currentTimeMillis();
        // For example, a click at 5000 ms is accepted. One at 5800 is within 1000 and returns
        // true, and one at 6001 is accepted.
        if (endTime - startTime <= DEFINE_TIME) {
            return true;
        } else {
            // Only accepted clicks move the window. Rapid rejected taps do not extend the block.
            startTime = endTime;
            return false;
        }
    }

    /**
     * Stores the program picked here as select_program through the host screen's
     * BaseActivity.play; the name is not known here, so it is stored empty.
     */
    public void play(long id, BaseActivity activity) {
        activity.play(id, "");
    }
}
