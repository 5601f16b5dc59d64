/*
 * Screen that binds an email address to the account, verified by an SMS code sent to the phone
 * number saved in shared preferences. Its layout is inflated into the base shell's body area. Text
 * watchers on both fields enable the bind button only when both inputs are long enough. The code
 * and bind requests are tagged, so one callback can tell their replies apart and `onDestroy` can
 * cancel whichever is still pending.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.Config;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.BaseResponseBean;
import com.taltalor.robot.model.ResponseBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.TimeButton;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout father, btn_back;
    private EditText edit_account;
    private ImageView btn_delete;
    private EditText edit_code;
    private TextView tv_tip;
    private TimeButton btn_get_code;
    private Button btn_reset_passwd;
    private String phone_num;

    /**
     * These tags identify the two requests in the shared callback and let `onDestroy` cancel them.
     */
    private final String BINDEMAIL = "bind_email";
    private final String CODESENDED = "code_sended";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_bind_email, null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(contentView, params);

        setTitle(getString(R.string.bind_email));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both tags means callbacks from requests still in flight do not arrive after
        // the screen is gone; the countdown button is then told the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(BINDEMAIL);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);
        btn_get_code.onDestroy();
    }

    private void initView() {
        father = (LinearLayout) findViewById(R.id.father);
        father.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        edit_account = (EditText) findViewById(R.id.edit_account);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        edit_code = (EditText) findViewById(R.id.edit_code);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
        btn_reset_passwd = (Button) findViewById(R.id.btn_reset_passwd);
        btn_reset_passwd.setText(R.string.bind);
        btn_reset_passwd.setOnClickListener(this);
        btn_reset_passwd.setEnabled(false);
        LinearLayout ll_code = (LinearLayout) findViewById(R.id.ll_code);
        SharedPreferences sp = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // The phone number defaults to empty when none is saved, so `Utils.checkPhoneNum` fails
        // and a toast is shown instead of a request.
        phone_num = (sp.getString("phone_num", "") == null ? "" : sp
                .getString("phone_num", ""));

        edit_account.setEnabled(true);
        btn_reset_passwd.setVisibility(View.VISIBLE);
        ll_code.setVisibility(View.VISIBLE);
        tv_tip.setText(getResources().getString(R.string.ubind_email_tip));


        edit_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks both fields on every edit; the delete icon shows only while the
                // account field has text.
                checkInputState();
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });
        edit_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                leftToRight();
                break;
            case R.id.btn_delete:
                edit_account.setText("");
                break;
            case R.id.btn_get_code:
                // The countdown disables the button before the request is sent, which blocks
                // repeated taps from sending more codes, and enables it again when it ends.
                if (Utils.checkPhoneNum(phone_num)) {
                    btn_get_code.startCountdown();
                    getVeriCode(phone_num);
                } else {
                    Toaster.showShortToast(this,
                            R.string.phone_num_wrong);
                }
                break;
            case R.id.btn_reset_passwd: {
                // Both inputs are trimmed before sending, while `checkInputState` measures the
                // untrimmed text. The loading dialog shown here is closed by the callback on
                // error, on failure, or when the result prompt is tapped.
                String verify_code = edit_code.getText().toString().trim();
                String account = edit_account.getText().toString().trim();
                Utils.hideInput(BindEmailActivity.this);
                PopupWindowUtils.getInstance().showDialog(getString(R.string.binding), BindEmailActivity.this);
                // The account field's text is passed as the email argument, together with the
                // stored phone number and the typed code.
                bindEmail(phone_num, verify_code, account);

                break;
            }
            case R.id.father:
                hideKeyboard();
                break;
        }
    }

    @Override
    public void hideKeyboard() {
        try {
            View currentView = getCurrentFocus();
            if (currentView != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Same behaviour as the base version, overridden so the tap on the outer `father`
                // layout hides the keyboard.
                imm.hideSoftInputFromWindow(
                        currentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    private void bindEmail(String phone, String code, String email) {
        HttpUtils.bindEmail(phone, code, email, this, BINDEMAIL, okCallBack);
    }

    /**
     * Both requests go to this one callback, and the tag decides which branch runs. Errors and
     * null replies only dismiss the loading dialog and show no message.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                if (tag.toString().equals(BINDEMAIL)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // Return code `0000` means success; the result prompt then closes the screen.
                    // Any other code, or a reply that cannot be parsed, goes to `showMessage`.
                    if (responseBean != null && responseBean.getReturnCode().equals("0000")) {
                        showResult(getString(R.string.bind_succ), true);
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(CODESENDED)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // The code request's reply is always toasted, whether or not it succeeded.
                    showMessage(responseBean);
                }

            } else {
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    @Override
    protected void receivedMsg(String msg) {

    }

    private void getVeriCode(String phone_num) {
        HttpUtils.getVeriCodeNew(Config.SMSTEMPLATEID, "", phone_num, this, CODESENDED, okCallBack);
    }

    private void checkInputState() {

        boolean bl_account = true;
        boolean bl_testword = true;


        if (TextUtils.isEmpty(edit_account.getText().toString())) {
            bl_account = false;
        }
        // The bind button enables only when the account text has at least 11 characters and the
        // code has at least 4. Example: a 10-character account with a 4-digit code keeps it
        // disabled.
        if (edit_account.getText().length() < 11) {
            bl_account = false;
        }

        if (TextUtils.isEmpty(edit_code.getText().toString())) {
            bl_testword = false;
        }
        if (edit_code.getText().length() < 4) {
            bl_testword = false;
        }


        if ((bl_account == true) && (bl_testword == true)) {
            btn_reset_passwd.setEnabled(true);
        } else {
            btn_reset_passwd.setEnabled(false);
        }
    }

    /**
     * 显示返回结果页面
     *
     * @param info 结果信息描述
     */
    private void showResult(String info, final boolean skip) {
        // The runnable runs when the result prompt is dismissed. With `skip` true it also finishes
        // this screen with the left-to-right animation.
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    finish();
                    leftToRight();
                }
            }
        });
    }

    /**
     * 显示返回的状态信息
     */

    private void showMessage(Object object) {
        PopupWindowUtils.getInstance().dismissDialog();
        // The reply is cast to `BaseResponseBean`. A null reply shows a fixed failure text, `0000`
        // shows the server message, and any other code shows it as `[code]message`.
        BaseResponseBean responseBean = (BaseResponseBean) object;
        if (responseBean == null) {
            Toaster.showShortToast(BindEmailActivity.this,
                    "请求失败");
        } else if (responseBean.getReturnCode().equals("0000")) {
            Toaster.showShortToast(BindEmailActivity.this,
                    responseBean.getMessage());
        } else {
            Toaster.showShortToast(BindEmailActivity.this,
                    "[" + responseBean.getReturnCode() + "]" + responseBean.getMessage());
        }

    }
}
