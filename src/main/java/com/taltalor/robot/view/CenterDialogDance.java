/*
 * Shows a dance menu dialog with a close icon and two ImageTextButton entries, in a window 0.6 of
 * the screen in both directions, moved 60 pixels along x and drawn at 0.90 alpha. initView sets
 * each entry's drawable and label, then maps the three controls onto the shared callback. The
 * close icon calls doBtnRight, the add_dance entry calls doBtnLeft, and the my_dance entry calls
 * doGetName. None of these handlers closes the dialog, so that is left to the callback. Settings
 * are applied in onCreate, so they take effect when show is first called.
 */
package com.taltalor.robot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

/**
 * 説明:自定义Dialog
 */

public class CenterDialogDance extends Dialog {

    private LinearLayout mLinearLayout;
    private TextView tis;
    private Context mContext;
    private String mRightBtnText;
    private String mLeftBtnText;
    private String mTitleText;

    private String  mString="";
    private final String TAG = "CenterDialogContent";
    private int mBkBtnLeft = 0, mBkBtnRight = 0;
    /**
     * Null when the four-argument constructor is used.
     */
    private IButtonClickListerner mClickListenerInterface;

    /**
     * @param context
     * @param theme                 Dialog的主题
     * @param clickListenerInterface 按钮点击接口
     */
    public CenterDialogDance(Context context, int theme,
                               IButtonClickListerner clickListenerInterface) {
        super(context, theme);
        this.mContext = context;
        this.mClickListenerInterface = clickListenerInterface;
    }

    public CenterDialogDance(Context context, int theme, String titlle, String leftBtnText) {
        super(context, theme);
        this.mContext = context;
        this.mTitleText = titlle;
        this.mLeftBtnText = leftBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_content_dance, null);
        setContentView(viewDialog);
        //获取dialog窗口的属性
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d =mContext.getResources().getDisplayMetrics();
        // Example: a 1280 by 800 pixel screen gives a 768 by 480 window.
        lp.width = (int) (d.widthPixels*0.6); // 宽度设置为屏幕的0.6
        lp.height = (int) (d.heightPixels*0.6); // 高度设置为屏幕的0.6
        // Same offset and alpha as CenterDialogContent; x counts pixels from where gravity places
        // the window.
        lp.x = 60;
        lp.alpha = 0.90f; // 设置透明度
        dialogWindow.setAttributes(lp);
        tis=(TextView) viewDialog.findViewById(R.id.tis);
        EditText  text=(EditText) viewDialog.findViewById(R.id.hz_content_value);

        ImageView imageView=(ImageView) viewDialog.findViewById(R.id.img_click);
        // These casts throw ClassCastException unless the layout uses ImageTextButton for
        // add_dance and my_dance.
        ImageTextButton image_add_dance=(ImageTextButton) viewDialog.findViewById(R.id.add_dance);
        ImageTextButton get_add_dance=(ImageTextButton) viewDialog.findViewById(R.id.my_dance);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon, the new dance button and the my dance button all call the
                // listener only when it is set.
                if (mClickListenerInterface != null) mClickListenerInterface.doBtnRight();
            }
        });
        // Each entry's drawable and label are set in code right before its listener is attached.
        image_add_dance.setImageViewShow(R.drawable.add_dance);
        image_add_dance.setTextView("新建舞蹈");
        image_add_dance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListenerInterface != null) mClickListenerInterface.doBtnLeft();
            }
        });

        get_add_dance.setImageViewShow(R.drawable.get_dance);
        get_add_dance.setTextView("我的舞蹈");
        get_add_dance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses doGetName with an empty string and 0. CenterDialogContent sends a typed
                // name through the same method, so a callback shared by both gets an empty name
                // from this entry.
                if (mClickListenerInterface != null) mClickListenerInterface.doGetName("", 0);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CenterDialogDance.this.cancel();
            int viewID = v.getId();
            switch (viewID) {
                case R.id.btn_finsh:
                    break;
                default:
                    break;
            }
        }
    }
}
