/*
 * Shows the user's bound devices as pages in a ViewPager with a row of dot indicators, and lets
 * the user edit details of a newly bound device. Loading runs as two chained requests that share
 * the single okCallBack and are told apart by their tags. The bound-device list (MYDEVICE) yields
 * the udids, which are joined and sent to the device-info request (DEVICEINFO), and that result
 * sets deviceTotal, reattaches the adapter and rebuilds the dots. bind_udid, filled from an
 * activity result, picks the device whose edit dialog opens, is sent with the update request, and
 * moves that device to the front of devInfoList. deviceTotal feeds the page count, the fragments'
 * arguments and the indicator code, so it must be set before setAdapter and buildCircles run.
 */
package com.taltalor.robot.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ScaleInTransformer;
import com.taltalor.robot.model.BindBean;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的设备
 */

public class MyDeviceActivity extends BaseActivity {

    private String TAG = "MyDeviceActivity";
    private ViewPager viewPager;
    MyDevicePagerAdapter adapter;
    LinearLayout circles;
    TextView text_title;
    private LinearLayout btn_back;

    /**
     * Request tags: each HTTP call is issued under one of these, and onResponse and onDestroy use
     * them to tell calls apart or cancel them.
     */
    private final String MYDEVICE = "my_device";
    private final String UPDATE_DEVICE_INFO = "update_device_info";
    private final String DEVICEINFO = "device_info";

    /**
     * udid of a just-bound device, taken from the result extra; null or empty means none, so no
     * edit dialog opens and no device is moved to the front.
     */
    private String bind_udid;


    EditText edit_device_nick_name,edit_bb_nick_name, edit_bb_birthday;
    Button btn_complete;
    AlertDialog mManageDevice;
    ImageView iv_boy,iv_girl;
    TextView btn_boy,btn_girl;
    RelativeLayout rl_boy,rl_girl;


    AlertDialog dialog;

    /**
     * Page count for the pager and dot count for the indicator; starts at 1 and is reset from each
     * device-list or device-info response before the adapter is attached.
     */
    public int deviceTotal = 1;
    public MyDeviceBean myDeviceBean = new MyDeviceBean();
    /**
     * Device details from the last info response, reordered so the just-bound device comes first.
     */
    public List<DeviceInfoBean.DeviceInfo> devInfoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        initView();
        initData();

        // Cleared before the first load so that no device is put at the front on initial display.
        bind_udid = null;

