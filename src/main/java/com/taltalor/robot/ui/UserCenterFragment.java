/*
 * Shows the signed-in user's profile page and its account actions. On each resume it renders the
 * cached user record, or, when there is no cache or the cached record has no kar account, requests
 * the record from the server with the GETUSERINFO tag; the callback caches the first returned
 * record and then renders it. Clicks on the header icon and the rows open other screens, and
 * logging out is confirmed in a full-screen popup. Logout also runs when the password screen
 * returns result 1001. The host activity stored in onAttach is used for intents, preferences,
 * toasts and dialogs throughout.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.CircleImageView;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * UserCenterFragment 个人中心页面
 */

public class UserCenterFragment extends BaseFragment {
    /**
     * Log tag, used only when logout runs.
     */
    private static final String TAG = "UserCenterFragment";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView and onResume, so
     * every later method can use it as the Context.
     */
    protected Activity mActivity;
    private ImageView img_left;
    private TextView text_title;
    private ImageView img_right;

    private TextView text_user_nickname;
    private TextView text_user_phonenum;
    private CircleImageView img_user_avatar;

    private RelativeLayout rl_change_password;
    private RelativeLayout rl_about_me;

    private Button btn_log_out;
    private ImageView iv_sex;
    private ImageView iv_constellation;
    /**
     * These views keep their layout defaults until updateView finds a matching gender or a
     * three-part birthday.
     */
    private TextView tv_sex, tv_constellation, tv_birthday, tv_birthday_value;

