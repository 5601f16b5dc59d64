/*
 * Runs the app's main screen: a bottom bar of four buttons, where three swap fragments into one
 * container and one opens a separate editing activity, while a sliding indicator marks the chosen
 * tab. On creation it sets the status bar and background, builds the tabs with the story fragment
 * shown, starts the push client and registers an IM connection listener. When no device udid is
 * stored, it also fetches the bound devices and saves them to preferences. IM message callbacks,
 * active between onResume and onStop, and the invite callback both lead into refreshUIWithMessage.
 * A back press shows a toast and finishes only if pressed again within one second, and an intent
 * carrying a logout extra clears stored credentials and returns to the login screen.
 */
package com.taltalor.robot.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.bean.PushParam;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.altemex.unikar.karlibrary.util.Utils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.ui.chat.ConversationListFragment;
import com.taltalor.robot.util.EasemobHelper;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.StatusBarUtil;
import com.taltalor.robot.util.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/*
 * 启动后的首页
 */
public class HomeActivity extends BaseActivity {
    private FrameLayout layout_fragment;
    /**
     * Tag sent with the bound-device request; onResponse only handles responses carrying it, and
     * onDestroy cancels pending requests by it.
     */
    private final String MYDEVICE = "my_device";
    private RelativeLayout btn_group, btn_interact, btn_story, btn_user;
    String TAG = "HomeActivity";
    /**
     * Fragment now visible in layout_fragment; updateFragment compares against it to skip repeat
     * transactions and hides it when another fragment is shown.
     */
    private Fragment current_fragment;
    /**
     * Pixel offset where the tab indicator last stopped; each onTabChange animates from here, so
     * it must always equal the previous animation's end.
     */
    private float current_pos = 0;
    /**
     * Set to 0 for story, 2 for interact and 3 for user; refreshUIWithMessage reads it to decide
     * whether to refresh the conversation list.
     */
    private int currentTabIndex = 0;
    private TextView tv_story, tv_group, tv_interact, tv_user, tv_select;
    /**
     * Static reference assigned in onCreate to the most recently created instance.
     */
    public static HomeActivity instance;
    private ConversationListFragment conversationListFragment;
    private StoryHomeFragment storyHomeFragment;
    private EasemobHelper.MyConnectionListener connectionListener;

    /**
     * Registered with EasemobHelper in initLayout, so invite events run the same refresh as
     * incoming chat messages.
     */
    EasemobHelper.InviteCallBack mInviteCallBack = new EasemobHelper.InviteCallBack() {
        @Override
        public void refresh() {
            refreshUIWithMessage();
        }
    };

    /**
     * 监听返回按钮
     */
    private long exitTime = 0l;

    /**
     * The back key goes to exit() and returns false without calling the superclass; every other
     * key returns the superclass result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                flag = false;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    public void exit() {
        // Example: with exitTime 0, a press at 5000 ms gives 5000 > 1000, so the toast shows and
        // exitTime becomes 5000; a press at 5600 gives 600 and finishes, while one at 6200 shows
        // the toast again.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        // A result of 0 falls back to the black background; any other result uses the header
        // color.
        int result = StatusBarUtil.StatusBarLightMode(this);
        LinearLayout ll_parent = (LinearLayout) findViewById(R.id.ll_home_parent);
        if (result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else //成功
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        // Shows the story fragment and registers the invite callback, so it must run after
        // setContentView has inflated the views it looks up.
        initLayout();
        /**
         * 初始化推送SDK.
         */
        initPushClient();

