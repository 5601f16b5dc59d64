/*
 * Shows a two-button dialog from a fixed layout whose container is sized to half the screen in
 * each direction. The constructors only store the context, the optional title and button texts,
 * the optional button backgrounds and the callback. The views are built in onCreate, so these
 * values must be set before the first show. Either button cancels the dialog and then reports the
 * press to the callback as left or right.
 */
package com.taltalor.robot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

/**
 * 説明:自定义Dialog
 */

public class CenterDialog extends Dialog {

    /**
     * Container looked up in initView and resized to half the screen there.
     */
    private LinearLayout mLinearLayout;
    private Context mContext;
    private TextView mTVMsg;
    private String mString;
    private String mRightBtnText;
    private String mLeftBtnText;
    private String mTitleText;
    private final String TAG = "CenterDialog";
    /**
     * 0 means no background was given, and initView then keeps the layout's own.
     */
    private int mBkBtnLeft = 0, mBkBtnRight = 0;
    /**
     * May be null; a press then only cancels the dialog.
     */
    private IButtonClickListerner mClickListenerInterface;

    /**
     * @param context
     * @param theme                 Dialog的主题
     * @param clickListenerInterface 按钮点击接口
     */
    public CenterDialog(Context context, int theme,
                        IButtonClickListerner clickListenerInterface) {
        super(context, theme);
        this.mContext = context;
        this.mClickListenerInterface = clickListenerInterface;
    }

    /**
     * @param context
     * @param theme                 Dialog的主题
     * @param titlle                标题字符串
     * @param leftBtnText           左按钮的字符串
     * @param rightBtnText          右按钮的字符串
     * @param leftBtnDrawableID     左按钮的背景图片id
     * @param rightBtnDrawableID    右按钮的背景图片id
     * @param clickListenerInterface 按钮点击接口
     */
    public CenterDialog(Context context, int theme, String titlle, String leftBtnText, String rightBtnText,
                        int leftBtnDrawableID, int rightBtnDrawableID, IButtonClickListerner clickListenerInterface) {
        super(context, theme);
        this.mContext = context;
        this.mTitleText = titlle;
        this.mLeftBtnText = leftBtnText;
        this.mRightBtnText = rightBtnText;
        this.mClickListenerInterface = clickListenerInterface;
        this.mBkBtnLeft = leftBtnDrawableID;
        this.mBkBtnRight = rightBtnDrawableID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.hz_dialog_wifi, null);
        setContentView(viewDialog);
        // findViewById searches the content set just above, so this must follow setContentView.
        mLinearLayout = (LinearLayout) findViewById(R.id.centerLin);
        ViewGroup.LayoutParams lp = mLinearLayout.getLayoutParams();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // Example: a 1280 by 800 pixel screen gives a 640 by 400 container; the int cast drops any
        // fraction.
        lp.width = (int) (d.widthPixels * 0.5); // 宽度设置为屏幕的0.5
        lp.height = (int) (d.heightPixels * 0.5); // 高度设置为屏幕的0.5
        mLinearLayout.setLayoutParams(lp);
        // Outside taps are ignored; a button or the back key still closes it.
        setCanceledOnTouchOutside(false);

        Button mBtnLeft=(Button) viewDialog.findViewById(R.id.btn_dialogleft);
        Button mBtnRight=(Button) viewDialog.findViewById(R.id.btn_dialogright);
        // Two separate listener objects; neither keeps state, and the clicked view's id decides
        // which callback runs.
        mBtnLeft.setOnClickListener(new ClickListener());
        mBtnRight.setOnClickListener(new ClickListener());
        // Texts and backgrounds given to the constructor replace the layout's own.
        if (mTitleText != null) {
            ((TextView) viewDialog.findViewById(R.id.tv_title)).setText(mTitleText);
        }
        if (mLeftBtnText != null) {
            mBtnLeft.setText(mLeftBtnText);
        }
        if (mRightBtnText != null) {
            mBtnRight.setText(mRightBtnText);
        }
        if (mBkBtnLeft != 0) {
            mBtnLeft.setBackgroundResource(mBkBtnLeft);
        }
        if (mBkBtnRight != 0) {
            mBtnRight.setBackgroundResource(mBkBtnRight);
        }
    }

    @Override
    public void show() {
        // Adds nothing to Dialog.show, whose first call runs onCreate and so builds the views.
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cancelling comes before the callback, so the callback runs with this dialog already
            // cancelled, whichever button was pressed.
            CenterDialog.this.cancel();
            int viewID = v.getId();
            switch (viewID) {
                case R.id.btn_dialogleft:
                	if(mClickListenerInterface != null){
                		mClickListenerInterface.doBtnLeft();
                	}
                    break;

                case R.id.btn_dialogright:
                	if(mClickListenerInterface != null){
                		mClickListenerInterface.doBtnRight();
                	}
                    break;
                default:
                    break;
            }
        }
    }
}
