/*
 * Shows one device's management screen. It loads the device's details and live status from the
 * server and lets the user rename it, change its cover image, set its idle sleep time, open the
 * TTS setting, unbind it, or go to related screens. Every request goes through the single
 * okCallBack and carries one of the string tag constants. onResponse routes each reply by that
 * tag, updating the views or the shared fields deviceInfo, current_sleep_time,
 * ttsPronouncePersonId and isUpdateCover. The cover change is a chain of activity results: camera
 * or gallery, then a system crop into a fixed file, then a local copy that is uploaded. Leaving
 * after an unbind, a successful edit or a cover change returns result code 1001 with the udid.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.model.PronInfoBean;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils.OkCallBack;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.SetDeviceSleepTimeAdapter;
import com.taltalor.robot.model.BindBean;
import com.taltalor.robot.model.DeviceBasicInfo;
import com.taltalor.robot.model.DeviceBasicInfoBean;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.CircleImageView;
import com.taltalor.robot.view.PopupWindowFromBottom;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also registered as a global layout listener on the content root, so onGlobalLayout runs on every
 * layout pass while the screen is alive.
 */
public class DeviceInfoActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Each tag constant is passed both as the request tag for cancellation and as the key
     * onResponse compares against, so a value must stay unique among these constants.
     */
    private final String UBINDDEVICE = "ubind_device";
    private final String DEVICEINFO = "device_info";
    private final String EDITDEVICE = "edit_device";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String DEVICESTATUS = "device_status";
    private final String DEVICESLEEPTIME = "device_sleep_time";
    private final String GET_PRON_LIST = "get_pron_list";

    /**
     * Fixed crop output path; crop writes here through imageUri and onActivityResult reads it
     * back, so both sides must use this same location.
     */
    private final static String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";//裁剪图片的临时文件 temp.jpg
    /**
     * Built from IMAGE_FILE_LOCATION in initView and used only as the crop target and decode
     * source.
     */
    private Uri imageUri;//The Uri to store the big bitmap

    private Context mContext;
    private String udid,from,dAppkey;
    private PopupWindow dialog;
    TextView text_title;

    private CircleImageView img_user_avatar;
    private EditText edit_device_nick_name;

    private PopupWindowFromBottom mAvatarPopupWindow;


    /**
     * Sleep time the user just picked, held until the server confirms it, when it is copied into
     * current_sleep_time.
     */
    int select_time;

    //handle头像需要使用的
    private final int PHOTO_REQUEST_GALLERY = 0; // 从相册中选择
    /**
     * Request codes must be distinct because onActivityResult tells the camera, gallery, crop and
     * TTS results apart only by these values.
     */
    private final int PHOTO_REQUEST_CAREMA = 1; // 从相机中选择
    private final int PHOTO_REQUEST_CUT = 2; // 照片的剪辑

    /**
     * Request code for TtsChangeActivity; its result carries the newly chosen
     * ttsPronouncePersonId.
     */
    private final int SET_TTS = 3;

    private boolean isDatePicker = true;
    /**
     * Set only after a cover upload succeeds; leaving the screen then returns result 1001 so the
     * caller can refresh.
     */
    private boolean isUpdateCover = false;

    LinearLayout btn_back;

    private ImageView iv_battery;
    private TextView tv_battery;
    private ImageView iv_sd;
    private TextView tv_sd;
    PopupWindow mSleepTimePopBottom;
    private DeviceInfoBean.DeviceInfo deviceInfo;

    /**
     * Last sleep idle time reported or confirmed by the server; -2 is treated as "feature
     * unsupported" by the sleep-time click handler.
     */
    private int current_sleep_time=-1;
    /**
     * Zero means no voice id is known yet; the TTS launch replaces it with 2 before passing it on.
     */
    private int ttsPronouncePersonId=0;
    /**
     * Builds the screen inside the base layout, then fires the details and status requests
     * together; their replies arrive in any order through okCallBack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext=this;

        // The inflated layout is attached to rl_body from the base activity's layout, not set as
        // the content view, so the base title bar stays in place.
        View view = getLayoutInflater().inflate(R.layout.activity_device_info,null);
        viewContent=(FrameLayout) findViewById(android.R.id.content);
        // Listener is removed again in onDestroy; without that, the view tree would keep calling
        // back into a finished activity.
        viewContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        RelativeLayout rl_body=(RelativeLayout) findViewById(R.id.rl_body);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl_body.addView(view, params);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // The udid and dAppkey extras identify the device for every request on this screen; "from"
        // only changes whether back returns a result.
        udid=getIntent().getStringExtra("udid");
        from=getIntent().getStringExtra("from");
        dAppkey=getIntent().getStringExtra("dAppkey");
        initView();
        // The server calls take a list, so one entry is built holding whichever of appkey and udid
        // were supplied; an empty or null extra simply stays unset.
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey)){
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if (!TextUtils.isEmpty(udid)){
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);
        // Both requests reuse the same one-element list; neither reply depends on the other.
        getDeviceInfo(deviceUniqueInfos);
        getDeviceStatus(deviceUniqueInfos);

    }

    /**
     * removeOnGlobalLayoutListener exists from API 16 on, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight calls by tag so their callbacks do not touch views of a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(UBINDDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(DEVICESTATUS);
        OkHttpUtils.getInstance().cancelTag(DEVICESLEEPTIME);
        if (viewContent != null) {
            viewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void receivedMsg(String json) {

    }

    /**
     * Wires every row to the shared clickListener and prepares the cover popup and crop target
     * before any reply can arrive.
     */
    private void initView() {



        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        // The popup is created once and reused; updateAvatar only rebinds its two option listeners
        // each time it opens.
        mAvatarPopupWindow = new PopupWindowFromBottom(this, this);
        isUpdateCover=false;

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        findViewById(R.id.btn_complete).setOnClickListener(clickListener);
        findViewById(R.id.rlSolution).setOnClickListener(clickListener);
        findViewById(R.id.rl_ubind).setOnClickListener(clickListener);
        findViewById(R.id.rl_bb).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_wifi).setOnClickListener(clickListener);
        findViewById(R.id.rl_alarm_clock_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_change_tts_model_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_device_sleep).setOnClickListener(clickListener);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("设备管理");

        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        iv_sd = (ImageView) findViewById(R.id.iv_sd);
        tv_sd = (TextView) findViewById(R.id.tv_sd);
        edit_device_nick_name = (EditText) findViewById(R.id.edit_device_nick_name);
        // Caps the nickname at 16 characters. Typing a 17th character makes setText cut the text
        // back to 16, which fires onTextChanged again with length 16, so the cut stops after one
        // round.
        edit_device_nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 16) {
                    edit_device_nick_name.setText(s.toString().substring(0, 16));
                    Toaster.showShortToast(DeviceInfoActivity.this, R.string.max_word_length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Fills the name field and avatar from the first device returned by the details request;
     * nothing happens before that reply sets deviceInfo.
     */
    private void updateDeviceInfo() {

        if(deviceInfo!=null){

            // A null or empty nickname falls back to the udid, so the field is never left blank
            // while the server has an id.
            if (deviceInfo.getNickName() != null) {
                edit_device_nick_name.setText(!deviceInfo.getNickName()
                        .equals("") ? deviceInfo.getNickName() : deviceInfo.getUdid());
            } else {
                edit_device_nick_name.setText(deviceInfo.getUdid());
            }

            // The avatar loads asynchronously from the URL, with icon_avatar1 as the placeholder
            // or fallback image.
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(deviceInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);
        }



    }

    /**
     * when back to left,both the call and google back
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; every other key goes to the superclass and returns
        // its result.
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns result 1001 with the udid when a cover was uploaded or the screen was opened
            // with a "from" extra, so the caller knows to refresh.
            if (isUpdateCover||from!=null) {
                Intent back_intent = new Intent();
                back_intent.putExtra("edit_udid", udid);
                setResult(1001, back_intent);
            }
            finish();
            leftToRight();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * google added the back
     * */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Single click handler for all rows; it branches on the view id.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // Same result rule as the hardware back key, so both exits tell the caller the
                    // same thing.
                    if (isUpdateCover||from!=null) {
                        Intent back_intent = new Intent();
                        back_intent.putExtra("edit_udid", udid);
                        setResult(1001, back_intent);
                    }
                    finish();
                    leftToRight();
                    break;
                // Sends the current nickname text; the reply is handled under EDITDEVICE.
                case R.id.btn_complete:
                    updateInfo(udid);
                    break;
                case R.id.rlSolution:
                    Intent intent = new Intent(DeviceInfoActivity.this, HelpActivity.class);
                    startActivity(intent);
                    rightToLeft();
                    break;
                case R.id.rl_ubind:
                    showUbindDialog();
                    break;
                case R.id.rl_bb:
                    Intent bb_intent = new Intent(DeviceInfoActivity.this, DeviceBBInfoActivity.class);
                    bb_intent.putExtra("udid", udid);
                    bb_intent.putExtra("dAppkey", dAppkey);
                    startActivity(bb_intent);
                    rightToLeft();
                    break;
                case R.id.rl_modify_cover:
                    updateAvatar();
                    hideKeyboard();
                    break;
                case R.id.rl_modify_wifi:

                    Intent connect_intent = new Intent(DeviceInfoActivity.this, ConnectNetworkFirstStepActivity.class);
                    startActivity(connect_intent);
                    rightToLeft();

                    break;
                case R.id.rl_alarm_clock_mg:
                    Intent alarmIntent = new Intent(DeviceInfoActivity.this, AlarmClockMgActivity.class);
                    alarmIntent.putExtra("udid", udid);
                    startActivity(alarmIntent);
                    rightToLeft();
                    break;
                // The TTS screen opens only after the pronunciation list arrives, in the
                // GET_PRON_LIST branch of onResponse.
                case R.id.rl_change_tts_model_mg:
                    getPronList(udid);
                    break;
                    case R.id.rl_device_sleep:
                        // -2 comes from the status reply's sleep idle time and blocks the picker;
                        // any other value, including the initial -1, opens it.
                        if(current_sleep_time==-2){
                            Toaster.showShortToast(DeviceInfoActivity.this,"您的设备还不支持这个功能");
                            break;
                        }
                        showSleepTimePop(v);
                        break;
            }
        }
    };

    /**
     * Shared callback for every request on this screen; the tag identifies which request the event
     * belongs to.
     */
    private OkCallBack okCallBack = new OkCallBack() {

        // Only the unbind and sleep-time requests show a progress dialog here; edit shows its own
        // in updateInfo, and the rest run without one.
        @Override
        public void onBefore(Request request,Object tag) {
            if(tag.toString().equals(UBINDDEVICE)){
                PopupWindowUtils.getInstance().showDialog(getString(R.string.ubinding),DeviceInfoActivity.this);
            }else if(tag.toString().equals(DEVICESLEEPTIME)){
                PopupWindowUtils.getInstance().showDialog(getString(R.string.set_sleep_time),DeviceInfoActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {

        }

        // Any failed request only dismisses the progress dialog; no error text is shown.
        @Override
        public void onError(Call call, Response response, Exception e,Object tag) {
            PopupWindowUtils.getInstance().dismissDialog();
        }

        // Dispatches on the tag string; each branch parses the JSON into its own bean type, and a
        // null bean means parsing failed.
        @Override
        public void onResponse(Object response,Object tag) {
            // Unbind reply: on err 0, locally stored references to this device are cleared before
            // the success result closes the screen.
            if(tag.toString().equals(UBINDDEVICE)){
                UserInfoBean userInfoBean= JsonParseUtil.json2Object(response.toString(),UserInfoBean.class);
                if (userInfoBean!=null&&userInfoBean.getErr()==0){
                    // The stored current device is wiped only when it is this device, so unbinding
                    // another device leaves the active one selected.
                    String udid_str = SharedPreferencesHelper.getUdId(DeviceInfoActivity.this);
                    if (udid_str.equals(udid)) {
                        SharedPreferencesHelper.setUdId(DeviceInfoActivity.this, "");
                        SharedPreferencesHelper.setDeviceAppkey(DeviceInfoActivity.this, "");
                    }
                    // The saved user device list is cleared only when it holds exactly one entry
                    // and that entry is this udid.
                    List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(DeviceInfoActivity.this));
                    if (deviceUniqueInfos != null && deviceUniqueInfos.size() == 1 && deviceUniqueInfos.get(0).getUdid().equals(udid)) {
                        SharedPreferencesUtils.setUserUdid(DeviceInfoActivity.this, "");
                    }
                    // skip is true, so once the result popup finishes the screen returns 1001 and
                    // closes.
                    showResult(getString(R.string.ubind_success), true);
                }else {
                    showResult(getString(R.string.ubind_fail),false);
                }
            }else if(tag.toString().equals(DEVICEINFO)){
                // Details reply: only the first device in the list is used, matching the one-entry
                // list sent from onCreate.
                PopupWindowUtils.getInstance().dismissDialog();
                DeviceInfoBean deviceInfoBean=JsonParseUtil.json2Object(response.toString(),DeviceInfoBean.class);
                if(deviceInfoBean!=null&&deviceInfoBean.getDevInfoList()!=null&&deviceInfoBean.getDevInfoList().size()>0){
                    deviceInfo=deviceInfoBean.getDevInfoList().get(0);
                    updateDeviceInfo();
                } else {
                    Toaster.showShortToast(DeviceInfoActivity.this,"获取设备详细信息失败");
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                // Edit reply: success goes through showResult, which closes the screen with result
                // 1001; failure only dismisses the progress dialog and shows a toast.
                BindBean bindBean = JsonParseUtil.json2Object(response.toString(),BindBean.class);
                if (bindBean != null&&bindBean.getErr()==0) {
                    Toaster.cancelToast();
                    showResult(getString(R.string.edit_success),true);
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(DeviceInfoActivity.this,"更新设备信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERAVATAR)){
                // Cover upload reply: success only sets isUpdateCover, since the new image was
                // already shown locally in SavePicToNative.
                ResponseCommonBean responseCommonBean=JsonParseUtil.json2Object(response.toString(),ResponseCommonBean.class);
                if(responseCommonBean!=null&&responseCommonBean.getErrorCode()==0){
                    isUpdateCover=true;
                    Toaster.showShortToast(DeviceInfoActivity.this,"设备封面成功");
                }else if(responseCommonBean!=null){
                    Toaster.showShortToast(DeviceInfoActivity.this,responseCommonBean.getMessage());
                }else {
                    Toaster.showShortToast(DeviceInfoActivity.this,"设备封面失败");
                }
            }else if(tag.toString().equals(DEVICESTATUS)){
                // Status reply: fills the battery and storage views and records the sleep time and
                // TTS voice from the first entry.
                DeviceBasicInfoBean deviceBasicInfoBean=JsonParseUtil.json2Object(response.toString(),DeviceBasicInfoBean.class);
                if(deviceBasicInfoBean!=null&&deviceBasicInfoBean.getErr()==0){
                    // This braceless if guards only the try statement below, so an empty or
                    // missing list skips the whole block.
                    if(deviceBasicInfoBean.getList()!=null&&deviceBasicInfoBean.getList().size()>0)
                    try {
                        if(deviceBasicInfoBean.getList().get(0).getOnline()==1){
                            // "-1%" marks charging: the charging drawable is an AnimationDrawable
                            // and is started here; otherwise the percentage picks a level icon.
                            if(deviceBasicInfoBean.getList().get(0).getBatPer().equals("-1%")){
                                tv_battery.setText("充电中");
                                iv_battery.setImageResource(R.drawable.batterying);
                                AnimationDrawable animationDrawable=(AnimationDrawable) iv_battery.getDrawable();
                                animationDrawable.start();
                            }else{
                                tv_battery.setText("设备电量\n剩余"+deviceBasicInfoBean.getList().get(0).getBatPer());

                                // Integer division maps the percent to a tenth step: "73%" becomes
                                // 73, then 7, and looks up icon_battery7; "100%" gives
                                // icon_battery10. A name with no drawable falls back to
                                // icon_battery_off in getResourceByReflect.
                                String batteryStr=deviceBasicInfoBean.getList().get(0).getBatPer().replace("%","");
                                int battery=Integer.parseInt(batteryStr)/10;
                                iv_battery.setImageResource(getResourceByReflect("icon_battery"+battery));
                            }
                        }else{
                            tv_battery.setText("未知电量");
                            iv_battery.setImageResource(R.drawable.icon_battery_off);
                        }

                        // The storage field is split on "/". One part is shown as-is with
                        // icon_sd2. Two parts, for example "1.2G/8G", show 8G as the card size and
                        // 1.2G as the free space with icon_sd1. Any other count leaves the views
                        // unchanged.
                        String[] sd_card=deviceBasicInfoBean.getList().get(0).getSdCard().split("/");
                        if(sd_card.length==1){
                            iv_sd.setImageResource(R.drawable.icon_sd2);
                            tv_sd.setText(sd_card[0]);
                        }else if(sd_card.length==2){
                            iv_sd.setImageResource(R.drawable.icon_sd1);
                            tv_sd.setText("存储卡（"+sd_card[1]+"）"+sd_card[0]+"可用");
                        }

                        // A null or empty sleep value leaves current_sleep_time as it was; a
                        // non-numeric one throws into the catch.
                        if(deviceBasicInfoBean.getList().get(0).getSleepIdleTime()!=null&&!deviceBasicInfoBean.getList().get(0).getSleepIdleTime().equals("")) {
                            current_sleep_time = Integer.parseInt(deviceBasicInfoBean.getList().get(0).getSleepIdleTime());
                        }
                        ttsPronouncePersonId=deviceBasicInfoBean.getList().get(0).getTtsPronouncePersonId();
                    }catch (Exception e){
                        tv_battery.setText("未知电量");
                        iv_battery.setImageResource(R.drawable.icon_battery_off);
                    }

                }


            }else if(tag.toString().equals(DEVICESLEEPTIME)){
                // Sleep-time reply: the pending select_time becomes current only when errorCode is
                // 0, so a rejected change keeps the old value highlighted next time.
                PopupWindowUtils.getInstance().dismissDialog();
                ResponseCommonBean responseCommonBean=JsonParseUtil.json2Object(response.toString(),ResponseCommonBean.class);
                if(responseCommonBean!=null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        current_sleep_time = select_time;
                    } else {
                        Toaster.showShortToast(DeviceInfoActivity.this,responseCommonBean.getMessage());
                    }
                }else {
                    Toaster.showShortToast(DeviceInfoActivity.this,"设置失败");
                }
            }else if(tag.toString().equals(GET_PRON_LIST)){
                // Pronunciation list reply: on success it opens the TTS screen with the list and
                // the current voice id.
                PronInfoBean pronInfoBean=JsonParseUtil.json2Object(response.toString(),PronInfoBean.class);
                if(pronInfoBean!=null&&pronInfoBean.getErrorCode()==0){
                    Intent ttsIntent = new Intent(DeviceInfoActivity.this, TtsChangeActivity.class);
                    ttsIntent.putExtra("udid", udid);
                    ttsIntent.putExtra("datas",pronInfoBean);
                    // A voice id of 0, meaning none was reported, is sent as 2; the field itself
                    // is also overwritten.
                    if(ttsPronouncePersonId==0){
                        ttsPronouncePersonId=2;
                    }
                    ttsIntent.putExtra("ttsPronouncePersonId",ttsPronouncePersonId);
                    // Started for result so onActivityResult can pick up the voice the user chose.
                    startActivityForResult(ttsIntent, SET_TTS);
                    rightToLeft();
                }else if(pronInfoBean!=null){
                    Toaster.showShortToast(DeviceInfoActivity.this,pronInfoBean.getMessage());
                }else {
                    Toaster.showShortToast(DeviceInfoActivity.this,getResources().getString(R.string.tts_model_get_err));
                }

            }else {
                // Tags not matched above only dismiss any progress dialog.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 获取设备的详细信息
     */
    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfo) {
        // Reply arrives in okCallBack under DEVICEINFO and triggers updateDeviceInfo.
        HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfo,okCallBack);
    }

    /**
     * 获取设备在线离线状态
     */
    private void getDeviceStatus(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // Reply arrives under DEVICESTATUS; there is no progress dialog for this request.
        HttpUtils.getDeviceStatusNew(this, DEVICESTATUS, deviceUniqueInfos,okCallBack);
    }

    /**
     * 将修改后的昵称与设备Id提交至服务器
     */
    private void updateInfo(String udid) {
        // The dialog shown here is dismissed by the EDITDEVICE branch or by onError.
        PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);


        // The nickname is sent as typed, already capped at 16 characters by the text watcher.
        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("udid", udid);
        requestStrs.put("nickName", edit_device_nick_name.getText().toString());
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE,okCallBack);
    }

    /**
     * 显示解绑确认弹窗
     */
    private void showUbindDialog() {

        // Builds a full-screen transparent popup; the inflated layout supplies the confirm and
        // cancel controls, with the texts replaced for unbinding.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);
        dialog = new PopupWindow(view);

        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.ubind_dialog_sure);
        // Confirm starts the unbind request first; its progress dialog comes from onBefore, and
        // the result is handled under UBINDDEVICE.
        btn_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                geUbindDevice();
                dialog.dismiss();
            }
        });
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ubind_dialog_title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.ubind_dialog_cancel);
        text_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A touch anywhere on the popup's root dismisses it. The buttons have their own click
        // listeners, so they are not closed by this handler.
        view.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                dialog.dismiss();
                return true;
            }
        });
        // Width and height MATCH_PARENT with a fully transparent background make the popup cover
        // the screen.
        dialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        dialog.setBackgroundDrawable(dw);

        // Anchored to the decor view so it shows centred over the whole window.
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 解绑当前设备
     */
    private void geUbindDevice() {
        HttpUtils.geUbindDevice(udid, this, UBINDDEVICE,okCallBack);
    }

    /**
     * Shows a result message through PopupWindowUtils. When its runnable runs, the dialog is
     * dismissed, and if skip is true the screen returns 1001 with the udid and closes.
     */
    private void showResult(String info, final boolean skip) {
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {

            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", udid);
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                }
            }
        });
    }


    /**
     * show update coverIcon pop
     */
    private void updateAvatar() {
        // Real screen height minus usable height gives the navigation bar height: for example 1920
        // - 1812 = 108 pixels of bottom margin.
        int pad = getHasVirtualKey() - getNoHasVirtualKey();
        // The margin is applied only when a navigation bar is detected; onGlobalLayout adjusts it
        // again as the layout changes.
        if (isNavigationBarShow()) {
            addPaddingForPup(pad);
        }
        // 修改头像
        mAvatarPopupWindow.textView1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // Camera option. Without camera permission it asks for it with request code 1, and
                // onRequestPermissionsResult opens the camera once it is granted.
                if (!Utils.selfPermissionGranted(DeviceInfoActivity.this, Manifest.permission.CAMERA)) {//检查权限
                    Toaster.showShortToast(DeviceInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(DeviceInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    // When external storage is mounted, the photo is written to a time-stamped
                    // file under /KAR/ kept in tempFile, which the camera result later crops.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (hasSDcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");//获取当前时间，进一步转化为字符串
                        Uri uri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

                }
            }
        });
        // Gallery option. Without storage permission it only requests it; a grant does not open
        // the gallery by itself, so the user has to tap again.
        mAvatarPopupWindow.textView2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                if (!Utils.selfPermissionGranted(DeviceInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//检查权限
                    Toaster.showShortToast(DeviceInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(DeviceInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // The picked image's Uri comes back in the result intent and goes straight to
                    // crop.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });

        // 布置窗体显示的位置
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.rl_modify_cover), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * show sleep time pop
     */
    private void showSleepTimePop(View view) {

        // Choices shown in the picker; the adapter receives current_sleep_time so the current
        // value can be marked.
        int[] time_list={-1,10,20,30,60,90};
        View pop = LayoutInflater.from(this).inflate(R.layout.dialog_set_device_sleep_time,null);
        ListView lv_time= (ListView) pop.findViewById(R.id.lv_time);
        // The adapter is given this activity and the list, and a choice is applied through the
        // public setDeviceSleepTime.
        SetDeviceSleepTimeAdapter adapter=new SetDeviceSleepTimeAdapter(this,time_list,current_sleep_time);
        lv_time.setAdapter(adapter);
        mSleepTimePopBottom=new PopupWindow(pop);

        // Touching the popup's root dismisses it without changing the setting.
        pop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mSleepTimePopBottom.dismiss();
                return true;
            }
        });

        mSleepTimePopBottom.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setTouchable(true);
        mSleepTimePopBottom.setFocusable(true);
        mSleepTimePopBottom.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        mSleepTimePopBottom.setBackgroundDrawable(dw);
        //设置弹出窗体动画效果
        mSleepTimePopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // Grows from the bottom over the screen, anchored to the tapped row.
        mSleepTimePopBottom.showAtLocation(view,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置弹窗在屏幕的位置

    }

    /**
     * Applies a picked sleep time. It closes the picker and sends a request only when the value
     * differs from the current one. The value is kept in select_time until the server accepts it.
     */
    public void setDeviceSleepTime(int time){
        select_time=time;
        mSleepTimePopBottom.dismiss();
        // Choosing the value already in effect makes no request, so no progress dialog appears.
        if(current_sleep_time!=time){
            HttpUtils.setDeviceSleepTime(udid,time,this, DEVICESLEEPTIME, okCallBack);
        }
    }

    /**
     * Request code 1 is shared by the camera and storage requests; only a granted camera
     * permission continues, by opening the camera as the camera option does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (hasSDcard()) {
                            tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");//获取当前时间，进一步转化为字符串
                            Uri uri = Uri.fromFile(tempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Drives the cover flow. Gallery and camera results go to crop, the crop result is decoded,
     * saved and uploaded, and the TTS result updates the voice id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick returns a code other than RESULT_OK and ends the flow here.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            // The camera wrote into tempFile. If that field is null, for example after the
            // activity was recreated, a fixed tmp.jpg name under /KAR/ is tried instead.
            if (hasSDcard()) {
                if (tempFile == null) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                }
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(DeviceInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            if (intent != null) {
                if (imageUri == null) {
                    return;
                }
                // The cropped image is read from imageUri, not from the result intent, because
                // crop asks for return-data false. It is then saved under the account's coverIcon
                // folder, and that saved path is uploaded.
                SavePicToNative(decodeUriAsBitmap(imageUri));
                // Must match the folder and file name SavePicToNative writes to, or the upload
                // would send a missing file.
                String path = Environment.getExternalStorageDirectory() + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/" + "cover.jpg";
                uploadFile(path);
            }
            // Removes the camera photo once cropping is done. After a gallery pick tempFile can be
            // null, and the resulting exception is caught here.
            try {
                tempFile.delete();
                tempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else  if (requestCode == SET_TTS && resultCode == RESULT_OK){
            // Keeps the previous id when the result lacks the extra.
            if(intent!=null){
                ttsPronouncePersonId=intent.getIntExtra("ttsPronouncePersonId",ttsPronouncePersonId);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns null when the Uri cannot be opened, and SavePicToNative then does nothing.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 头像修改之后保存在本地
     */
    private void SavePicToNative(Bitmap b) {

        // Writes the cropped bitmap to the account's cover file and shows it in the avatar view at
        // once. Nothing happens for a null bitmap.
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        // 将Bitmap压缩成PNG编码，质量为100%存储
        if (b != null) {
            try {
                img_user_avatar.setImageBitmap(b);
                baos = new ByteArrayOutputStream();
                // The bytes are PNG-encoded even though the file is named cover.jpg; uploadFile
                // sends whatever bytes are there.
                b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] buffer = baos.toByteArray();
                // The folder name includes the user's account, so each account keeps its own cover
                // file.
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/");
                if (!f.exists()) {
                    f.mkdirs();
                }
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/", "cover.jpg");
                // An existing file is reused, and the FileOutputStream truncates it before
                // writing.
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed on its own, so a failure closing one does not skip the
                // others.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Camera output file, set when the camera is launched and cleared after the crop result.
     */
    private File tempFile;

    /**
     * True only when external storage is mounted writable; the camera then gets an output file.
     */
    private boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Starts the system crop activity. The result goes to PHOTO_REQUEST_CUT with the image written
     * to imageUri.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect 3.45 : 3.75 has the same ratio as the 345 x 375 output size, so the crop box
        // matches the saved image.
        intent.putExtra("aspectX", 3.45);
        intent.putExtra("aspectY", 3.75);
        intent.putExtra("outputX", 345);
        intent.putExtra("outputY", 375);
        // With return-data false the image is not put into the result intent, which is why
        // onActivityResult reads imageUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, PHOTO_REQUEST_CUT);


    }

    /**
     * 修改图片上传服务器
     */
    private void uploadFile(String path) {
        // Uploads the saved file; the reply is handled under UPDATEUSERAVATAR.
        HttpUtils.uploadDeviceCover(udid, path, this, UPDATEUSERAVATAR,okCallBack);
    }




    /**
     * Finds a drawable id by field name in R.drawable, used for the battery level icons. A missing
     * field or any reflection error gives icon_battery_off.
     */
    private int getResourceByReflect(String imageName){
        Class drawable = R.drawable.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            // The fields are static, so the object argument is ignored and any value works.
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.icon_battery_off;
        }
        return r_id;
    }





    //修复android7.0上弹窗底部被虚拟导航栏遮挡的问题
    // 根视图
    FrameLayout viewContent;

    /**
     * Sets the avatar popup's tvOk bottom margin to pad, which keeps it above the navigation bar.
     * It acts only from API 24 on and only for one device model string, and does nothing if the
     * popup is missing.
     */
    private void addPaddingForPup(int pad) {
        Log.e("DeviceInfoNav", "addPaddingForPup pad = " + pad);
        Log.e("DeviceInfoNav", "addPaddingForPup android.os.Build.MODEL = " + android.os.Build.MODEL);
        String devModel = Build.MODEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ("EVA-TL00".equals(devModel.trim()))
                ) {
            if (mAvatarPopupWindow == null) {
                return;
            }
            // New layout params are copied from the current ones so the existing size is kept.
            // Only the bottom alignment and the bottom margin change.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mAvatarPopupWindow.tvOk.getLayoutParams());
            Log.e("DeviceInfoNav", "layoutParams1 height = " + layoutParams1.height);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.setMargins(0, 0, 0, pad);


            mAvatarPopupWindow.tvOk.setLayoutParams(layoutParams1);

        }

    }

    /**
     * Returns the full physical screen height, navigation bar included. getRealMetrics is called
     * by reflection; on failure it returns 0, which makes the computed pad negative.
     */
    private int getHasVirtualKey() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("DeviceInfoNav", "getHasVirtualKey dpi = " + dpi);
        return dpi;
    }

    //虚拟键盘隐藏获取高度
    public int getNoHasVirtualKey() {
        // Usable display height, which leaves out the navigation bar. Subtracting it from
        // getHasVirtualKey gives the bar height.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        Log.e("DeviceInfoNav", "getNoHasVirtualKey height = " + height);
        return height;
    }

    /**
     * Runs on every layout pass of the content root, for example when the navigation bar shows or
     * hides, and re-applies the popup margin.
     */
    @Override
    public void onGlobalLayout() {

        Log.e("DeviceInfoNav", "hasNavBar " + isNavigationBarShow());
        changePopBottomPad();
    }

    private void changePopBottomPad() {
        // The bar margin applies only while the avatar popup is showing; otherwise the margin is
        // reset to 0.
        if (mAvatarPopupWindow.isShowing()) {
            int pad = getHasVirtualKey() - getNoHasVirtualKey();
            addPaddingForPup(pad);
        } else {
            addPaddingForPup(0);

        }
    }

    /**
     * From API 17 it compares the real and usable display heights, and any difference counts as a
     * visible navigation bar. On older versions it assumes one only when the device has neither a
     * hardware menu key nor a back key.
     */
    public boolean isNavigationBarShow() {
        boolean isShow;
        if(Build.VERSION.SDK_INT >= 17){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // For example, a real height of 1920 against a usable 1812 gives true; equal heights
            // give false.
            isShow = realSize.y!=size.y;
        }else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            isShow = !(menu || back);

        }
        return isShow;

    }


    /**
     * The reply is handled under GET_PRON_LIST, which opens the TTS screen on success.
     */
    private void getPronList(String udid){
        HttpUtils.getPronList(udid, this, GET_PRON_LIST, okCallBack);
    }


}
