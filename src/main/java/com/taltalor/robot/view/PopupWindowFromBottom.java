/*
 * Builds a full-screen bottom popup from one inflated layout. It has two public text views the
 * caller can fill, an OK label that closes it, and a root view that closes it when a touch reaches
 * the root. The window is sized to fill the parent, made focusable and given the bottom-bar
 * animation style. The constructor only configures it, so the caller must still show it.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class PopupWindowFromBottom extends PopupWindow
{
    /**
     * Public so the caller can set their text or replace their click listeners after construction.
     */
    public TextView textView1,textView2;
    public TextView tvOk;
    public RelativeLayout rl_popupwindow;
    private View mMenuView;
    private Context mContext;
    private View line;

    public PopupWindowFromBottom(final Context context, View.OnClickListener itemsOnClick)
    {
        super();
        mContext = context;
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_window_from_bottom, null);
        //触摸dialog之外的地方关闭dialog
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // This runs only for touches that no child view consumed. Returning true claims the
            // gesture after dismissing, so the touch goes no further.
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        textView1 = (TextView) mMenuView.findViewById(R.id.text1);
        textView2 = (TextView) mMenuView.findViewById(R.id.text2);
        line = mMenuView.findViewById(R.id.line);
        textView1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
        textView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });

        // Tapping OK just closes the window; nothing is reported back from this class.
        tvOk =(TextView) mMenuView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });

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
}
