/*
 * Lets the user invite another user into a chat group by phone number. A tap on the create button
 * checks the typed number and sends a user search tagged SEARCH_USER. okCallBack receives the
 * reply and passes the first match's account to addMembersToGroup. That method sends the Hyphenate
 * group invitation on a worker thread and posts the outcome back to the UI thread. A popup opened
 * in onBefore stays up through the search and the invitation, and is closed by showResult, by a
 * failure branch or by onError.
 */
package com.taltalor.robot.ui.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.ui.BaseActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private ImageView img_delete;
    private EditText edit_group;
    private String groupId;
    /**
     * One tag serves three uses: it labels the search request, lets onResponse recognise the
     * reply, and lets onDestroy cancel a search that is still pending.
     */
    private final String SEARCH_USER = "search_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the base layout's rl_body at full size. The back
        // button is then hidden and the right-hand slot becomes a cancel action.
        View contentView = getLayoutInflater().inflate(R.layout.activity_invite, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.invite_member));
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getString(R.string.cancel));
        // addMembersToGroup reads this id both to look up the group name and to send the
        // invitation.
        groupId = getIntent().getStringExtra("groupId");
        initView();
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(SEARCH_USER);
    }

    /**
     * 初始化view
     */
    private void initView() {
        edit_group = (EditText) findViewById(R.id.edit_group);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        // The field starts empty, so the clear icon starts hidden and disabled. The TextWatcher
        // and the icon's own click handler keep it in step with the text from then on.
        img_delete.setEnabled(false);
        img_delete.setVisibility(View.GONE);
        edit_group.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown and enabled only while the field holds at least one
                // character.
                if (s != null && !s.equals("") && s.length() > 0) {
                    img_delete.setEnabled(true);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setEnabled(false);
                    img_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.rl_right).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create: {
                // The trimmed input must be non-empty and must differ from the user's own number,
                // stored under "phone_num" in "karrobot_shared". Only then is the search sent. If
                // no number is stored, the default "" never equals a non-empty input, so the
                // search goes ahead.
                if (!edit_group.getText().toString().trim().equals("")) {
                    String phone_num = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("phone_num", "");
                    if (phone_num != null && phone_num.equals(edit_group.getText().toString().trim())) {
                        Toaster.showShortToast(this, "不能邀请自己");
                    } else {
                        HttpUtils.searchUser(this, SEARCH_USER, edit_group.getText().toString().trim(), okCallBack);
                    }
                } else {
                    Toaster.showShortToast(this, "手机号不能为空");
                }
                break;
            }
            case R.id.img_delete: {
                // Clearing the text also fires onTextChanged, which hides the icon. The two
                // explicit calls set the same state directly.
                edit_group.setText("");
                img_delete.setEnabled(false);
                img_delete.setVisibility(View.GONE);
                break;
            }
            case R.id.rl_right: {
                // The cancel slot behaves like the system back key.
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows info in a result popup. Its runnable closes the popup and, only when skip is true,
     * finishes the screen with the rightToLeft transition.
     */
    private void showResult(final String info, final boolean skip) {
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    finish();
                    rightToLeft();
                }
            }
        });
    }

    /**
     * 加人方法
     *
     * @param newmembers
     */
    private void addMembersToGroup(final String[] newmembers) {
        // The failure text is read before the worker thread starts. The SDK calls then run off the
        // main thread, and each outcome is posted back with runOnUiThread because popups and
        // toasts must be touched on the main thread.
        final String failMessage = getResources().getString(R.string.Add_group_members_fail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
                    UserInfo userInfo = UserInfoUtils.getUserInfo(InviteActivity.this);
                    String nickName;
                    // The invitation names the sender by nickname when one is set. Otherwise it
                    // uses the stored phone number in masked form.
                    if (userInfo != null && userInfo.getNickName() != null && !userInfo.getNickName().equals("")) {
                        nickName = userInfo.getNickName();
                    } else {
                        nickName = mixPhoneNum(preferences.getString("phone_num", ""));
                    }
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
                    String reason = nickName + "邀请你加入" + group.getGroupName();
                    EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, reason);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResult("邀请已发出", true);
                        }
                    });
                } catch (Exception e) {
                    // Any exception ends here, whether from the group lookup, from masking the
                    // number or from inviteUser. This branch closes the popup and shows the
                    // failure text with a fixed suffix.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopupWindowUtils.getInstance().dismissDialog();
                            Toaster.showShortToast(InviteActivity.this, failMessage + ":你不是群主");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 处理手机号显示方式
     *
     * @param phoneNum
     * @return
     */
    private String mixPhoneNum(String phoneNum) {
        // Keeps the first three and last three characters around five asterisks, e.g.
        // "12345678901" becomes "123*****901". An input shorter than three characters makes
        // substring throw; in addMembersToGroup that exception lands in the catch branch.
        return phoneNum.substring(0, 3) + "*****" + phoneNum.substring(phoneNum.length() - 3);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // The popup opened here stays up across the whole search-then-invite sequence.
            PopupWindowUtils.getInstance().showDialog("查找中...", InviteActivity.this);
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
            // Only the first returned user's account is invited. An unparsable reply or an empty
            // user list closes the popup and shows a lookup failure toast.
            if (tag.toString().equals(SEARCH_USER)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    addMembersToGroup(new String[]{userInfoBean.getUserInfo().get(0).getKarAccount()});
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(InviteActivity.this, "查找用户失败");
                }
            } else {
                PopupWindowUtils.getInstance().dismissDialog();
            }

        }
    };
}
