/*
 * Runs a screen where a user either resets a forgotten password (type 0) or changes it (type 1)
 * with an SMS verification code. The user picks a country code from a drop-down list and enters an
 * account number. Tapping the get-code button validates the number and sends a check-account
 * request. A reply code of "0206" starts the countdown and requests the SMS code. The reset button
 * sends the reset request and is enabled only while account, code and password meet minimum
 * lengths. All three requests share one callback that branches on the request tag. The selected
 * zone_description goes into both the code and reset requests.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.Config;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ZoneDescriptionAdapter;
import com.taltalor.robot.model.BaseResponseBean;
import com.taltalor.robot.model.ResponseBean;
import com.taltalor.robot.model.ZoneDescriptionModel;
import com.taltalor.robot.util.EasemobHelper;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.TimeButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @ClassName: ResetPasswordActivity
 * @Description:密码重置
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    MediaPlayer player;

    private SurfaceHolder surfaceHolder;
    private static final String TAG = "ResetPasswordActivity";
    /**
     * These three tags label each HTTP request, so the shared okCallBack can tell which reply
     * arrived and onDestroy can cancel pending calls by tag.
     */
    private final String RESETPASSWORD = "reset_password";
    private final String CHECKACCOUNT = "check_account";
    private final String CODESENDED = "code_sended";

    private EditText edit_account;
    private EditText edit_code;
    private EditText edit_password;
    private Button btn_reset_passwd;
    private ImageView btn_delete;
    private ImageView btn_show_passwd;
    private LinearLayout btn_back;
    private FrameLayout father;

    private TimeButton btn_get_code;

    /* 国家区号 */
    private RelativeLayout rl_zone_description;
    private TextView tv_zone_description_name;
    private ListView list;
    private TextView tv_zone_description_num;
    private ImageView btn_down;

    /**
     * Read from the "type" intent extra in onCreate, defaulting to 0. Any other value skips both
     * the title and button-text branches and gets the editable-account behaviour of type 0.
     */
    private int type = 0; // 0:密码重置 1：密码修改

    /**
     * True while the country-code list is open. btn_down flips it, and choosing an item or tapping
     * the background sets it back to false.
     */
    private boolean zone_description_show = false;

    // 国家大区号
    private String zone_description = "86";

    /**
     * Filled by initZoneDescription with "86" first and "886" second. The item click handler
     * indexes this list directly by list position, so its order must match the adapter's.
     */
    private List<ZoneDescriptionModel> zoneDescriptionModelList = new ArrayList<ZoneDescriptionModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = getLayoutInflater().inflate(R.layout.activity_reset_passwd, null);
        // rl_body is looked up before anything here sets a content view, so the layout set during
        // super.onCreate must contain it or this cast and addView fail.
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, params);

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle(getString(R.string.reset_password));
        } else if (type == 1) {
            setTitle(getString(R.string.change_password));
        }

        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // Resets the zone and list state each time the screen is created. initZoneDescription
        // appends to a list that is new with each activity instance, so it ends up with two
        // entries.
        zone_description = "86";
        zone_description_show = false;

        initZoneDescription();

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under each of the three tags it could have been sent
        // with.
        OkHttpUtils.getInstance().cancelTag(RESETPASSWORD);
        OkHttpUtils.getInstance().cancelTag(CHECKACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);

        btn_get_code.onDestroy();
    }

    private void initZoneDescription() {
        ZoneDescriptionModel zoneDescriptionModel = new ZoneDescriptionModel();
        zoneDescriptionModel.setCode("86");
        zoneDescriptionModel.setName("中国大陆");
        zoneDescriptionModelList.add(zoneDescriptionModel);

        zoneDescriptionModel = new ZoneDescriptionModel();
        zoneDescriptionModel.setCode("886");
        zoneDescriptionModel.setName("中国台湾");
        zoneDescriptionModelList.add(zoneDescriptionModel);
    }

    private void initView() {
        father = (FrameLayout) findViewById(R.id.father);
        father.setOnClickListener(this);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        edit_account = (EditText) findViewById(R.id.edit_account);
        tv_zone_description_num = (TextView) findViewById(R.id.tv_zone_description_num);
        tv_zone_description_name = (TextView) findViewById(R.id.tv_zone_description_name);
        rl_zone_description = (RelativeLayout) findViewById(R.id.rl_zone_description);
        list = (ListView) findViewById(R.id.list);
        // The list starts hidden and is shown only by showZoneDescription(true).
        list.setVisibility(View.GONE);

        btn_down = (ImageView) findViewById(R.id.btn_down);
        btn_down.setOnClickListener(this);

        // This local shadows the field of the same name, but both come from the same view id, so
        // making it visible affects the view the field holds.
        RelativeLayout rl_zone_description = (RelativeLayout) findViewById(R.id.rl_zone_description);
        rl_zone_description.setVisibility(View.VISIBLE);

        View view_line_two = (View) findViewById(R.id.view_line_two);
        view_line_two.setVisibility(View.VISIBLE);

        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password = (EditText) findViewById(R.id.edit_password);

        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);

        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);

        btn_reset_passwd = (Button) findViewById(R.id.btn_reset_passwd);
        if (type == 0) {
            btn_reset_passwd.setText(R.string.reset);
        } else if (type == 1) {
            btn_reset_passwd.setText(R.string.change);
        }
        btn_reset_passwd.setOnClickListener(this);
        // The button starts disabled; only checkInputState enables it, once all three fields reach
        // their minimum lengths.
        btn_reset_passwd.setEnabled(false);

        if (type == 1) {
            // In change mode the account comes from the stored "phone_num" value, falling back to
            // "", and the field is locked. The get-code button is enabled at once.
            SharedPreferences preferences_settings = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
            String account = preferences_settings.getString("phone_num", "") == null ? ""
                    : preferences_settings.getString("phone_num", "");
            edit_account.setText(account);
            edit_account.setEnabled(false);

            btn_get_code.setEnabled(true);
        } else {
            edit_account.setText("");
            edit_account.setEnabled(true);

            btn_get_code.setEnabled(false);

            // In reset mode a number passed by the caller pre-fills the field. The text watchers
            // are attached only below, so this setText does not run checkInputState or show the
            // delete icon, which is why the get-code button is enabled by hand here.
            String phone_num = getIntent().getStringExtra("phone_num");
            if (!TextUtils.isEmpty(phone_num)) {
                edit_account.setText(phone_num);

                btn_get_code.setEnabled(true);
            }
        }

        edit_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();

                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }

                // The 7-character minimum matches the account rule in checkInputState and the
                // non-86 zone check in onClick. For example, "091234" (6 characters) keeps the
                // get-code button disabled.
                if (s.length() >= 7) {
                    btn_get_code.setEnabled(true);
                } else {
                    btn_get_code.setEnabled(false);
                }
            }
        });

        edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();

                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });

        // Drops any inserted text that isCN flags, by returning an empty replacement. A paste that
        // contains one such character is rejected whole. Typing "a" passes; typing "密" is
        // discarded.
        edit_password.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                        if (isCN(src.toString())) {
                            // Keeps the caret where the rejected insertion would have gone.
                            edit_password.setSelection(dstart);
                            return "";
                        }
                        return src;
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

    /**
     * Compares the UTF-8 byte count with the char count, so any character at or above U+0080 makes
     * it true, not only Chinese ones. For example, "abc" gives 3 bytes for 3 chars (false), while
     * "a密" gives 4 bytes for 2 chars (true). Java always supports UTF-8, so the catch leaves flag
     * false.
     */
    private boolean isCN(String data) {
        String content = data.toString();
        boolean flag = false;
        byte[] bytes;
        try {
            bytes = content.getBytes("UTF-8");
            if (bytes.length != content.length()) {
                flag = true;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.father:
                hideKeyboard();

                showZoneDescription(false);
                zone_description_show = false;
                break;
            case R.id.btn_reset_passwd:
                // Code and account are trimmed but the password is not, so the check below can see
                // leading or trailing whitespace.
                String code = edit_code.getText().toString().trim();
                String account = edit_account.getText().toString().trim();
                String password = edit_password.getText().toString();

                // The account is stored under "account" before the request is sent, whatever its
                // outcome.
                SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("account", account);
                Log.e("tyz123456", " resetPass set account = " + account);

                Utils.hideInput(ResetPasswordActivity.this);

                // Equal raw and trimmed lengths mean no leading or trailing whitespace, and a
                // nonzero trimmed length rules out an all-blank password. For example, " ab" has
                // length 3 against trimmed length 2, so it goes to the toast branch.
                if (password.length() == password.trim().length() && password.trim().length() != 0) {
                    if (type == 0) {
                        // This progress dialog is dismissed later by onError, showMessage or the
                        // result popup's runnable.
                        PopupWindowUtils.getInstance().showDialog(getString(R.string.reseting), ResetPasswordActivity.this);
                    } else if (type == 1) {
                        PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), ResetPasswordActivity.this);
                    }

                    resetPassword(account, code, password);
                } else {
                    Toaster.showShortToast(ResetPasswordActivity.this, "密码中不可出现空格，请重新填写");
                }
                break;
            case R.id.btn_show_passwd:
                // An identity comparison works here because both transformation methods are shared
                // instances from getInstance. After either switch, the caret is moved to the end
                // of the text.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {// 当前为明文，切换为隐藏密码
                    btn_show_passwd.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {// 否则显示密码
                    btn_show_passwd.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                leftToRight();
                break;
            case R.id.btn_delete:
                edit_account.setText("");
                break;
            case R.id.btn_get_code:
                // Numbers in zone 86 must pass Utils.checkPhoneNum. Other zones need only 7 or
                // more characters; for example, zone 886 with "0912345" is accepted. Disabling the
                // button blocks repeat taps until the check-account reply or error re-enables it.
                if (!TextUtils.isEmpty(edit_account.getText().toString())) {
                    String accountNum = edit_account.getText().toString().trim();
                    // 验证手机号
                    boolean phone_num_bool = Utils.checkPhoneNum(accountNum);
                    if (phone_num_bool || (!zone_description.equals("86") && accountNum.length() >= 7)) {
                        btn_get_code.setEnabled(false);

                        checkAccount(accountNum);
                    } else {
                        Toaster.showShortToast(ResetPasswordActivity.this, R.string.phone_num_wrong);
                    }
                } else {
                    Toaster.showShortToast(ResetPasswordActivity.this, R.string.phone_num_empty);
                }
                break;
            case R.id.btn_down:
                // Opens or closes the list according to the current flag, then flips the flag so
                // the next tap does the opposite.
                if (zone_description_show) {
                    showZoneDescription(false);
                } else {
                    showZoneDescription(true);
                }
                zone_description_show = !zone_description_show;
                break;
            default:
                break;
        }

    }

    private void showZoneDescription(boolean show) {
        if (show) {
            btn_down.setImageResource(R.drawable.pfeil_up);
            rl_zone_description.setBackgroundColor(Color.parseColor("#E7ECF2"));
            list.setVisibility(View.VISIBLE);

            // A new adapter and click listener are installed each time the list opens.
            list.setAdapter(new ZoneDescriptionAdapter(this, zoneDescriptionModelList));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen code is used by later code and reset requests and is shown with a
                    // prefix, for example "+ 886".
                    zone_description = zoneDescriptionModelList.get(position).getCode();
                    tv_zone_description_num.setText("+ " + zone_description);
                    tv_zone_description_name.setText(zoneDescriptionModelList.get(position).getName());

                    showZoneDescription(false);
                    zone_description_show = false;
                }
            });
        } else {
            btn_down.setImageResource(R.drawable.pfeil);
            rl_zone_description.setBackgroundColor(Color.TRANSPARENT);
            list.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            // Hides the keyboard only when some view has focus; any exception is printed and
            // ignored.
            if (view != null) {
                ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receivedMsg(String str) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    private void resetPassword(String mobilePhone, String verificationCode, String password) {
        // Sends the template id, the selected zone and the form values. The reply reaches
        // okCallBack under the RESETPASSWORD tag.
        HttpUtils.resetPasswordNew(Config.SMSTEMPLATEID, zone_description, mobilePhone, verificationCode, password, this, RESETPASSWORD, okCallBack);
    }

    /**
     * 获取验证码
     */
    private void getVeriCode(String phoneNumber) {
        // Called only from the check-account reply, after its return code is "0206".
        HttpUtils.getVeriCodeNew(Config.SMSTEMPLATEID, zone_description, phoneNumber, this, CODESENDED, okCallBack);
    }

    private void checkAccount(String account) {
        // Unlike the other two requests, this one carries no zone, only the trimmed account.
        HttpUtils.checkAccount(account, this, CHECKACCOUNT, okCallBack);
    }

    /**
     * Enables the reset button only when the account has at least 7 characters, the password at
     * least 6 and the code at least 4. For example, with lengths 7, 5 and 4 the button stays
     * disabled. Each watcher calls this after every edit.
     */
    private void checkInputState() {
        boolean bValid = true;

        if (TextUtils.isEmpty(edit_account.getText().toString()) || edit_account.getText().length() < 7) {
            bValid = false;
        }
        if (TextUtils.isEmpty(edit_password.getText().toString()) || edit_password.getText().length() < 6) {
            bValid = false;
        }

        if (TextUtils.isEmpty(edit_code.getText().toString()) || edit_code.getText().length() < 4) {
            bValid = false;
        }

        if (bValid) {
            btn_reset_passwd.setEnabled(true);
        } else {
            btn_reset_passwd.setEnabled(false);
        }
    }

    /**
     * Shared by all three requests. The tag passed with each request decides which branch handles
     * the reply.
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
            // After a failed check-account request, the get-code button is re-enabled so the user
            // can retry. The progress dialog is dismissed for any failed request.
            if (tag.toString().equals(CHECKACCOUNT)) {
                btn_get_code.setEnabled(true);
            }

            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            Log.i("TAG", "onResponse:TAG" + tag.toString() + "-----response:" + response);
            if (response != null) {
                // A reset succeeds only with return code "uc_0000". Any other code toasts the
                // server's message, and an unparsable reply toasts the fixed failure text.
                if (tag.toString().equals(RESETPASSWORD)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean != null) {
                        if (bean.getReturnCode().equals("uc_0000")) {
                            if (type == 0) {
                                showResult(getString(R.string.reset_passwd_succ), true);
                            } else if (type == 1) {
                                showResult(getString(R.string.change_passwd_succ), true);
                            }
                        } else {
                            showMessage(bean);
                        }
                    } else {
                        // bean is null here, so showMessage shows the generic failure toast.
                        showMessage(bean);
                    }
                } else if (tag.toString().equals(CHECKACCOUNT)) {
                    // Re-enabled as soon as any check-account reply arrives, before the return
                    // code is examined.
                    btn_get_code.setEnabled(true);


                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean != null) {
                        // Only "0206" leads to starting the countdown and requesting a code for
                        // the account currently in the field. Any other code shows the server's
                        // message and sends nothing.
                        if (bean.getReturnCode().equals("0206")) {
                            // 倒计时
                            btn_get_code.startCountdown();

                            // 获取验证码
                            getVeriCode(edit_account.getText().toString().trim());
                        } else {
                            showMessage(bean);
                        }
                    } else {
                        showMessage(bean);
                    }
                } else if (tag.toString().equals(CODESENDED)) {
                    // Whatever the return code, the code-sent reply dismisses the dialog and
                    // toasts the server's message, or the generic failure text if parsing fails.
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    showMessage(bean);
                }
            } else {
                // A null response is handled like an error: the get-code button is restored after
                // a check-account request, and the dialog is dismissed.
                if (tag.toString().equals(CHECKACCOUNT)) {
                    btn_get_code.setEnabled(true);
                }
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * The runnable passed to the popup dismisses the dialog. When isBack is true, as in both
     * calls, it also calls EasemobHelper logout, returns result code 1001 to the caller and
     * finishes the screen with the left-to-right transition.
     */
    private void showResult(String str, final boolean isBack) {
        PopupWindowUtils.getInstance().showResult(str, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();

                if (isBack) {
                    EasemobHelper.getInstance().logout(ResetPasswordActivity.this, true);
                    ResetPasswordActivity.this.setResult(1001);
                    ResetPasswordActivity.this.finish();
                    ResetPasswordActivity.this.leftToRight();
                }
            }
        });
    }

    /**
     * Always dismisses the progress dialog first. A null argument gives the fixed failure toast;
     * otherwise the bean's own message is shown. The cast requires the argument to be a
     * BaseResponseBean or null.
     */
    private void showMessage(Object object) {
        PopupWindowUtils.getInstance().dismissDialog();
        BaseResponseBean bean = (BaseResponseBean) object;
        if (null == bean) {
            Toaster.showShortToast(ResetPasswordActivity.this, "请求失败");
        } else {
            Toaster.showShortToast(ResetPasswordActivity.this, bean.getMessage());
        }
    }
}