    /**
     * 获取用户信息接口
     */
    private final String GETUSERINFO = "get_user_info";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // The view fields must be bound here, before onResume, because updateView writes into
        // them.
        initLayout(view);
        return view;
    }

    /**
     * Looks up every view the fragment updates and sets up the header with a hidden left icon, the
     * title and a mail icon on the right. It registers this fragment as the click listener for
     * each clickable row and button, so all clicks end up in onClick; the bind-email and user-info
     * rows are not kept in fields.
     */
    private void initLayout(View view) {
        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_left.setVisibility(View.GONE);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(getString(R.string.user_center));
        img_right = (ImageView) view.findViewById(R.id.img_right);
        img_right.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail));
        img_right.setOnClickListener(this);
        img_right.setVisibility(View.VISIBLE);

        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        iv_constellation = (ImageView) view.findViewById(R.id.iv_constellation);
        tv_birthday_value = (TextView) view.findViewById(R.id.tv_birthday_value);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);

        img_user_avatar = (CircleImageView) view.findViewById(R.id.img_user_avatar);
        // Draws a gray ring 2 wide around the round avatar.
        img_user_avatar.setBorderWidth(2);
        img_user_avatar.setBorderColor(Color.parseColor("#696969"));
        text_user_nickname = (TextView) view.findViewById(R.id.text_user_nickname);
        text_user_phonenum = (TextView) view.findViewById(R.id.text_user_phonenum);

        rl_change_password = (RelativeLayout) view.findViewById(R.id.rl_change_password);
        rl_change_password.setOnClickListener(this);
        view.findViewById(R.id.rl_bind_email).setOnClickListener(this);
        btn_log_out = (Button) view.findViewById(R.id.btn_log_out);
        btn_log_out.setOnClickListener(this);
        rl_about_me = (RelativeLayout) view.findViewById(R.id.rl_about_me);
        rl_about_me.setOnClickListener(this);
        
        view.findViewById(R.id.rl_user_info).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing cache, or a cached record whose kar account is null, counts as no data;
        // updateView then runs later, from the network callback.
        UserInfo userInfo = UserInfoUtils.getUserInfo(mActivity);
        if(userInfo == null ||  userInfo.getKarAccount() == null) {
            getUserInfo();
        } else {
            updateView(UserInfoUtils.getUserInfo(mActivity));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged GETUSERINFO, the tag getUserInfo sends, when the fragment goes
        // away.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Dispatches on the clicked view's id. Log-out only opens the confirmation popup, and every
     * other branch starts another activity followed by the same left-push transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_log_out: // 退出登录
                showLogoutDialog();
                break;
            case R.id.img_right: // 系统消息
                Intent intentMyDevice = new Intent(mActivity, SystemMessageActivity.class);
                startActivity(intentMyDevice);
                // overridePendingTransition applies to the activity start that has just been
                // requested, so it must come after startActivity.
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_change_password: // 修改密码
                Intent change_password_intent = new Intent(mActivity, ResetPasswordActivity.class);
                // The type extra with value 1 is read by ResetPasswordActivity.
                change_password_intent.putExtra("type", 1);
                // Request code 1000 is what onActivityResult checks before it logs out.
                startActivityForResult(change_password_intent, 1000);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_about_me: // 关于我
                Intent about_intent = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(about_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_bind_email: // 绑定邮箱
                Intent bind_email_intent = new Intent(mActivity, BindEmailActivity.class);
                startActivity(bind_email_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_user_info: // 个人信息
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * 查询用户信息
     */
    private void getUserInfo() {
        // The tag lets onResponse recognise this reply and lets onDestroy cancel it.
        HttpUtils.getUserInfo(mActivity,GETUSERINFO, okCallBack);
    }

    /**
     * Only onResponse does anything. onBefore, onAfter and onError are empty, so a failed request
     * leaves the views as they were and shows no message.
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

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if(tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(),UserInfoBean.class);
                // A reply that doesn't parse, or that has an empty user list, shows a failure
                // toast and leaves the cache unchanged.
                if (userInfoBean == null || userInfoBean.getUserInfo() == null || userInfoBean.getUserInfo().size() <= 0) {
                    Toaster.showShortToast(mActivity, "获取用户信息失败");
                } else {
                    // Only the first record is used. It is cached so that the next onResume can
                    // render it without a request, provided it carries a kar account.
                    UserInfoUtils.setUserInfo(mActivity, userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password-change request (1000) returning result 1001 forces a logout; any other
        // result leaves the user signed in.
        if(requestCode == 1000 && resultCode == 1001) {
            logout();
        }
    }

    /**
     * Clears the stored session, signs out of the chat client, opens the login screen and finishes
     * the host activity.
     */
    private void logout() {
        Log.d(TAG, "logout ");
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // Each value is written and committed in its own edit, so the three writes to
        // karrobot_shared are separate synchronous commits.
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        preferences.edit().putString("udId", "").commit();
        // Overwrites the cached profile with a freshly built UserInfo so that the previous user's
        // data is not shown again.
        UserInfoUtils.setUserInfo(mActivity, new UserInfo());
        SharedPreferencesUtils.setUserUdid(mActivity, "");
        EMClient.getInstance().logout(true);
        Intent logout_intent = new Intent(mActivity, LoginActivity.class);
        // Passes show_user_name as true for LoginActivity to read.
        logout_intent.putExtra("show_user_name",true);
        startActivity(logout_intent);
        // Finishing the host removes the signed-in screens from the back stack, so Back from the
        // login screen cannot return to them.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Prefixes the account label to the number and leaves the number whole, e.g. "123" becomes
     * "账号：123".
     */
    private String mixPhoneNum(String phoneNum) {
        return "账号：" + phoneNum;
    }

    /**
     * 刷新UI
     */
    private void updateView(UserInfo userInfo) {
        // The phone number comes from the phone_num preference, not from the UserInfo passed in.
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // A null nickname falls back to the built-in default name.
        text_user_nickname.setText(userInfo.getNickName() == null ? "小律" : userInfo.getNickName());
        // If the phone_num key is missing, the default "" is used, so the label appears with an
        // empty number.
        text_user_phonenum.setText(preferences.getString("phone_num", "") == null ? "" : mixPhoneNum(preferences.getString("phone_num", "")));
        // The avatar is loaded from its URL, and icon_avatar1 is passed as the default image.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);

        // A gender value that matches neither string leaves the sex icon and text as they were.
        if ("男".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.icon_center_boy);
            tv_sex.setText("男生");
        } else if ("女".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.icon_center_girl);
            tv_sex.setText("女生");
        }
        // The birthday is expected as three dash-separated parts with month and day numeric. For
        // "1990-03-21", tv_birthday_value shows "21", tv_birthday shows "03.21", and parseInt
        // turns "03" into 3 for the star lookup with (3, 21). Any other number of parts skips the
        // whole birthday section.
        if (userInfo.getBirthday() != null && !userInfo.getBirthday().equals("")) {
            String[] birthStrings = userInfo.getBirthday().split("-");
            if (birthStrings.length == 3) {
                tv_birthday_value.setText(birthStrings[2]);
                tv_birthday_value.setBackgroundResource(R.drawable.icon_center_date);
                tv_birthday.setText(birthStrings[1] + "." + birthStrings[2]);
                // Utils.getStar returns a drawable resource id, and getStarName returns the
                // matching text, for the same month and day.
                iv_constellation.setImageResource(Utils.getStar(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2])));
                tv_constellation.setText(Utils.getStarName(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2])));
            }
        }
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        // Reuses the dialog_wifi_unable layout and relabels its title and buttons for logout.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_wifi_unable, null);
        final PopupWindow dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.logout_dialog_sure);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout starts the login screen and finishes the host, and only then is the popup
                // dismissed.
                logout();
                dialog.dismiss();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.logout_dialog_title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.logout_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches that no child view handles reach the root and dismiss the popup, so tapping the
        // dimmed area works like cancel.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        // Match-parent sizing lets the popup cover the whole window, so that the root touch
        // listener above catches taps anywhere.
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        // A fully transparent background keeps the layout's own look, and having a background set
        // is what lets setOutsideTouchable dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dialog.setBackgroundDrawable(dw);
        // Shown centered over the activity's decor view, with no offset.
        dialog.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
