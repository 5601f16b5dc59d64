/*
 * Shows centered toasts with the custom tips layout, hiding its loading parts so only the result
 * text is visible. The long string variant builds a fresh toast on every call. The short variants
 * share one static Toast: they create it on first use and afterwards only replace its text, so
 * rapid calls reuse the same toast instead of stacking new ones. cancelToast cancels that shared
 * toast. The try/catch blocks swallow failures such as a non-Activity context, so nothing is shown
 * and no exception reaches the caller.
 */
package com.taltalor.robot.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalor.robot.R;

public class Toaster {
    /**
     * Used only by the short-toast methods and cancelToast; the long string variant declares a
     * local of the same name and never touches this field.
     */
    private static Toast toast = null;

    @SuppressLint("InflateParams")
    public static void showLongToast(Context context, String string) {
        try {
            // Casting to Activity throws for other contexts, and the empty catch below turns that
            // into showing nothing.
            View layout = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.toast_tips, null);

            LinearLayout layout_loading = (LinearLayout) layout
                    .findViewById(R.id.layout_loading);
            // The layout is shared with the loading overlay, so its spinner, image and loading
            // text are hidden here.
            layout_loading.setVisibility(View.GONE);

            ImageView img_loading = (ImageView) layout
                    .findViewById(R.id.img_loading);
            img_loading.setVisibility(View.GONE);

            TextView text_loading = (TextView) layout
                    .findViewById(R.id.text_loading);
            text_loading.setVisibility(View.GONE);

            TextView text_result = (TextView) layout
                    .findViewById(R.id.text_result);
            text_result.setVisibility(View.VISIBLE);
            text_result.setText(string);

            Toast toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
        }
    }

    @SuppressLint("InflateParams")
    public static void showLongToast(Context context, int id) {
        // Uses the platform's default toast instead of the custom layout and has no try/catch, so
        // an unknown resource id throws Resources.NotFoundException to the caller.
        Toast.makeText(context, context.getResources().getString(id),
                Toast.LENGTH_LONG).show();
    }

    @SuppressLint("InflateParams")
    public static void showShortToast(Context context, String string) {
        try {
            // The first call builds and caches the toast. Later calls only change the text on the
            // cached view, so gravity and duration stay as set in this branch.
            if (toast == null) {
                View layout = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.toast_tips, null);

                LinearLayout layout_loading = (LinearLayout) layout
                        .findViewById(R.id.layout_loading);
                layout_loading.setVisibility(View.GONE);

                ImageView img_loading = (ImageView) layout
                        .findViewById(R.id.img_loading);
                img_loading.setVisibility(View.GONE);

                TextView text_loading = (TextView) layout
                        .findViewById(R.id.text_loading);
                text_loading.setVisibility(View.GONE);

                TextView text_result = (TextView) layout
                        .findViewById(R.id.text_result);
                text_result.setVisibility(View.VISIBLE);
                text_result.setText(string);

                toast = new Toast(context.getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
            } else {
                // Depends on getView returning the custom layout attached when the toast was first
                // built.
                View layout = toast.getView();
                TextView text_result = (TextView) layout
                        .findViewById(R.id.text_result);
                text_result.setVisibility(View.VISIBLE);
                text_result.setText(string);
            }
            toast.show();

        } catch (Exception e) {
        }

    }

    @SuppressLint("InflateParams")
    public static void showShortToast(Context context, int id) {
        try {
            if (toast == null) {
                View layout = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.toast_tips, null);

                LinearLayout layout_loading = (LinearLayout) layout
                        .findViewById(R.id.layout_loading);
                layout_loading.setVisibility(View.GONE);

                ImageView img_loading = (ImageView) layout
                        .findViewById(R.id.img_loading);
                img_loading.setVisibility(View.GONE);

                TextView text_loading = (TextView) layout
                        .findViewById(R.id.text_loading);
                text_loading.setVisibility(View.GONE);

                TextView text_result = (TextView) layout
                        .findViewById(R.id.text_result);
                text_result.setVisibility(View.VISIBLE);
                // The resource id is resolved with the caller's context on every call, in both
                // branches.
                text_result.setText(context.getResources().getString(id));

                toast = new Toast(context.getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);

            } else {
                View layout = toast.getView();
                TextView text_result = (TextView) layout
                        .findViewById(R.id.text_result);
                text_result.setVisibility(View.VISIBLE);
                text_result.setText(context.getResources().getString(id));
            }
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels only the shared short toast, and only if one was ever created; long toasts are not
     * tracked.
     */
    public static void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
        }
    }
}
