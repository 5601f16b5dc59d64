/*
 * Stand-in for AutoScrollViewPager: a support ViewPager that turns to the next page every
 * interval, back to the first after the last when cycling, and pauses while touched if asked.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    /** Slide border modes: 0 nothing at the ends, 1 a drag past an end goes round to the other end. */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 1500;
    private boolean cycle = true, stopScrollWhenTouch = true, autoScroll, stoppedByTouch;
    /**
     * Only SLIDE_BORDER_MODE_CYCLE is acted on; any other value, the library's to-parent mode 2
     * included, leaves drags at the ends to the plain ViewPager.
     */
    private int slideBorderMode;
    private float downX;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            int next = getCurrentItem() + 1;
            if (count > 1 && (next < count || cycle)) {
                // The jump from the last page back to page 0 is made without animation, whereas
                // the library animates that border jump by default.
                setCurrentItem(next % count, next < count);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        removeCallbacks(scroll);
        postDelayed(scroll, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch && action == MotionEvent.ACTION_DOWN && autoScroll) {
            stoppedByTouch = true;
            removeCallbacks(scroll);
        } else if (stoppedByTouch && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            stoppedByTouch = false;
            postDelayed(scroll, interval);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (action == MotionEvent.ACTION_MOVE && slideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null) {
            int count = getAdapter().getCount(), current = getCurrentItem();
            if (count > 1 && current == 0 && ev.getX() > downX) {
                setCurrentItem(count - 1, false);
            } else if (count > 1 && current == count - 1 && ev.getX() < downX) {
                setCurrentItem(0, false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
