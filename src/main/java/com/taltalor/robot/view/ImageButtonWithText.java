/*
 * Builds a vertical, centred, clickable layout that holds an image view over a text view. Both are
 * filled once from the layout attributes. Afterwards only the image can be changed, through
 * setPicture.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of a picture above a word, taken from the layout's android:src and android:text.
 * The picture follows the button's pressed and selected states.
 */
public class ImageButtonWithText extends LinearLayout {
    private final ImageView picture;

    public ImageButtonWithText(Context context) {
        this(context, null);
    }

    public ImageButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        picture = new ImageView(context);
        // Duplicating the parent state lets the children's state-list drawables and colours follow
        // the container's press and selection, since the container is the view that receives the
        // touch.
        picture.setDuplicateParentStateEnabled(true);
        addView(picture);
        TextView text = new TextView(context);
        text.setDuplicateParentStateEnabled(true);
        addView(text);
        // Indexes 0 and 1 of the result follow the order of this attribute array. An attribute
        // left out of the layout gives a null drawable or null text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        picture.setImageDrawable(a.getDrawable(0));
        text.setText(a.getText(1));
        a.recycle();
    }

    public void setPicture(int resId) {
        picture.setImageResource(resId);
    }
}
