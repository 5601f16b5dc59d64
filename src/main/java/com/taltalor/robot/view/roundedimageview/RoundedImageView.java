/*
 * Clips the canvas to a path rebuilt on every draw from the current size, then lets ImageView draw
 * the picture inside it. The save and restore pair keeps the clip from reaching anything drawn
 * after super.onDraw returns, such as a subclass's border.
 */
package com.taltalor.robot.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a rounded rectangle (6dp corners), or to a circle.
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;
    /**
     * True cuts to the largest centred circle instead.
     */
    protected boolean circle;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six density-independent pixels in pixels: 18 on a density of 3.
        cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        if (circle) {
            // The radius is half the shorter side, so a non-square view gets a centred circle, and
            // the ends of the longer side fall outside the clip.
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            bounds.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
