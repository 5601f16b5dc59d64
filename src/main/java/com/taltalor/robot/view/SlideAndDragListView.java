/*
 * Routes every touch through dispatchTouchEvent, which tries three modes in order: an active drag,
 * a sideways slide, then the list's normal handling. The long-press listener installed in the
 * constructor is what starts drags. A slide follows slidingView while the finger is down and
 * finishes in endSlide, which may leave one row open, recorded in openPosition and openDirection.
 * dispatchDraw paints the matching menu background behind the sliding or open row, and the next
 * touch down closes an open row first.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered and slid aside.
 * <p>
 * Drag: a long press on a row starts a drag (with an {@link OnDragDropListener} set); while the
 * finger moves, each row it reaches swaps places through onDragDropViewMoved, and the drop ends
 * it. The listener moves the data; the list refreshes its adapter after each step.
 * <p>
 * Slide: a sideways swipe moves the row over the {@link Menu} item of that side. Let go past half
 * the item's width, the row opens (onSlideOpen; if the listener removes the row it springs back,
 * otherwise the next touch closes it with onSlideClose); short of that it springs back
 * (onScrollBackAnimationFinished). With a menu that lets rows slide over, a row slid past half of
 * the rest of its width is deleted (onItemDeleteAnimationFinished). Positions are list positions,
 * header views included.
 */
