/*
 * Asks for a name in a dialog with an edit field, a finish button and a close icon. initView sizes
 * the window to half the screen width and 0.6 of its height, shifts it 60 pixels along x and draws
 * it at 0.90 alpha, then wires the controls. Finish shows a toast when the field is empty and
 * otherwise passes the typed text and 0 to doGetName, while the close icon calls doBtnRight. No
 * handler here dismisses the dialog.
 */
package com.taltalor.robot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalor.robot.R;

/**
 * 説明:自定义Dialog
 */

public class CenterDialogContent extends Dialog {

    private LinearLayout mLinearLayout;
    private TextView tis;
    /**
     * The name input; the finish handler reads its text.
     */
    private EditText hz_content_value;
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
    public CenterDialogContent(Context context, int theme,
                               IButtonClickListerner clickListenerInterface) {
        super(context, theme);
        this.mContext = context;
        this.mClickListenerInterface = clickListenerInterface;
    }

    /**
     * Stores no callback, so with this constructor no press reaches one.
     */
    public CenterDialogContent(Context context, int theme, String titlle, String leftBtnText) {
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

        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_content, null);
        setContentView(viewDialog);
        //获取dialog窗口的属性
        Window dialogWindow = getWindow();
        // These are the window's own attributes, set after setContentView; example: a 1280 by 800
        // pixel screen gives a 640 by 480 window.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d =mContext.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels*0.5); // 宽度设置为屏幕的0.5
        lp.height = (int) (d.heightPixels*0.6); // 高度设置为屏幕的0.6
        // x is in pixels and counted from the position the window gravity gives.
        lp.x = 60;
        lp.alpha = 0.90f; // 设置透明度
        dialogWindow.setAttributes(lp);
        tis=(TextView) viewDialog.findViewById(R.id.tis);
        hz_content_value=(EditText) viewDialog.findViewById(R.id.hz_content_value);
        hz_content_value.addTextChangedListener(new TextWatcher() {
            // Keeps the CharSequence seen before the latest change; afterTextChanged checks its
            // length.
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 40 or more the toast shows on every further edit; the watcher only warns and
                // never cuts the text.
                if (temp.length() >= 40) {
                    Toast.makeText(mContext, "超出限制", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btn_finsh=(Button) viewDialog.findViewById(R.id.btn_finsh);
        ImageView imageView=(ImageView) viewDialog.findViewById(R.id.img_click);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in CenterDialog, the call is skipped when no listener was given.
                if (mClickListenerInterface != null) {
                    mClickListenerInterface.doBtnRight();
                }
            }
        });
        btn_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text has a nonzero length and so passes this check.
                if(hz_content_value.getText().toString().length()==0){
                    Toast.makeText(mContext,"名字不能为空！",Toast.LENGTH_SHORT).show();
                }else if (mClickListenerInterface != null){
                    // The dialog stays open here, so closing it once a name is taken is up to the
                    // callback.
                    mClickListenerInterface.doGetName(hz_content_value.getText().toString(), 0);
                }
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
            CenterDialogContent.this.cancel();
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
