/*
 * Draws its picture clipped to a circle by turning on the parent class's circle flag. When a
 * border width above zero has been set, it then strokes a ring over the picture's edge. The
 * setters change that ring's paint and ask for a redraw.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.taltalor.robot.view.roundedimageview.RoundedImageView;

/**
 * ImageView whose picture is cut to a circle (avatars), with a ring of the border width and
 * colour round it (none by default).
 */
public class CircleImageView extends RoundedImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle = true;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        // A stroke width of zero is what onDraw reads as "no ring", so the view starts with no
        // border until setBorderWidth is called.
        borderPaint.setStrokeWidth(0);
    }

    public void setBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = borderPaint.getStrokeWidth();
        if (width > 0) {
            // The radius shrinks by half the stroke width because a stroke is centred on its path,
            // which keeps the ring inside the view: a 100 by 80 view with width 4 gets radius 38,
            // so its outer edge sits at 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - width) / 2f, borderPaint);
        }
    }
}
