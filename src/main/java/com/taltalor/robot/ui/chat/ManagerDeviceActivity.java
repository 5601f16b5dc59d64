/*
 * Lets the user add bound devices to a group or remove them from it, depending on the "type"
 * extra. On start, getMyBindDevice asks for the user's bound devices under the MYDEVICE tag. The
 * single okCallBack tells replies apart by tag. A MYDEVICE reply is filtered against the
 * "device_list" extra and handed to getDeviceInfo, which requests details in batches under
 * DEVICEINFO; those replies fill devInfoList and the list adapter. A tap on the manage button
 * gathers the selected entries' udids and sends ADD_DEVICE or DELETE_DEVICE. A "0000" reply ends
 * the screen through showResult with result code 1001.
 */
package com.taltalor.robot.ui.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ManagerDeviceAdapter;
import com.taltalor.robot.model.BaseResponseBean;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.ui.BaseActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ManagerDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backs the adapter. DEVICEINFO replies append to it, and onClick reads each entry's isSelect
     * flag to build the request.
     */
    private List<DeviceInfoBean.DeviceInfo> devInfoList;
    private ExpandListView lv_device;
    private String groupId;
    private final String ADD_DEVICE = "add_device";
    private final String DELETE_DEVICE = "delete_device";
    private final String MYDEVICE = "my_device";
    private final String DEVICEINFO = "device_info";
    /**
     * 0 selects add mode; any other value selects remove mode. The mode decides the title, the
     * button label, the filter applied to bound devices and the request sent.
     */
    private int type = 0;
    private ManagerDeviceAdapter adapter;
    /**
     * Holds the udids from the "device_list" extra. The MYDEVICE branch filters bound devices
     * against it, and when it is absent, every bound device is kept.
     */
    private List<String> device_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.em_activity_manager_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        groupId = getIntent().getStringExtra("groupId");
        type = getIntent().getIntExtra("type", 0);
        device_list = getIntent().getStringArrayListExtra("device_list");
        TextView text_title = (TextView) findViewById(R.id.text_title);
        Button btn_manager = (Button) findViewById(R.id.btn_manager);
        // Add mode gets the add title and label; every other type value gets the remove texts.
        if (type == 0) {
            text_title.setText(getText(R.string.chat_add_device));
            btn_manager.setText(getText(R.string.add));
        } else {
            text_title.setText(getText(R.string.chat_remove_device));
            btn_manager.setText(getText(R.string.remove));
        }
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getText(R.string.cancel));
        text_right.setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        btn_manager.setOnClickListener(this);
        lv_device = (ExpandListView) findViewById(R.id.lv_device);
        // Loading starts at once; the list fills only as network replies arrive.
        getMyBindDevice();
    }

    /**
     * Finishes without setting a result code, unlike the success path in showResult.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_manager:
                if (type == 0) {
                    if (devInfoList != null && devInfoList.size() > 0) {
                        // Selected udids are joined with commas and the trailing comma is cut off,
                        // e.g. A and B give "A,B," and then "A,B". An empty string means nothing
                        // was selected, so no request is sent.
                        String device_id = "";
                        for (DeviceInfoBean.DeviceInfo info : devInfoList) {
                            if (info.isSelect()) {
                                device_id += info.getUdid() + ",";
                            }
                        }
                        if (device_id.length() == 0) {
                            Toaster.showShortToast(this, "请选择需要添加的设备");
                        } else {
                            device_id = device_id.substring(0, device_id.length() - 1);
                            Log.e("device_id", device_id);
                            // The popup shown here is closed by onError, by a non-success or
                            // unparsable reply, or by showResult's runnable.
                            PopupWindowUtils.getInstance().showDialog("添加设备中...", this);
                            HttpUtils.addDevice(this, ADD_DEVICE, groupId, device_id, okCallBack);
                        }
                    } else {
                        Toaster.showShortToast(this, "你还没有绑定设备");
                    }
                } else {
                    // Remove mode builds the udid string the same way but sends it with delDevice
                    // under DELETE_DEVICE.
                    if (devInfoList != null && devInfoList.size() > 0) {
                        String device_id = "";
                        for (DeviceInfoBean.DeviceInfo info : devInfoList) {
                            if (info.isSelect()) {
                                device_id += info.getUdid() + ",";
                            }
                        }
                        if (device_id.length() == 0) {
                            Toaster.showShortToast(this, "请选择需要移除的设备");
                        } else {
                            device_id = device_id.substring(0, device_id.length() - 1);
                            Log.e("device_id", device_id);
                            PopupWindowUtils.getInstance().showDialog("移除设备中...", this);
                            HttpUtils.delDevice(this, DELETE_DEVICE, groupId, device_id, okCallBack);
                        }
                    } else {
                        Toaster.showShortToast(this, "你还没有绑定设备");
                    }
                }
                break;
            case R.id.text_right:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still registered under each of the four tags this screen uses.
        OkHttpUtils.getInstance().cancelTag(ADD_DEVICE);
        OkHttpUtils.getInstance().cancelTag(DELETE_DEVICE);
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
    }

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
            // For add and delete replies, return code "0000" counts as success and goes to
            // showResult, which finishes the screen. Any other code closes the popup and toasts
            // the server's message. An unparsable reply only closes the popup.
            if (tag.toString().equals(ADD_DEVICE)) {
                BaseResponseBean baseResponseBean = JsonParseUtil.json2Object(response.toString(), BaseResponseBean.class);
                if (baseResponseBean != null) {
                    if (baseResponseBean.getReturnCode().equals("0000")) {
                        showResult("添加完成", true);
                    } else {
                        PopupWindowUtils.getInstance().dismissDialog();
                        Toaster.showShortToast(ManagerDeviceActivity.this, baseResponseBean.getMessage());
                    }
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                }
            } else if (tag.toString().equals(DELETE_DEVICE)) {
                BaseResponseBean baseResponseBean = JsonParseUtil.json2Object(response.toString(), BaseResponseBean.class);
                if (baseResponseBean != null) {
                    if (baseResponseBean.getReturnCode().equals("0000")) {
                        showResult("移除完成", true);
                    } else {
                        PopupWindowUtils.getInstance().dismissDialog();
                        Toaster.showShortToast(ManagerDeviceActivity.this, baseResponseBean.getMessage());
                    }
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                }
            } else if (tag.toString().equals(MYDEVICE)) {
                MyDeviceBean myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                if (myDeviceBean != null && myDeviceBean.getSet() != null) {
                    if (myDeviceBean.getSet().size() == 0) {
                        devInfoList = new ArrayList<>();
                        adapter = new ManagerDeviceAdapter(ManagerDeviceActivity.this, devInfoList);
                        lv_device.setAdapter(adapter);
                    } else {
                        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
                        // The filter depends on the mode. Suppose the bound devices are A, B and C
                        // and device_list is [B]. Add mode keeps A and C, the devices not yet in
                        // the list. Remove mode keeps only B.
                        if (device_list != null) {
                            if (type == 0) {
                                for (MyDeviceBean.Udid udid : myDeviceBean.getSet()) {
                                    if (!device_list.contains(udid.getUdid())) {
                                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                        deviceUniqueInfo.setdAppkey(udid.getdAppkey());
                                        deviceUniqueInfo.setUdid(udid.getUdid());
                                        deviceUniqueInfos.add(deviceUniqueInfo);
                                    }
                                }
                            } else {
                                for (MyDeviceBean.Udid udid : myDeviceBean.getSet()) {
                                    if (device_list.contains(udid.getUdid())) {
                                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                        deviceUniqueInfo.setdAppkey(udid.getdAppkey());
                                        deviceUniqueInfo.setUdid(udid.getUdid());
                                        deviceUniqueInfos.add(deviceUniqueInfo);
                                    }
                                }
                            }
                        } else {
                            // Without a device_list, every bound device is kept, and the full set
                            // is also stored as JSON through setUserUdid.
                            for (MyDeviceBean.Udid udid : myDeviceBean.getSet()) {
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setdAppkey(udid.getdAppkey());
                                deviceUniqueInfo.setUdid(udid.getUdid());
                                deviceUniqueInfos.add(deviceUniqueInfo);
                            }
                            SharedPreferencesUtils.setUserUdid(ManagerDeviceActivity.this, JsonParseUtil.object2Json(deviceUniqueInfos));
                        }
                        // If the filter leaves nothing, an empty adapter is installed and no
                        // detail request is made.
                        if (deviceUniqueInfos.size() == 0) {
                            devInfoList = new ArrayList<>();
                            adapter = new ManagerDeviceAdapter(ManagerDeviceActivity.this, devInfoList);
                            lv_device.setAdapter(adapter);
                        } else {
                            getDeviceInfo(deviceUniqueInfos);
                        }
                    }
                } else {
                    Toaster.showShortToast(ManagerDeviceActivity.this, "获取设备列表失败");
                }
            } else if (tag.toString().equals(DEVICEINFO)) {
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                // Each batch reply appends its devices, and the adapter is rebuilt over everything
                // received so far. The list is created here if no earlier reply made it.
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    if (devInfoList == null) {
                        devInfoList = new ArrayList<>();
                    }
                    devInfoList.addAll(deviceInfoBean.getDevInfoList());
                    adapter = new ManagerDeviceAdapter(ManagerDeviceActivity.this, devInfoList);
                    lv_device.setAdapter(adapter);
                } else {
                    Toaster.showShortToast(ManagerDeviceActivity.this, "获取设备列表失败");
                }
            } else {
                // A reply with an unrecognised tag only closes the popup.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 获取我的设备
     */
    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    /**
     * 批量获取设备信息
     *
     * @param deviceUniqueInfos
     */
    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // An existing list is cleared before the batches go out, so a reload starts from an empty
        // list rather than stacking on old entries.
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() > 0) {
            // batches of 100, rounded up
            int count = (deviceUniqueInfos.size() + 99) / 100;
            if (devInfoList != null) {
                devInfoList.clear();
            }
            // Example: 250 devices give count (250 + 99) / 100 = 3. The batches cover indices
            // 0–99, 100–199 and 200–249, and the inner loop breaks when it reaches index 250.
            for (int i = 0; i < count; i++) {
                List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                for (int j = 0; j < 100; j++) {
                    if (i * 100 + j < deviceUniqueInfos.size()) {
                        deviceUniqueInfos_item.add(deviceUniqueInfos.get(i * 100 + j));
                    } else {
                        break;
                    }
                }
                // Every batch is sent as its own request under the same DEVICEINFO tag, so one
                // load can produce several replies.
                HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos_item, okCallBack);
            }
        }
    }

    private void showResult(final String info, final boolean finish) {
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (finish) {
                    // Result code 1001 is set before finishing, so the calling screen receives it
                    // only on a successful add or remove.
                    setResult(1001);
                    finish();
                    rightToLeft();
                }
            }
        });
    }
}