        // Starts the chain of device list, then device info, then pager and dots; until it
        // completes no adapter is attached.
        getMyBindDevice();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels requests issued under each of the three tags this screen uses.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(UPDATE_DEVICE_INFO);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
    }

    @Override
    protected void receivedMsg(String msg) {
    }

    private void initView() {
        circles = LinearLayout.class.cast(findViewById(R.id.circles));
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.my_device);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        findViewById(R.id.btnAddDevice).setOnClickListener(clickListener);
    }

    private void initData() {
        // The adapter is created here but only attached once a response has set deviceTotal.
        adapter = new MyDevicePagerAdapter(getSupportFragmentManager());

        viewPager.setOnPageChangeListener(pageChangeListener);

        // Keeps up to three pages on each side of the current one, so nearby DeviceFragments are
        // not recreated while swiping.
        viewPager.setOffscreenPageLimit(3);
        // 20dp gap between pages; the transformer is applied with reverse drawing order, as the
        // first argument is true.
        viewPager.setPageMargin(Utils.dip2px(this, 20));
        viewPager.setPageTransformer(true, new ScaleInTransformer());
    }

    private void getDeviceInfo(String udid){
        // udid is a comma-separated list; the reply arrives in onResponse under DEVICEINFO.
        HttpUtils.getDeviceInfo(this, DEVICEINFO, udid, okCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with result 1001 or 1002 is handled: 1002 with a non-empty
        // bind_udid opens the edit dialog, 1002 without one just reloads, and 1001 clears
        // bind_udid so the reload puts no device first.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            if (resultCode == 1002) {
                // If data is null, bind_udid keeps whatever value it held before.
                if (data != null) {
                    bind_udid = data.getStringExtra("bind_udid");
                }
                if(bind_udid!=null && !bind_udid.equals("")){
                    updateDeviceInfo();
                } else{
                    //初始绑定一台设备
                    getMyBindDevice();
                }
            } else {
                //在MyDeviceActivity中绑定多台设备
                bind_udid = null;
                getMyBindDevice();
            }
        }
    }
    private void updateDeviceInfo(){
        mManageDevice = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Two copies of the layout are inflated: one goes to setView, but dialogView replaces the
        // window content after show(), so the fields below are looked up in dialogView.
        View dialogView = inflater.inflate(R.layout.dialog_modify_device_info, null);
        mManageDevice.setView(getLayoutInflater().inflate(R.layout.dialog_modify_device_info, null));
        // Touches outside do not close it; the shown code dismisses it only after a successful
        // update.
        mManageDevice.setCanceledOnTouchOutside(false);
        mManageDevice.show();
        Window window = mManageDevice.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(dialogView);

        iv_boy = (ImageView) window.findViewById(R.id.iv_boy);
        btn_boy = (TextView) window.findViewById(R.id.btn_boy);
        iv_girl = (ImageView) window.findViewById(R.id.iv_girl);
        btn_girl = (TextView) window.findViewById(R.id.btn_girl);
        edit_device_nick_name = (EditText) window.findViewById(R.id.edit_device_nick_name);
        edit_bb_nick_name = (EditText) window.findViewById((R.id.edit_bb_nick_name));
        edit_bb_birthday = (EditText) window.findViewById(R.id.edit_bb_birthday);
        btn_complete = (Button) window.findViewById(R.id.btn_complete);
        rl_boy = (RelativeLayout) window.findViewById(R.id.rl_boy);
        rl_girl = (RelativeLayout) window.findViewById(R.id.rl_girl);

        rl_boy.setOnClickListener(clickListener);
        rl_girl.setOnClickListener(clickListener);
        btn_complete.setOnClickListener(clickListener);

        // The complete button is enabled only while the device nickname is non-empty; the other
        // fields are not checked.
        edit_device_nick_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s != null && s.toString().length() > 0) {
                    btn_complete.setEnabled(true);
                } else {
                    btn_complete.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * One listener serves the add, back, complete and both gender views, switching on the clicked
     * view's id.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btnAddDevice:
                    Intent intent = new Intent(MyDeviceActivity.this, ConnectNetworkFirstStepActivity.class);
                    startActivity(intent);
                    rightToLeft();
                    break;
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_complete:
                    // Builds the update form from bind_udid, the three text fields and sex, which
                    // stays empty until a gender tile is tapped and, being a field, keeps its last
                    // value across dialogs.
                    ArrayMap<String, String> requestStrs = new ArrayMap<>();

                    requestStrs.put("udid", bind_udid);
                    requestStrs.put("nickName", edit_device_nick_name.getText().toString());
                    requestStrs.put("bbName", edit_bb_nick_name.getText().toString());
                    requestStrs.put("gender", sex);
                    requestStrs.put("birth", edit_bb_birthday.getText().toString());

                    HttpUtils.updateDeviceInfo(requestStrs, MyDeviceActivity.this, UPDATE_DEVICE_INFO, okCallBack);
                    break;
                // The two tiles act as a radio pair: the tapped one gets white text and its
                // selected background, the other is reset, and sex is set to the value sent as
                // gender.
                case R.id.rl_boy:
                    btn_boy.setTextColor(getResources().getColor(R.color.white));
                    btn_girl.setTextColor(getResources().getColor(R.color.color_hint));
                    rl_boy.setBackgroundResource(R.drawable.icon_boy_selected);
                    rl_girl.setBackgroundResource(R.drawable.icon_girl);
                    sex = "男";
                    break;
                case R.id.rl_girl:
                    btn_boy.setTextColor(getResources().getColor(R.color.color_hint));
                    btn_girl.setTextColor(getResources().getColor(R.color.white));
                    rl_boy.setBackgroundResource(R.drawable.icon_boy);
                    rl_girl.setBackgroundResource(R.drawable.icon_girl_selected);
                    sex = "女";
                    break;
            }
        }
    };

    /**
     * Top-aligned dialog whose content is set after show(), replacing what the AlertDialog
     * installs when first shown; the set button opens the system Wi-Fi settings and dismisses,
     * while the back text only dismisses.
     */
    private void showWIFIUnableDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_wifi_unable);

        Button btn_set = (Button) window.findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                leftToRight();
                dialog.dismiss();
            }
        });

        TextView text_back = (TextView) window.findViewById(R.id.text_back);
        text_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 制作油滴
     */
    private void buildCircles() {
        // Old dots are removed first so the child count equals deviceTotal after each rebuild,
        // which setIndicator relies on when it indexes children.
        circles.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // 6dp converted to pixels with rounding, e.g. density 2.0 gives 12.5, truncated to 12.
        int padding = (int) ((6 * density) + 0.5f);
        // The loop runs only when deviceTotal is above 1, so a single page gets no dots.
        for (int i = 0; i < deviceTotal && deviceTotal > 1; i++) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.icon_scroll1);
            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            circle.setLayoutParams(params);
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            circles.addView(circle);
        }
        // Highlights the first dot, matching the pager's position right after setAdapter.
        setIndicator(0);
    }

    OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setIndicator(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * viewPager滑动移动油滴
     *
     * @param i
     */
    private void setIndicator(int i) {
        // Skips an index past the last dot and the single-page case where no dots exist. Example:
        // deviceTotal 3 and i 1 set dots 0 and 2 to icon_scroll1 and dot 1 to icon_scroll2.
        if (i < deviceTotal && deviceTotal > 1) {
            for (int j = 0; j < deviceTotal; j++) {
                ImageView circle = (ImageView) circles.getChildAt(j);
                if (j == i) {
                    circle.setImageResource(R.drawable.icon_scroll2);
                } else {
                    circle.setImageResource(R.drawable.icon_scroll1);
                }
            }
        }
    }

    /**
     * Pages are DeviceFragments created on demand, each given its index as pos and the deviceTotal
     * current at creation as max.
     */
    class MyDevicePagerAdapter extends FragmentStatePagerAdapter {

        public MyDevicePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DeviceFragment deviceFragment = new DeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);
            bundle.putInt("max", deviceTotal);
            deviceFragment.setArguments(bundle);
            return deviceFragment;
        }

        @Override
        public int getCount() {
            // The pager reads this when an adapter is set, which is why onResponse calls
            // setAdapter again after changing deviceTotal.
            return deviceTotal;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    String sex = "";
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
            // Responses are dispatched by tag; a parse failure or a missing list leaves the screen
            // as it was.
            if (tag.toString().equals(MYDEVICE)) {
                myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                if (myDeviceBean != null && myDeviceBean.getSet() != null) {
                    deviceTotal = myDeviceBean.getSet().size();
                    // No bound devices still shows one page, with deviceTotal forced to 1, and
                    // therefore no dots.
                    if(deviceTotal==0){
                        deviceTotal = 1;
                        viewPager.setAdapter(adapter);
                        buildCircles();
                    }else{
                        // Joins udids with commas and drops the last one, e.g. a and b give "a,b,"
                        // then "a,b"; the set is non-empty here, so there is always a trailing
                        // comma to drop.
                        String udidList = "";
                        for(MyDeviceBean.Udid set : myDeviceBean.getSet()){
                            udidList = udidList +set.getUdid()+",";
                        }
                        udidList = udidList.substring(0, udidList.length()-1);
                        // The set is also stored as JSON in preferences before the info request is
                        // sent.
                        SharedPreferencesUtils.setUserUdid(MyDeviceActivity.this,JsonParseUtil.object2Json(myDeviceBean.getSet()));
                        getDeviceInfo(udidList);
                    }


                }
            } else if (tag.toString().equals(UPDATE_DEVICE_INFO)) {
                BindBean updateDeviceInfoBean = JsonParseUtil.json2Object(response.toString(), BindBean.class);
                // err 0 means success: the dialog closes and the list reloads, and since bind_udid
                // is still set, the edited device ends up first.
                if(updateDeviceInfoBean != null && updateDeviceInfoBean.getErr()==0){
                    mManageDevice.dismiss();

                    getMyBindDevice();
                }
                else{
                    Toaster.showShortToast(MyDeviceActivity.this,"更新设备信息失败");
                }

            } else if (tag.toString().equals(DEVICEINFO)) {
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    devInfoList = deviceInfoBean.getDevInfoList();
                    DeviceInfoBean.DeviceInfo item = null;

                    // The removal is followed at once by break, so the iterator is never advanced
                    // after the list changes and no ConcurrentModificationException occurs; with
                    // bind_udid null no udid matches and the order is kept.
                    for (DeviceInfoBean.DeviceInfo info : devInfoList) {
                        //刚绑定的设备置顶显示
                        if(info.getUdid().equals(bind_udid)){
                            item = info;
                            devInfoList.remove(info);
                            break;
                        }
                    }
                    if(item!=null){
                        devInfoList.add(0,item);
                    }

                    // One page more than the number of devices, e.g. 2 devices give 3 pages and 3
                    // dots.
                    deviceTotal = devInfoList.size()+1;
                    viewPager.setAdapter(adapter);
                    buildCircles();
                }else{
                    Toaster.showShortToast(MyDeviceActivity.this,"获取设备列表失败");
                }
            }
        }
    };
}
