/*
 * The login runs as a chain of asynchronous requests that all share one callback. Each reply,
 * recognised by its tag, starts the next request, in the order timestamp, login, access token, kar
 * account, user profile, chat sign-in. Results of the middle steps wait in fields until saveLogin
 * writes them together. The progress dialog opens with the first request and closes in openHome,
 * showMessage, or onError for the login, token and kar steps.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.model.BaseResponseBean;
import com.taltalor.robot.model.KarAccountBean;
import com.taltalor.robot.model.ResponseBean;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The launcher. Logs in with account and password: the server time (it signs the requests), the
 * login (a flush token), an access token, then the karAccount. Only then are the login keys
 * written to karrobot_shared, the user's profile is cached (screens read it), the chat is signed in as the karAccount and HomeActivity opens.
 * With extra show_user_name the last account is filled in.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request tags. Both callback methods compare tag.toString() with these to learn which step
     * answered, so each must be distinct.
     */
    private final String GETTIMESTAMP = "get_timestamp";
    private final String LOGIN = "login";
    private final String GETTOKEN = "get_token";
    private final String GETKAR = "get_kar";
    private final String GETUSERINFO = "get_user_info";

    private EditText edit_account;
    private EditText edit_password;

    /**
     * Set on every login tap and read by the later steps. The password is also used for the chat
     * sign-in.
     */
    private String account;
    private String password;
    /**
     * Filled one step at a time by the callback and persisted only in saveLogin, after the kar
     * account is known.
     */
    private String flushToken;
    /**
     * The expiry exactly as the login reply gave it, stored as flushToken_timestamp.
     */
    private long flushTokenTimeStamp;
    private String accessToken;
    private String karAccount;

    /**
     * The login reply: returnCode "0000" carries the flush token and its expiry in ms.
     */
    private static class LoginBean extends BaseResponseBean {
        /**
         * No setters, so only parsing fills these. The outer class reads the private fields
         * directly.
         */
        private Result result;

        private static class Result {
            private String flushToken;
            private long expireTime;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then added to rl_body. rl_body is looked up on the
        // activity, so it must come from the layout already in place after super.onCreate.
        View contentView = getLayoutInflater().inflate(R.layout.activity_login, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.login));
        // Hidden because this screen has no back target and no right-hand action.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_password = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        // The account field is filled only with this extra, from the phone_num that saveLogin
        // stored. Otherwise it starts empty.
        if (getIntent().getBooleanExtra("show_user_name", false)) {
            edit_account.setText(getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("phone_num", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The account is trimmed but the password is not, so leading or trailing spaces
                // count as part of the password.
                account = edit_account.getText().toString().trim();
                password = edit_password.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    Toaster.showShortToast(this, R.string.phone_num_empty);
                } else if (TextUtils.isEmpty(password)) {
                    Toaster.showShortToast(this, R.string.password_empty);
                } else {
                    Utils.hideInput(this);
                    // Stays up through all the steps. Each path that ends the chain dismisses it,
                    // and a later tap shows it again.
                    PopupWindowUtils.getInstance().showDialog(getString(R.string.logining), this);
                    // The first step. The server time is fetched before any credentials are sent.
                    HttpUtils.getServerTimestamp(this, GETTIMESTAMP, okCallBack);
                }
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("type", 0);
                // Passes the typed account so the reset screen starts with it, together with type
                // 0.
                intent.putExtra("phone_num", edit_account.getText().toString().trim());
                startActivity(intent);
                rightToLeft();
                break;
        }
    }

    /**
     * A single callback for every request, dispatching on tag. A new step needs a tag and a branch
     * in onResponse, and in onError too if it must not just close the dialog.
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
            // Without the server time the login goes on with the last known difference.
            if (tag.toString().equals(GETTIMESTAMP)) {
                HttpUtils.login(LoginActivity.this, LOGIN, account, password, okCallBack);
            } else if (tag.toString().equals(GETUSERINFO)) {
                // A failed profile fetch still goes on to the chat, because the login keys were
                // already committed.
                chatLogin();
            } else {
                // Failures of the login, token and kar steps end here. Only the dialog closes,
                // with no toast.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GETTIMESTAMP)) {
                try {
                    // Read as seconds. The stored difference is local seconds minus server
                    // seconds, so local 1000 and server 990 give 10.
                    long serverTime = Long.parseLong(response.toString().trim());
                    SharedPreferencesHelper.setTimeDifference(LoginActivity.this, System.currentTimeMillis() / 1000 - serverTime);
                } catch (NumberFormatException e) {
                    Log.e("LoginActivity", "server time: " + response);
                }
                HttpUtils.login(LoginActivity.this, LOGIN, account, password, okCallBack);
            } else if (tag.toString().equals(LOGIN)) {
                LoginBean bean = JsonParseUtil.json2Object(response.toString(), LoginBean.class);
                // Requires a parsed reply, the success code and a result. Anything else goes to
                // showMessage, which shows the server's message or the generic one.
                if (bean != null && "0000".equals(bean.getReturnCode()) && bean.result != null) {
                    flushToken = bean.result.flushToken;
                    flushTokenTimeStamp = bean.result.expireTime;
                    // The access token is requested with the new flush token.
                    HttpUtils.getAccessToken(flushToken, LoginActivity.this, GETTOKEN, okCallBack);
                } else {
                    showMessage(bean);
                }
            } else if (tag.toString().equals(GETTOKEN)) {
                ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (bean != null && "0000".equals(bean.getReturnCode()) && bean.getResult() != null) {
                    accessToken = bean.getResult().getAccessToken();
                    // The kar lookup needs both the access token and the typed account.
                    HttpUtils.getKar(accessToken, account, LoginActivity.this, GETKAR, okCallBack);
                } else {
                    showMessage(bean);
                }
            } else if (tag.toString().equals(GETKAR)) {
                KarAccountBean karAccountBean = JsonParseUtil.json2Object(response.toString(), KarAccountBean.class);
                // err must be exactly 0. A nonzero err or an unparsable reply passes null to
                // showMessage, which shows the generic failure.
                if (karAccountBean != null && karAccountBean.getErr() == 0) {
                    saveLogin(String.valueOf(karAccountBean.getAccount()));
                } else {
                    showMessage(null);
                }
            } else if (tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // Only the first profile is cached. A missing, empty or unparsed list skips the
                // caching but still moves on to the chat.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    UserInfoUtils.setUserInfo(LoginActivity.this, userInfoBean.getUserInfo().get(0));
                }
                chatLogin();
            }
        }
    };

    /**
     * Writes the login keys in one commit, then caches the user's profile.
     */
    private void saveLogin(String karAccount) {
        // Kept for chatLogin, which signs in with it after the profile step.
        this.karAccount = karAccount;
        // The same karrobot_shared file that onCreate and InviteMessgeDao use. All five keys go in
        // a single commit, so either all of them are written or none.
        SharedPreferences.Editor edit = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit();
        edit.putString("flushToken", flushToken);
        edit.putLong("flushToken_timestamp", flushTokenTimeStamp);
        edit.putString("tk", accessToken);
        edit.putString("passport", karAccount);
        edit.putString("phone_num", account);
        // commit is synchronous, so the keys are on disk before the profile request starts.
        edit.commit();
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }

    /**
     * Signs in to the chat as the karAccount; HomeActivity opens whether or not that succeeds.
     */
    private void chatLogin() {
        // Signs in with karAccount as the user and the typed password. The result may arrive off
        // the UI thread, which is why openHome posts its work.
        EMClient.getInstance().login(karAccount, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                openHome();
            }

            @Override
            public void onError(int code, String error) {
                // A failure is only logged. The user still reaches HomeActivity, just without the
                // chat signed in.
                Log.e("LoginActivity", "chat login: " + code + " " + error);
                openHome();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void openHome() {
        // Dismissing the dialog and starting an activity must happen on the UI thread, and the
        // chat callbacks need not arrive on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                // Finishing removes the login screen from the back stack, so Back from home does
                // not return here.
                finish();
                rightToLeft();
            }
        });
    }

    /**
     * Closes the dialog and shows the server's message, or a generic failure for a reply that did
     * not parse.
     */
    private void showMessage(BaseResponseBean bean) {
        PopupWindowUtils.getInstance().dismissDialog();
        // An empty message also falls back to the generic string, not just a null bean.
        if (bean == null || TextUtils.isEmpty(bean.getMessage())) {
            Toaster.showShortToast(this, R.string.request_error);
        } else {
            Toaster.showShortToast(this, bean.getMessage());
        }
    }

    /**
     * Does nothing: any message that BaseActivity passes here is ignored on this screen.
     */
    @Override
    protected void receivedMsg(String msg) {

    }
}
