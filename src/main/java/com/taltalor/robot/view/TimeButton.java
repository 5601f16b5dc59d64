/*
 * Counts down by re-posting one Runnable on the view every second. startCountdown saves the idle
 * text, resets the count to 60 and runs the first tick at once. Each tick shows the count and
 * lowers it until it reaches zero, then restores the text and re-enables the button. While
 * counting, the flag makes setEnabled refuse to enable.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for "get the code": startCountdown shows the seconds left (60s, 59s ...) and keeps the
 * button disabled until they run out, then puts its text back and enables it.
 */
public class TimeButton extends Button {
    private static final int SECONDS = 60;
    private CharSequence idleText;
    private int secondsLeft;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                // The post-decrement shows the value before lowering it, so the text runs from 60s
                // down to 1s, and the enabling tick comes 60 seconds after the start.
                setText(secondsLeft-- + "s");
                postDelayed(this, 1000);
            } else {
                counting = false;
                setText(idleText);
                setEnabled(true);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        // A restart mid-countdown keeps the saved idle text instead of saving the seconds text on
        // display.
        if (!counting) {
            idleText = getText();
        }
        // Drops any pending tick, so a restart never leaves two chains of ticks running.
        removeCallbacks(tick);
        counting = true;
        secondsLeft = SECONDS;
        super.setEnabled(false);
        tick.run();
    }

    /**
     * Stays disabled while counting down.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !counting);
    }

    /**
     * Removes the pending tick; since only a running tick posts the next one, no further tick
     * runs.
     */
    public void onDestroy() {
        removeCallbacks(tick);
    }
}
