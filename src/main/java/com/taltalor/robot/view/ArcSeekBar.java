/*
 * Keeps a clamped integer progress and draws it as two arcs over the same bounds: the grey track,
 * and a coloured arc whose sweep grows with progress. Touches are turned into an angle around the
 * arc's centre and mapped onto 0 to 100. Touches and setProgress both go through update, which
 * notifies the listener only on a real change.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn along the top of a circle as wide as the view (from 240 to 300 degrees, 270
 * being straight up), progress 0 to 100 from left to right. Touching or dragging along the arc
 * sets the progress.
 */
public class ArcSeekBar extends View {
    private static final float START_ANGLE = 240, SWEEP_ANGLE = 60;
    private static final int MAX = 100;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(ArcSeekBar seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekBar seekArc);

        void onStopTrackingTouch(ArcSeekBar seekArc);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * The stroke is 4 dp in pixels; it is also the inset that keeps the stroke inside the view.
     */
    private final float stroke;
    private int progress;
    private OnSeekArcChangeListener listener;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        // Copies the track's style and width, so only the colour differs between the two arcs.
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    private void update(int value, boolean fromUser) {
        // Out-of-range values are clamped, so setProgress(150) gives 100; setting the current
        // value again neither notifies the listener nor redraws.
        value = Math.max(0, Math.min(MAX, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With w = 200 and a stroke of 8, the radius is 92, the bounds are (8, 8, 192, 192) and
        // the centre is (100, 100).
        float radius = w / 2f - stroke;
        arcBounds.set(w / 2f - radius, stroke, w / 2f + radius, stroke + 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // SWEEP_ANGLE is a float, so the sweep is not truncated: progress 50 draws 30 degrees,
        // from 240 to 270.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // atan2 works on screen coordinates, where y grows downward, so it gives angles
                // clockwise from the right, as drawArc uses. A touch straight above the centre
                // gives -90, which becomes 270.
                double angle = Math.toDegrees(Math.atan2(event.getY() - arcBounds.centerY(), event.getX() - arcBounds.centerX()));
                if (angle < 0) {
                    angle += 360;
                }
                // An angle of 270 maps to (270 - 240) * 100 / 60 = 50. An angle below 240, such as
                // 180, gives 0 after clamping, and one above 300, such as 330, gives 100.
                update((int) Math.round((angle - START_ANGLE) * MAX / SWEEP_ANGLE), true);
                // Returning true from ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
