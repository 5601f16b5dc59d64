/*
 * A LinearLayout that inflates an image-and-text layout into itself and exposes setters for the
 * image and the label.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class ImageTextButton extends LinearLayout {
    private ImageView mImageView,mImageView2;
    private TextView mTextView;
    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below find them on this.
        LayoutInflater.from(context).inflate(R.layout.imagetextnutton, this, true);
        mImageView=(ImageView) findViewById(R.id.imgshow);
        mTextView=(TextView) findViewById(R.id.textshow);
    }

    /**
     * This constructor inflates the same layout without attributes.
     */
    public ImageTextButton(Context context) {
        this(context, null);
    }

    /**
     * Takes a drawable resource id, not a bitmap.
     */
    public void setImageViewShow(int id) {
        mImageView.setImageResource(id);
    }


    public void setTextView(String tt) {
        mTextView.setText(tt);
    }
}
