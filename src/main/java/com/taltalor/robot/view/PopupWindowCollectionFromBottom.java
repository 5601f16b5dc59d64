/*
 * Shows a full-screen popup anchored at the bottom for one favorite item, with the item's name as
 * the title, a play row, a collect row and a cancel button. Play builds an AudioContent from the
 * favorite's id and name, starts MusicActivity with it, and dismisses the popup. Collect hands the
 * click to the caller's listener. Cancel and any touch that no control handles dismiss the popup.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.AudioContent;
import com.taltalor.robot.model.FavoriteContent;
import com.taltalor.robot.ui.MusicActivity;

public class PopupWindowCollectionFromBottom extends PopupWindow {
    private Context mContext;

    private FavoriteContent favoriteContent;

    private View mMenuView;
    private LinearLayout ll_play;

    public RelativeLayout rl_popupwindow;

    public PopupWindowCollectionFromBottom(Context context, View.OnClickListener itemsOnClick, FavoriteContent favoriteContent) {
        this.mContext = context;
        this.favoriteContent = favoriteContent;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.dialog_collect_more, null);

        // Touches that no child view handles reach this listener; it dismisses the popup and
        // consumes the touch.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);

        ll_play = (LinearLayout) mMenuView.findViewById(R.id.ll_play);
        // The collect row uses the caller's listener, which does not dismiss the popup here.
        mMenuView.findViewById(R.id.ll_collect).setOnClickListener(itemsOnClick);

        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioContent audioContent = new AudioContent();
                // Only the id and the name come from the favorite; the artist is left empty.
                audioContent.setArtist("");
                audioContent.setFid(favoriteContent.getfID());
                audioContent.setN(favoriteContent.getName());

                Intent music_intent = new Intent(mContext, MusicActivity.class);
                // MusicActivity receives the content under the "AudioContent" extra key.
                music_intent.putExtra("AudioContent", audioContent);
                mContext.startActivity(music_intent);
                dismiss();
            }
        });

        TextView tv_title = mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(favoriteContent.getName());

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input, including back, while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);

    }

    public void showPopupView(View view) {
        // Shown at the bottom centre of the window that holds the given view, with no offset.
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
