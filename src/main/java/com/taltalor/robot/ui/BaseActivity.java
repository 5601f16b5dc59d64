/*
 * Base screen for the app: it lays out the shared header shell, and subclasses inflate their own
 * layout into its `rl_body` area. It keeps one push-channel listener, which is installed on every
 * resume. On connect, the listener reports the device's capacity and version. On a token error, it
 * retries or sends the user to log in again. It merges device status messages into the device list
 * cached in shared preferences and stores the now-playing program. Every raw message then goes to
 * the subclass's `receivedMsg` on the UI thread. A broadcast with the action `finish_karrobot_app`
 * finishes every live screen built on this base.
 */
package com.taltalor.robot.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.intf.IpushListener;
import com.altemex.unikar.karlibrary.iot.DeviceCapacityReport;
import com.altemex.unikar.karlibrary.iot.IotMessageEnum;
import com.altemex.unikar.karlibrary.util.MacUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.DeviceStatusMessage;
import com.taltalor.robot.model.PlayerItem;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.model.VersionStatus;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.StatusBarUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {

    protected TextView title;
    private ImageView iv_line;
    private View include_head;
    private int connect_time = 0;

    private long startTime;
    private long endTime;

    private final static long DEFINE_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The helper's result picks the color behind the header: 0 selects black, and any other
        // value selects the header color.
        int result = StatusBarUtil.StatusBarLightMode(this);
        LinearLayout ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        if (result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
        iv_line = (ImageView) findViewById(R.id.iv_line);
        include_head = findViewById(R.id.include_head);
        // Counts token-error reconnect attempts for this screen instance; it starts again from 0
        // each time a screen is created.
        connect_time = 0;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("finish_karrobot_app");
        // Registered here and unregistered in `onDestroy`, so a single broadcast with this action
        // finishes every open screen that derives from this base.
        registerReceiver(finishReceiver, mFilter);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "finish_karrobot_app":
                    finish();
                    break;
            }
        }
    };


    /**
     * On API 19 and 20 only the translucent flag stays set. On 21 and later that flag is cleared
     * again, the content is laid out behind the status bar, and the bar is drawn transparent.
     */
    @SuppressLint("NewApi")
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(android.R.color.transparent));
        }

    }

    /**
     * Does the same as the call in `onResume`, for subclasses that need the listener set earlier.
     */
    protected void setPushListener() {
        CommonPushManager.getInstance().setListener(pushListener);

    }

    /**
     * Push callbacks can arrive off the main thread, so anything touching views or toasts is
     * posted with `runOnUiThread`.
     */
    public IpushListener pushListener = new IpushListener() {

        @Override
        public void onChannelConnected() {
            // The capacity report is filled through its nested getters and sent before the version
            // report, so the capacity report reaches the channel first on each connect.
            DeviceCapacityReport deviceReport = new DeviceCapacityReport();
            deviceReport.getMB().getDS().getUI().getPT().getDI().setAppKey("YOUR_APP_KEY");
            deviceReport.getMB().getDS().getUI().getPT().getDI().setUdid(Utils.getPhoneID(BaseActivity.this));
            deviceReport.getMB().getDS().getUI().getPT().getDI().setAppVersion(String.valueOf(Utils.getVersion(BaseActivity.this)));
            deviceReport.getMB().getDS().getUI().getPT().getDI().setMac(MacUtils.getMacAddr());


            CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(deviceReport));

            VersionStatus versionReport = new VersionStatus();
            // The stored account id must hold a decimal integer, since it is parsed with
            // `Integer.parseInt` into the report's `ka` field.
            versionReport.setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(BaseActivity.this)));
            versionReport.setVer("1.1");
            CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(versionReport));

            Log.e("Connected", "Connected");
        }

        @Override
        public void onChannelDisConnected(String msg) {

            // Only the `token_error` reason gets handling here; any other disconnect reason is
            // only logged below.
            if (msg.equals("token_error")) {// token过期

                SharedPreferences sp = getSharedPreferences("karrobot_shared",
                        Context.MODE_PRIVATE);
                String token = SharedPreferencesHelper.getAccessToken(BaseActivity.this);
                long flushTokenTimeStamp = (sp
                        .getLong("flushToken_timestamp", 0));
                // Retries need three things: the counter is still at most 3, the current time is
                // not past the stored `flushToken_timestamp`, and a token is saved. The counter
                // goes 0→1→2→3→4 over four reconnects, and at 4 the else branch runs.
                if ((connect_time <= 3)
                        && (System.currentTimeMillis() <= flushTokenTimeStamp)
                        && (!TextUtils.isEmpty(token))) {
                    connect_time++;
                    initPushClient();
                } else {
                    // Toasts and `startActivity` need the UI thread. With no network only a toast
                    // is shown; otherwise `HomeActivity` opens with `logout=true`.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Utils.isNetworkAvailable(BaseActivity.this)) {
                                Toaster.showShortToast(BaseActivity.this, "网络断开，请检查网络");
                            } else {
                                Toaster.showShortToast(BaseActivity.this, "token失效，请重新登录");
                                Intent logout_intent = new Intent(BaseActivity.this, HomeActivity.class);
                                logout_intent.putExtra("logout", true);
                                startActivity(logout_intent);
                            }
                        }
                    });
                }
            }
            Log.e("DisConnected", msg);
        }

        @Override
        public void onReceivedMsg(IotMessageEnum type, Object obj, String msg) {

            Log.e("message", msg);
            // For `NONE` messages the numeric `id` in the JSON picks the branch. Only `IACT`
            // messages are also looked at, and they are just logged.
            if (type.equals(IotMessageEnum.NONE)) {
                int status = -1;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject json = (JsonObject) parser.parse(msg);
                    // If the text is not a JSON object, or has no integer `id`, the exception is
                    // swallowed and status stays -1. That sends the message to the device-list
                    // branch below.
                    status = json.get("id").getAsInt();
                } catch (Exception e) {

                }

                if (status == -1) {
                    // Here the message is read as an array of status messages. Each entry is
                    // matched to cached devices by `udid`, and only entries with id 1005 change a
                    // device's online value. Example: `[{udid:"A",id:1005,status:0}]` sets device
                    // A's online to 0, and the whole list is written back.
                    List<DeviceStatusBean.DeviceStatus> statusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(BaseActivity.this));
                    List<DeviceStatusMessage> deviceStatues = JsonParseUtil.json2DeviceStatusMessageArray(msg);
                    if (statusList != null && deviceStatues != null) {
                        for (DeviceStatusMessage deviceMessage : deviceStatues) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : statusList) {
                                if (deviceMessage.getUdid().equals(deviceStatus.getUdid())) {
                                    if (deviceMessage.getId() == 1005) {
                                        deviceStatus.setOnline(deviceMessage.getStatus());
                                    }
                                }
                            }
                        }
                        SharedPreferencesUtils.setDeviceStatus(BaseActivity.this, JsonParseUtil.object2Json(statusList));
                    }
                } else if (status == 1006) {
                    List<DeviceStatusBean.DeviceStatus> statusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(BaseActivity.this));
                    // A single 1006 message changes the playing state of the cached device with
                    // the same `udid`. Status 1 sets playing to 1, 2 and 4 set it to 2, and 3 sets
                    // online to 1; any other status leaves the entry unchanged, though the list is
                    // still saved.
                    DeviceStatusMessage deviceMessage = JsonParseUtil.json2Object(msg, DeviceStatusMessage.class);
                    if (statusList != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : statusList) {
                            if (deviceMessage.getUdid().equals(deviceStatus.getUdid())) {
                                if (deviceMessage.getId() == 1006) {
                                    if (deviceMessage.getStatus() == 1) {
                                        deviceStatus.setPlaying(1);
                                    } else if (deviceMessage.getStatus() == 2) {
                                        deviceStatus.setPlaying(2);
                                    } else if (deviceMessage.getStatus() == 3) {
                                        deviceStatus.setOnline(1);
                                    } else if (deviceMessage.getStatus() == 4) {
                                        deviceStatus.setPlaying(2);
                                    }
                                }
                            }
                        }
                        SharedPreferencesUtils.setDeviceStatus(BaseActivity.this, JsonParseUtil.object2Json(statusList));
                    }
                } else if (status == 1003) {
                    // A 1003 message carries the item now playing. It is stored only when its
                    // `udid` equals the currently selected device, under the same `select_program`
                    // key and shape that `play` uses.
                    PlayerItem temp_playerItem = JsonParseUtil.json2Object(msg, PlayerItem.class);
                    if (temp_playerItem != null) {
                        String current_udid = SharedPreferencesHelper.getUdId(BaseActivity.this);
                        if (current_udid.equals(temp_playerItem.getUdid())) {


                            SharedPreferences sp = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);

                            SelectStoryData selectStore = new SelectStoryData();

                            selectStore.setAlbum(temp_playerItem.getName());
                            selectStore.setSubfolder(temp_playerItem.getArtist());
                            selectStore.setfID(temp_playerItem.getFileID());

                            String storeInfo = JsonParseUtil.object2Json(selectStore);
                            // `commit` writes synchronously, so a read right after this call sees
                            // the new program.
                            sp.edit().putString("select_program", storeInfo).commit();
                        }

                    }


                }
            } else if (type.equals(IotMessageEnum.IACT)) {
                if (msg != null) {
                    Log.e("IACT", msg);
                }
            }


            // Every message type, whether handled above or not, is passed on to the subclass, on
            // the UI thread (the channel delivers on its own).
            runOnUiThread(() -> receivedMsg(msg));


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so each screen built on this base hands its own listener to
        // the shared push manager when it comes to the front.
        CommonPushManager.getInstance().setListener(pushListener);
        LinearInterpolator lir = new LinearInterpolator();
        // The divider line slides in from the left and the header from the right, both over 650 ms
        // at constant speed.
        Animation animation_left = AnimationUtils.makeInAnimation(this, true);
        animation_left.setDuration(650);
        animation_left.setInterpolator(lir);
        iv_line.setAnimation(animation_left);
        Animation animation = AnimationUtils.makeInAnimation(this, false);
        animation.setDuration(650);
        animation.setInterpolator(lir);
        include_head.setAnimation(animation);
        Bugtags.onResume(this);
    }

    /**
     * Subclasses get every raw push message text here on the UI thread, after the base handling
     * has updated the cached state.
     */
    protected abstract void receivedMsg(String msg);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // `unregisterReceiver` throws if the receiver is not registered; that exception is
            // swallowed so teardown always completes.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /**注册触摸事件接口*/
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Empty default click handler; subclasses that register clicks override it.
     */
    @Override
    public void onClick(View v) {
    }

    //设置标题
    public void setTitle(String title) {
        // For String arguments Java picks this overload over `Activity.setTitle(CharSequence)`, so
        // it sets the text of the shared header's `text_title` view, not the window title.
        this.title = (TextView) findViewById(R.id.text_title);
        this.title.setText(title);
    }

    //右进左出
    public void rightToLeft() {
        // `overridePendingTransition` takes effect only right after `startActivity` or `finish`,
        // so callers invoke these helpers directly after one of them.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    //左进右出
    public void leftToRight() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    protected void hideKeyboard() {
        try {
            View currentView = getCurrentFocus();
            if (currentView != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示键盘
    protected void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested for whichever view currently has focus; any exception is
            // printed rather than thrown.
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initPushClient() {
        PushParam pushParam = new PushParam();
        pushParam.setAppKey("YOUR_APP_KEY");
        pushParam.setAppSecret("YOUR_APP_SECRET");
        String token = SharedPreferencesHelper
                .getAccessToken(BaseActivity.this);
        pushParam.setToken(token);
        pushParam.setUdid(Utils.getPhoneID(BaseActivity.this));
        // The account id is sent in the extras string as `ka=<id>`, and the token is read again
        // from storage on each reconnect.
        pushParam.setExtras("ka=" + SharedPreferencesHelper.getAccountId(BaseActivity.this));
        CommonPushManager.getInstance().initPushClient(this, pushParam);
    }

    /**
     * Returns true when called within 1000 ms of the last accepted call. `startTime` moves only
     * when a call is accepted, so rapid taps do not stretch the window. Example: accepted at 5000,
     * then a call at 5600 gives true and a call at 6100 gives false, making 6100 the new start.
     */
    public boolean judgeClikFast() {
        endTime = System.currentTimeMillis();
        if(endTime-startTime<=DEFINE_TIME){
            return true;
        }else {
            startTime=endTime;
            return false;
        }
    }

    /**
     * 播放共用的地方
     *
     * @param id       音乐的id
     * @param fileName 音乐的名字
     */
    public void play(long id, String fileName) {
        // Stores a selection with an empty subfolder, in the same JSON shape and `select_program`
        // key that the 1003 push handler writes.
        SharedPreferences sp = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        SelectStoryData selectStore = new SelectStoryData();
        selectStore.setAlbum(fileName);
        selectStore.setSubfolder("");
        selectStore.setfID(id);

        String storeInfo = JsonParseUtil.object2Json(selectStore);
        sp.edit().putString("select_program", storeInfo).commit();
    }
}
