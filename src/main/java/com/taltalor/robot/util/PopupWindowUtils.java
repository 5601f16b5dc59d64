/*
 * Shows one full-screen loading overlay at a time from a lazily created singleton. showDialog
 * inflates the layout, starts the spinner and keeps references to the loading and result views.
 * showResult then swaps the spinner for a message and schedules a callback two seconds later, and
 * dismissDialog hides the window. Each showDialog call overwrites the shared window and view
 * fields, so showResult acts on the most recent overlay.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalor.robot.R;

public class PopupWindowUtils {

    /**
     * Created on the first getInstance call; the method is synchronized so two threads calling it
     * first cannot build two instances.
     */
    private static PopupWindowUtils instance = null;

    private PopupWindow dialog;

    private LinearLayout layout_loading;

    private TextView text_loading, text_result;

    private PopupWindowUtils() {
    }

    public static synchronized PopupWindowUtils getInstance() {
        if (instance == null) {
            instance = new PopupWindowUtils();
        }
        return instance;
    }

    public void showDialog(String info, Context context) {
        // Any earlier overlay is dismissed first, so only one is on screen and the view fields
        // match the new window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        dialog = new PopupWindow(view);

        layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
        ImageView img_loading = (ImageView) view.findViewById(R.id.img_loading);
        text_loading = (TextView) view.findViewById(R.id.text_loading);
        text_result = (TextView) view.findViewById(R.id.text_result);

        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_360_anim);
        // 使用ImageView显示动画
        img_loading.startAnimation(rotateAnimation);
        text_loading.setText(info);

        // Returning true consumes every touch on the overlay, so taps never reach the views
        // beneath it while loading.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dialog.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(false);


        // ARGB value 0 is fully transparent, so the window shows only the inflated layout.
        ColorDrawable dw = new ColorDrawable(0x0000);
        dialog.setBackgroundDrawable(dw);

        // The context must be an Activity, because the window is anchored to its decor view; any
        // other context throws ClassCastException here.
        dialog.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void showResult(String info, Runnable runnable) {
        if (dialog != null) {
            // If showDialog was never called, the text change is skipped, but the runnable below
            // is still scheduled.
            layout_loading.setVisibility(View.GONE);
            text_result.setText(info);
            text_result.setVisibility(View.VISIBLE);

        }

        // The Handler uses the calling thread's looper, so this must run on a thread that has one;
        // the runnable fires after 2000 ms.
        new Handler().postDelayed(runnable, 2000);
    }

}
