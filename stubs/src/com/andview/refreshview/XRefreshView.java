/*
 * Stand-in for XRefreshView (pull to refresh, pull up to load more) around one scrolling child.
 * A drag down with the child at its top refreshes, a drag up with the child at its end loads
 * more, each while enabled and not already running; stopRefresh/stopLoadMore end them.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }

        /** direction: the drag's length, down positive. */
        public void onRelease(float direction) {
        }
    }

    private final int touchSlop;
    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true, pullLoadEnable = true, moveHeadWhenDisablePullRefresh = true;
    private boolean autoRefresh, refreshing, loading, dragging;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Whether the content still follows a drag down while pull to refresh is off. */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        moveHeadWhenDisablePullRefresh = move;
    }

    /** Refresh once as soon as the view is shown. */
    public void setAutoRefresh(boolean auto) {
        autoRefresh = auto;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh && pullRefreshEnable && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content.canScrollVertically(-1) && (pullRefreshEnable || moveHeadWhenDisablePullRefresh)) {
                dragging = true;
            } else if (dy < -touchSlop && !content.canScrollVertically(1) && pullLoadEnable) {
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the child slides, by half the finger's travel. No header or footer view is
                // ever added, unlike the library, which shows its own refresh header and load-more
                // footer.
                content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                dragging = false;
                if (listener == null || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                listener.onRelease(dy);
                if (dy > touchSlop && pullRefreshEnable && !refreshing && !content.canScrollVertically(-1)) {
                    refreshing = true;
                    listener.onRefresh(true);
                } else if (dy < -touchSlop && pullLoadEnable && !loading && !content.canScrollVertically(1)) {
                    loading = true;
                    listener.onLoadMore(false);
                }
                return true;
        }
        return false;
    }
}
