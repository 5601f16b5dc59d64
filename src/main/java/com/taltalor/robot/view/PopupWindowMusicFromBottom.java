/*
 * Builds a full-screen bottom popup of actions for one audio item. Its title comes from the item,
 * the play area opens MusicActivity with the item and closes the popup, and cancel or a touch
 * reaching the root also closes it. Construct it with a non-null AudioContent, since its title is
 * read at once, then call showPopupView to display it.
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
import com.taltalor.robot.ui.MusicActivity;

public class PopupWindowMusicFromBottom extends PopupWindow {
    private LinearLayout ll_play;
    private View mMenuView;
    private Context mContext;
    public RelativeLayout rl_popupwindow;
    private AudioContent audioContent;

    public PopupWindowMusicFromBottom(final Context context, View.OnClickListener itemsOnClick, final AudioContent audioContent) {
        super();
        mContext = context;
        this.audioContent = audioContent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_music_more, null);
        //触摸dialog之外的地方关闭dialog
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        ll_play = (LinearLayout) mMenuView.findViewById(R.id.ll_play);
        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        //点击取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //点击播放
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item travels under the extra key "AudioContent", so the receiving side must
                // read that same key. The item must also be Serializable or Parcelable for this
                // putExtra call to accept it.
                Intent music_intent = new Intent(context, MusicActivity.class);
                music_intent.putExtra("AudioContent", audioContent);
                context.startActivity(music_intent);
                // The popup is dismissed after startActivity, so it closes once the launch has
                // been requested.
                dismiss();
            }
        });
        //设置子标题为音频歌名
        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(audioContent.getN());


        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    /**
     * Anchors the popup in the window of the given view, at the bottom, centred horizontally with
     * zero offset. The view only supplies that window, so it must already be attached to one.
     */
    public void showPopupView(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
