/*
 * Adds nothing to RoundedImageView. With the circle flag left false, the picture is clipped to the
 * parent's rounded rectangle.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taltalor.robot.view.roundedimageview.RoundedImageView;

/**
 * ImageView with rounded corners (album covers).
 */
public class RoundCornerImageView extends RoundedImageView {
    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