        // A connection listener is added on every onCreate. It is removed in onDestroy.
        connectionListener = EasemobHelper.getInstance().new MyConnectionListener(this);
        EMClient.getInstance().addConnectionListener(connectionListener);
        // Bound devices are fetched only when the stored udid is null or empty; otherwise the
        // stored value is reused and no request is made.
        String udid_str = SharedPreferencesHelper.getUdId(this);
        if (udid_str == null || udid_str.equals("")) {
            getMyBindDevice();  //获取我绑定的小优
        }
        Log.e("手机型号", Build.MODEL);
    }

    /**
     * The result arrives in okCallBack, tagged with MYDEVICE.
     */
    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    /**
     * 查询绑定的小优的回调
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        // Failures are ignored, so the udid stays empty and the fetch is tried again on the next
        // onCreate.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(MYDEVICE)) {
                MyDeviceBean myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                // A null bean or an empty set leaves preferences unchanged. Otherwise the first
                // entry becomes the current udid and appkey, and the whole list is saved as JSON;
                // with devices A and B, A is stored as current and [A, B] as the list.
                if (myDeviceBean != null && myDeviceBean.getSet() != null && myDeviceBean.getSet().size() > 0) {
                    SharedPreferencesHelper.setUdId(HomeActivity.this, myDeviceBean.getSet().get(0).getUdid());
                    SharedPreferencesHelper.setDeviceAppkey(HomeActivity.this, myDeviceBean.getSet().get(0).getdAppkey());
                    List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
                    for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                        deviceUniqueInfo.setUdid(item.getUdid());
                        deviceUniqueInfos.add(deviceUniqueInfo);
                    }
                    SharedPreferencesUtils.setUserUdid(HomeActivity.this, JsonParseUtil.object2Json(deviceUniqueInfos));
                }
            }

        }
    };

    private void initLayout() {
        layout_fragment = (FrameLayout) findViewById(R.id.layout_fragment);
        // Brought to the front so the bottom bar draws above fragments added to the container.
        findViewById(R.id.ll_bottom_select).bringToFront();
        btn_story = (RelativeLayout) findViewById(R.id.btn_story);
        btn_story.setOnClickListener(this);
        btn_group = (RelativeLayout) findViewById(R.id.btn_group);
        btn_group.setOnClickListener(this);
        btn_interact = (RelativeLayout) findViewById(R.id.btn_interact);
        btn_interact.setOnClickListener(this);
        btn_user = (RelativeLayout) findViewById(R.id.btn_user);
        btn_user.setOnClickListener(this);

        tv_story = (TextView) findViewById(R.id.tv_story);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_interact = (TextView) findViewById(R.id.tv_interact);
        tv_user = (TextView) findViewById(R.id.tv_user);

        tv_select = (TextView) findViewById(R.id.tv_select);
        // A new story fragment is built when none exists or its inner myDeviceFragment is null.
        if (storyHomeFragment == null || storyHomeFragment.myDeviceFragment == null) {
            storyHomeFragment = new StoryHomeFragment();
        }
        // On the first call current_fragment is null, so updateFragment only adds this fragment
        // without hiding anything.
        updateFragment(storyHomeFragment);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_story.setSelected(true);
        btn_group.setSelected(false);
        btn_interact.setSelected(false);
        btn_user.setSelected(false);
        tv_story.setTextColor(getResources().getColor(R.color.color_home_bottom_select));
        tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
        tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
        tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));


        EasemobHelper.getInstance().setmInviteCallBack(mInviteCallBack);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.btn_group: //积木编辑
                mIntent = new Intent(HomeActivity.this, MotionEditingActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_story:
                currentTabIndex = 0;
                if (storyHomeFragment == null || storyHomeFragment.myDeviceFragment == null) {
                    storyHomeFragment = new StoryHomeFragment();
                }

                // Views are refreshed only once the inner adapter exists. A chang_flag of "change"
                // is cleared before the bound devices are fetched again, so each change triggers a
                // single refetch.
                if (storyHomeFragment != null && storyHomeFragment.myDeviceFragment != null && storyHomeFragment.myDeviceFragment.adapter != null) {
                    storyHomeFragment.myDeviceFragment.flushViewDatas();
                    String flag = SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").getStringValue("chang_flag", "");
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("change")) {
                            SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("chang_flag", null);
                            storyHomeFragment.myDeviceFragment.getMyBindDevice();
                        }
                    }
                }

                // The indicator animation starts before the fragment swap; both use
                // currentTabIndex 0.
                onTabChange(currentTabIndex);
                updateFragment(storyHomeFragment);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                btn_story.setSelected(true);
                btn_group.setSelected(false);
                btn_interact.setSelected(false);
                btn_user.setSelected(false);
                tv_story.setTextColor(getResources().getColor(R.color.color_home_bottom_select));
                tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                break;
            case R.id.btn_interact:  //互动
                changeInteractFrag();
                break;
            case R.id.btn_user:  //个人中心
                currentTabIndex = 3;

                onTabChange(currentTabIndex);
                // A new instance is created on every tap, so updateFragment adds it rather than
                // showing an earlier one.
                UserCenterFragment userCenterFragment = new UserCenterFragment();
                updateFragment(userCenterFragment);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                btn_story.setSelected(false);
                btn_group.setSelected(false);
                btn_interact.setSelected(false);
                btn_user.setSelected(true);
                tv_story.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_select));
                break;
            default:
                break;
        }
    }

    /**
     * Selects tab 2 with a freshly created InteractFragment, using the same steps as the user tab.
     */
    protected void changeInteractFrag() {
        currentTabIndex = 2;

        onTabChange(currentTabIndex);
        InteractFragment interactFragment = new InteractFragment();
        updateFragment(interactFragment);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_story.setSelected(false);
        btn_group.setSelected(false);
        btn_interact.setSelected(true);
        btn_user.setSelected(false);
        tv_story.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
        tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
        tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_select));
        tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
    }

    /**
     * Any received push message refreshes device status in the story fragment, whatever its
     * content.
     */
    @Override
    protected void receivedMsg(String message) {
        if (storyHomeFragment != null) {
            storyHomeFragment.updateDeviceStatus();
        }
    }


    /**
     * Public entry with the same effect as receivedMsg, for callers outside the push path.
     */
    public void updateDeviceStatus() {
        if (storyHomeFragment != null) {
            storyHomeFragment.updateDeviceStatus();
        }
    }

    @Override
    protected void setPushListener() {
        super.setPushListener();
    }

    private void onTabChange(int position) {
        // The indicator moves one own-width per index: with a width of 120 px, going from tab 0 to
        // tab 3 animates 0 to 360 and stores 360, then tab 2 animates 360 to 240. setFillAfter
        // keeps the view at the end point, because its layout position never changes.
        Animation animation = new TranslateAnimation(current_pos, tv_select.getWidth() * position, 0, 0);
        current_pos = tv_select.getWidth() * position;
        animation.setFillAfter(true);
        animation.setDuration(300);
        tv_select.startAnimation(animation);
    }

    private void updateFragment(Fragment fragment) {
        // Reselecting the current fragment does nothing. Otherwise the new fragment is added if
        // not yet attached or shown if already added, the old one is hidden, and all of this
        // happens in one transaction.
        if (fragment != current_fragment) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                transaction.add(R.id.layout_fragment, fragment);
            } else {
                transaction.show(fragment);
            }
            if (current_fragment != null) {
                transaction.hide(current_fragment);
            }
            leftToRight();
            transaction.commit();
            current_fragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // leftToRight runs before super.onBackPressed, which may finish the activity.
        leftToRight();
        super.onBackPressed();
    }

    /**
     * 注册IM监听
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every onResume and removed in onStop, so messages are only handled while the
        // screen is visible.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A logout request arrives as an extra on a new intent to this existing activity; a
        // missing extra defaults to false.
        boolean isLogout = intent.getBooleanExtra("logout", false);
        if (isLogout) {
            logout();
        }
    }

    /**
     * logout
     */

    private void logout() {
        // Mode 0 is MODE_PRIVATE. The token, its timestamp and the udId are cleared in the same
        // karrobot_shared file, each with its own synchronous commit.
        SharedPreferences preferences = getSharedPreferences("karrobot_shared", 0);
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        preferences.edit().putString("udId", "").commit();
        // The stored user info is replaced with an empty UserInfo and the device list is emptied
        // before the IM session is logged out.
        UserInfoUtils.setUserInfo(this, new UserInfo());
        SharedPreferencesUtils.setUserUdid(this, "");
        EMClient.getInstance().logout(true);
        // Login opens with show_user_name set, and this activity then finishes so the home screen
        // is no longer on the back stack.
        Intent logout_intent = new Intent(this, LoginActivity.class);
        logout_intent.putExtra("show_user_name", true);
        startActivity(logout_intent);
        finish();
        rightToLeft();
    }

    /**
     * 当应用onStop的时候，关系im消息监听
     */

    @Override
    protected void onStop() {
        /*******
         * 关闭聊天消息监听
         *******/
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        // The listener is removed before super.onStop, matching its registration in onResume.
        super.onStop();
    }


    /**
     * 监听聊天消息类
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Both normal and command messages trigger a refresh; the ack and change callbacks do
            // nothing.
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public void refreshUIWithMessage() {
        // Posting to the UI thread lets IM callbacks from any thread touch views; the update runs
        // only when currentTabIndex is 1 and conversationListFragment is set.
        runOnUiThread(new Runnable() {
            public void run() {
                // refresh unread count
                if (currentTabIndex == 1) {
                    if (conversationListFragment != null) {
                        conversationListFragment.setUnread();
                        // refresh conversation list
                        if (conversationListFragment != null) {
                            conversationListFragment.refresh();
                        }
                    }

                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the MYDEVICE request stops okCallBack from writing preferences after
        // destruction; the connection listener added in onCreate is removed here.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    private void initPushClient() {
        PushParam param = new PushParam();

        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setAppSecret("YOUR_PUSH_APP_SECRET");

        // The token comes from the stored access token, the udid from the phone ID, and the extras
        // are "ka=" followed by the account ID, so account 42 gives "ka=42".
        String accessToken = SharedPreferencesHelper.getAccessToken(this);
        param.setToken(accessToken);
        param.setUdid(Utils.getPhoneID(this));
        param.setExtras("ka="+SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);

    }
}