public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    public interface OnItemScrollBackListener {
        void onScrollBackAnimationFinished(View view, int position);
    }

    /**
     * Sideways travel in pixels the finger must exceed before a slide starts, so taps and small
     * jitters stay ordinary touches.
     */
    private final int touchSlop;
    private Menu menu;
    private OnDragDropListener dragDropListener;
    private OnSlideListener slideListener;
    private OnItemDeleteListener itemDeleteListener;
    private OnItemScrollBackListener scrollBackListener;
    /**
     * The caller's long-click listener, kept here because the list's own slot holds the drag
     * starter.
     */
    private OnItemLongClickListener longClickListener;

    private float downX, downY;
    /**
     * Row under the finger at touch down; both slide start and endSlide report this position.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * Position the dragged row now occupies; INVALID_POSITION whenever no drag is running.
     */
    private int dragPosition = INVALID_POSITION;
    private View slidingView;
    private boolean sliding;
    /**
     * The row left open by the last slide and the side it opened on. Only one row is ever recorded
     * as open.
     */
    private int openPosition = INVALID_POSITION, openDirection;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Goes through super because this class's own setOnItemLongClickListener only stores the
        // caller's listener.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener is always called first. Once a drag starts, though, the
                // method returns true whatever that listener answered.
                boolean handled = longClickListener != null && longClickListener.onItemLongClick(parent, view, position, id);
                // No drag starts during a slide or on a header or footer row.
                if (dragDropListener != null && !sliding && isDataPosition(position)) {
                    dragPosition = position;
                    dragDropListener.onDragViewStart(position);
                    return true;
                }
                return handled;
            }
        });
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        dragDropListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    public void setOnItemScrollBackListener(OnItemScrollBackListener listener) {
        scrollBackListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The open row closes before anything else, so the touch that closes it is still
                // handled as a fresh touch of its own.
                closeOpenRow();
                downX = x;
                downY = y;
                // Can be INVALID_POSITION when the touch lands below the last row. isDataPosition
                // then blocks a slide from starting.
                touchPosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int to = pointToPosition((int) x, (int) y);
                    // Each step moves to whatever row is under the finger, so a fast move can jump
                    // several positions in one call. The listener must move the data from
                    // fromPosition to toPosition before the adapter refresh.
                    if (isDataPosition(to) && to != dragPosition) {
                        dragDropListener.onDragDropViewMoved(dragPosition, to);
                        dragPosition = to;
                        refreshAdapter();
                    }
                    // While dragging, no move reaches the list, so the list does not scroll under
                    // the finger.
                    return true;
                }
                // A slide starts only when horizontal travel beats both the slop and the vertical
                // travel. With a slop of 8, dx 20 and dy 5 start a slide, while dx 20 and dy 25
                // leave the list to scroll.
                if (!sliding && menu != null && isDataPosition(touchPosition)
                        && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    sliding = true;
                    // getChildAt takes an index among the visible children, hence the offset by
                    // the first visible position.
                    slidingView = getChildAt(touchPosition - getFirstVisiblePosition());
                    // Makes the list drop its pressed state, pending click and long press for this
                    // touch, since the row now belongs to the slide.
                    cancelListGesture(ev);
                }
                if (sliding) {
                    slide(x - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    int finalPosition = dragPosition;
                    // Cleared before the callback, so nothing the listener triggers sees a drag
                    // still running.
                    dragPosition = INVALID_POSITION;
                    cancelListGesture(ev);
                    dragDropListener.onDragViewDown(finalPosition);
                    refreshAdapter();
                    return true;
                }
                if (sliding) {
                    sliding = false;
                    endSlide();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the sliding row sideways, as far as its menu item (or the row, when it may slide over).
     */
    private void slide(float dx) {
        if (slidingView == null) {
            return;
        }
        MenuItem item = menu.getItem(dx > 0 ? MenuItem.DIRECTION_LEFT : MenuItem.DIRECTION_RIGHT);
        // With no item on that side the row cannot move. With slide-over it may travel its full
        // width, otherwise only the item width: for item 200, row 1080 and dx -300, the row stops
        // at -200 without slide-over.
        float limit = item == null ? 0 : menu.slideOver ? slidingView.getWidth() : item.width;
        slidingView.setTranslationX(Math.max(-limit, Math.min(limit, dx)));
        // Redraws the list so dispatchDraw can paint the menu background into the strip the row
        // uncovers.
        invalidate();
    }

    private void endSlide() {
        View view = slidingView;
        // Cleared first so dispatchDraw stops treating this row as sliding. A row that stays open
        // is drawn through openPosition instead.
        slidingView = null;
        if (view == null) {
            return;
        }
        float dx = view.getTranslationX();
        // A zero translation picks the right-hand item.
        int direction = dx > 0 ? MenuItem.DIRECTION_LEFT : MenuItem.DIRECTION_RIGHT;
        MenuItem item = menu.getItem(direction);
        int position = touchPosition;
        // The delete threshold is the item width plus half the rest of the row. For item 200 and
        // row 1080 that is 200 + 440 = 640, so a release at -700 deletes.
        if (item != null && menu.slideOver && Math.abs(dx) > item.width + (view.getWidth() - item.width) / 2f) {
            view.setTranslationX(0);
            if (itemDeleteListener != null) {
                itemDeleteListener.onItemDeleteAnimationFinished(view, position);
            }
        } else if (item != null && Math.abs(dx) >= item.width / 2f) {
            // The open threshold is half the item width. A 200-wide item opens from 100 on and
            // rests at direction times 200.
            view.setTranslationX(direction * item.width);
            // The item count is taken before the callback. If the count changes, the listener
            // removed a row, so the view is put back at zero instead of being recorded as open.
            int count = getCount();
            if (slideListener != null) {
                slideListener.onSlideOpen(view, this, position, direction);
            }
            if (getCount() != count) {
                view.setTranslationX(0);
            } else {
                openPosition = position;
                openDirection = direction;
            }
        } else {
            // Short of half the item width, or with no item on that side, the row jumps straight
            // back and the callback follows at once.
            view.setTranslationX(0);
            if (scrollBackListener != null) {
                scrollBackListener.onScrollBackAnimationFinished(view, position);
            }
        }
        invalidate();
    }

    private void closeOpenRow() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        // Null when the open row has scrolled off screen. Then only the record is cleared and
        // onSlideClose is not called.
        View view = getChildAt(openPosition - getFirstVisiblePosition());
        int position = openPosition;
        openPosition = INVALID_POSITION;
        if (view != null) {
            view.setTranslationX(0);
            if (slideListener != null) {
                slideListener.onSlideClose(view, this, position, openDirection);
            }
        }
        invalidate();
    }

    /**
     * Draws the menu item behind a row that is slid aside.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A row still being slid takes precedence over the recorded open row.
        View view = slidingView != null ? slidingView
                : openPosition != INVALID_POSITION ? getChildAt(openPosition - getFirstVisiblePosition()) : null;
        if (view != null && menu != null && view.getTranslationX() != 0) {
            float dx = view.getTranslationX();
            MenuItem item = menu.getItem(dx > 0 ? MenuItem.DIRECTION_LEFT : MenuItem.DIRECTION_RIGHT);
            if (item != null && item.background != null) {
                // The uncovered strip: sliding right uncovers from the row's left edge to left
                // plus dx; sliding left, with dx negative, uncovers from right plus dx to the
                // right edge.
                int left = dx > 0 ? view.getLeft() : (int) (view.getRight() + dx);
                int right = dx > 0 ? (int) (view.getLeft() + dx) : view.getRight();
                item.background.setBounds(left, view.getTop(), right, view.getBottom());
                item.background.draw(canvas);
            }
        }
        // The background is drawn before the children, so the translated row covers all of it
        // except the uncovered strip.
        super.dispatchDraw(canvas);
    }

    private boolean isDataPosition(int position) {
        // Headers occupy the first positions and footers the last, so data rows lie strictly
        // between them.
        return position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    /**
     * Ends the list's own handling of this touch (scrolling, clicks, long press).
     */
    private void cancelListGesture(MotionEvent ev) {
        // A copy is changed so the event being dispatched goes on unaltered. The copy is recycled
        // once the list has seen it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void refreshAdapter() {
        ListAdapter adapter = getAdapter();
        // With header or footer views the list wraps the adapter, so the inner adapter is
        // unwrapped to be notified.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
