/*
 * Shows the user's bound devices as pages of a ViewPager, with a row of dot indicators below it.
 * The first view creation inflates the layout, restores the selected udid and cached status from
 * shared preferences, then requests the bound-device list. The response to that request starts
 * batched device-info requests. Those results collect in devInfoList, and the pages are rebuilt as
 * one page per device plus one extra page. Status requests run whenever the fragment becomes
 * visible. All three request kinds share okCallBack, which branches on the request tag. The host
 * activity sits in a static field that is set on attach and cleared on detach, and several steps
 * are skipped while it is null.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.DevicePagerAdapter;
import com.taltalor.robot.application.KarApplication;
import com.taltalor.robot.model.DeviceBasicInfo;
import com.taltalor.robot.model.DeviceBasicInfoBean;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MyDeviceFragment extends BaseV4Fragment {
    /**
     * These three tags label each request and are compared with tag.toString() in okCallBack to
     * pick a branch; onDestroy cancels pending requests by the first two.
     */
    private final String MYDEVICE = "my_device";
    private final String DEVICEINFO = "device_info";
    private final String DEVICESTATUS = "device_status";
    /**
     * This same list object is passed to the DevicePagerAdapter constructor, then cleared and
     * refilled in place before each setAdapter call.
     */
    private List<View> mListViews = new ArrayList<>();
    /**
     * Kept across onCreateView calls so that layout inflation, initialisation and the first fetch
     * run once per fragment instance.
     */
    private View view;
    /**
     * Static, so it is shared by every instance of this fragment; it is set by whichever onAttach
     * overload matches the SDK level and nulled in onDetach.
     */
    private static BaseActivity activity;
    LinearLayout circles;
    private ViewPager viewPager;
    public DevicePagerAdapter adapter;
    private RelativeLayout rl_load;
    private ImageView tv_load;
    private TextView tv_freshen;
    private TextView tv_tips;
    /**
     * 当前选中udid
     */
    public String current_udid = "";
    /**
     * 记录设备总数
     */
    public int deviceTotal = 1;
    /**
     * 设备状态信息
     */
    public List<DeviceStatusBean.DeviceStatus> deviceStatusList = new ArrayList<>();
    /**
     * 设备信息-服务器获取
     */
    public List<DeviceInfoBean.DeviceInfo> devInfoList;
    /**
     * 新设备信息
     */
    public List<DeviceBasicInfo> deviceBasicInfoList = new ArrayList<>();
    /**
     * Replaced by each bound-device response and set to null when that response is null;
     * getDeviceStatus returns early while it is null or its set is empty.
     */
    public MyDeviceBean myDeviceBean = new MyDeviceBean();
    /**
     * 某个设备的udid
     */
    private String bind_udid;

    public MyDeviceFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view is returned unchanged, but the network listener below is
        // still added each time.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_my_device, container, false);
            initView();
            initData();
            bind_udid = null;
            getMyBindDevice();
        }
        KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast to HomeActivity fails if activity is null or is some other BaseActivity; any
        // exception is swallowed so resume still completes.
        try {
            ((HomeActivity) activity).setPushListener();
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every switch to visible, but getDeviceStatus does nothing until the device list
        // has loaded and a udid is stored.
        if (isVisibleToUser) {
            getDeviceStatus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only one overload assigns the field: below API 23 the Activity form, from 23 the Context
        // form when the context is an Activity. A host that is not a BaseActivity makes the cast
        // throw.
        if (Build.VERSION.SDK_INT < 23) {
            MyDeviceFragment.activity = (BaseActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, callbacks that check activity for null skip their UI work.
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps responses for these two requests from reaching okCallBack after
        // destroy.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
    }

    private void initView() {
        circles = (LinearLayout) view.findViewById(R.id.circles);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        rl_load = (RelativeLayout) view.findViewById(R.id.rl_load);
        tv_load = (ImageView) view.findViewById(R.id.tv_load);
        // The reload button stays disabled until an error branch enables it.
        tv_load.setEnabled(false);
        tv_freshen = (TextView) view.findViewById(R.id.tv_freshen);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        view.findViewById(R.id.btnAddDevice).setOnClickListener(clickListener);
    }

    private void initData() {
        // Must run after initView, because it uses viewPager and tv_load, and after onAttach,
        // because every call here needs activity.
        current_udid = SharedPreferencesHelper.getUdId(activity);
        deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
        adapter = new DevicePagerAdapter(mListViews, this, activity);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Below API 19 the pager draws in a software layer. Otherwise it keeps three offscreen
        // pages on each side and a 20dp margin converted to pixels.
        if (Build.VERSION.SDK_INT < 19) {
            viewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageMargin(Utils.dip2px(activity, 20));
        }
        tv_load.setOnClickListener(clickListener);
    }

    /**
     * No-op until initData has created the adapter, or while detached. Otherwise it reloads the
     * cached status JSON and refreshes the pages.
     */
    public void updateDeviceStatus() {
        if (adapter != null && activity != null) {
            deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one batch of at most 100 devices; the reply reaches okCallBack with the DEVICEINFO
     * tag.
     */
    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        HttpUtils.getDeviceInfoNew(activity, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    /**
     * Builds the udid/appkey list from myDeviceBean, stores it as JSON and requests status. It
     * returns without a request when there are no devices or no stored udid.
     */
    public void getDeviceStatus() {
        if (activity != null) {
            if (myDeviceBean == null || myDeviceBean.getSet() == null || myDeviceBean.getSet().size() == 0) {
                return;
            }
            List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
            String udid_str = SharedPreferencesHelper.getUdId(activity);
            if (udid_str == null || udid_str.equals("")) {
                return;
            } else {
                current_udid = udid_str;
                for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
                    DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                    deviceUniqueInfo.setdAppkey(item.getdAppkey());
                    deviceUniqueInfo.setUdid(item.getUdid());
                    deviceUniqueInfos.add(deviceUniqueInfo);
                }
                SharedPreferencesUtils.setUserUdid(activity, JsonParseUtil.object2Json(deviceUniqueInfos));
                HttpUtils.getDeviceStatusNew(activity, DEVICESTATUS, deviceUniqueInfos, okCallBack);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 comes from the add-device button. Results 1001 and 1002 reload the
        // device list and keep the "edit_udid" extra when data is present. Result 1005 is checked
        // for any request code.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            if (data != null) {
                bind_udid = data.getStringExtra("edit_udid");
            }
            getMyBindDevice();
        }
        if (resultCode == 1005) {
            flushViewDatas();
        }
    }

    /**
     * Padding converts 6dp to pixels with rounding. At density 2.0, 6 * 2 + 0.5 = 12.5 gives 12
     * px; at 1.5, 9.5 gives 9 px.
     */
    private void buildCircles() {
        if (activity != null) {
            circles.removeAllViews();
            float scale = activity.getResources().getDisplayMetrics().density;
            int padding = (int) (6 * scale + 0.5f);
            // The deviceTotal > 1 test leaves the container empty when there is a single page, so
            // no dots show.
            for (int i = 0; i < deviceTotal && deviceTotal > 1; i++) {
                ImageView circle = new ImageView(activity);
                circle.setImageResource(R.drawable.icon_scroll1);
                circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                circle.setAdjustViewBounds(true);
                circle.setPadding(padding, 0, padding, 0);
                circles.addView(circle);
            }
            setIndicator(0);
        }
    }

    /**
     * Ignores an index past the last page and the single-page case. With deviceTotal 3 and index
     * 1, dot 1 gets icon_scroll2 and dots 0 and 2 get icon_scroll1; missing children are skipped.
     */
    private void setIndicator(int index) {
        if (index < deviceTotal && deviceTotal > 1) {
            for (int i = 0; i < deviceTotal; i++) {
                ImageView circle = (ImageView) circles.getChildAt(i);
                if (circle != null) {
                    if (i == index) {
                        circle.setImageResource(R.drawable.icon_scroll2);
                    } else {
                        circle.setImageResource(R.drawable.icon_scroll1);
                    }
                }
            }
        }
    }

    /**
     * Called on first creation, when the network returns, on reload tap, from onActivityResult and
     * from flushViewDatas. It shows the loading panel, starts the card_loading animation (the cast
     * needs an AnimationDrawable), disables reload so it cannot fire twice, then sends the
     * request.
     */
    public void getMyBindDevice() {
        if (activity != null) {
            rl_load.setVisibility(View.VISIBLE);
            tv_load.setImageResource(R.drawable.card_loading);
            tv_load.setEnabled(false);
            AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
            animationDrawable.start();
            tv_freshen.setVisibility(View.INVISIBLE);
            tv_tips.setText(R.string.add_device_loading);
            tv_tips.setTextColor(Color.parseColor("#dadada"));
            viewPager.setAdapter(adapter);
            HttpUtils.getMyBindDevice(activity, MYDEVICE, okCallBack);
        }
    }

    /**
     * Any network state other than -1 reloads the whole device list.
     */
    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int currentWorkSate) {
            if (currentWorkSate != -1) {
                getMyBindDevice();
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btnAddDevice:
                    // Request code 1000 is what onActivityResult tests to reload after the
                    // add-device flow returns.
                    Intent intent = new Intent(activity, ConnectNetworkFirstStepActivity.class);
                    startActivityForResult(intent, 1000);
                    activity.rightToLeft();
                    break;
                case R.id.tv_load://未加载到我的设备
                    getMyBindDevice();
                    break;
                default:
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the highlighted dot in step with the selected page.
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * One callback serves all three request kinds and dispatches on the tag string; onBefore and
     * onAfter do nothing.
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
            // A failed MYDEVICE or DEVICEINFO request changes the UI. Failures for
            // DEVICESTATUS are ignored.
            if (tag.toString().equals(MYDEVICE)) {
                // Falls back to a single placeholder page with no dots, then shows the error
                // panel: animation stopped, enabled reload image, red tip.
                try {
                    deviceTotal = 1;
                    mListViews.clear();
                    View view = LayoutInflater.from(activity).inflate(R.layout.fragment_device, null);
                    mListViews.add(view);
                    viewPager.setAdapter(adapter);
                    buildCircles();
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.card_loading);
                    // card_loading is set first so getDrawable returns an AnimationDrawable to
                    // stop before im_reload replaces it; every error branch repeats this sequence.
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                } catch (Exception ex) {
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(Color.parseColor("#ffff4444"));
                }
            } else if (tag.toString().equals(DEVICEINFO) && activity != null) {
                rl_load.setVisibility(View.VISIBLE);
                tv_load.setImageResource(R.drawable.card_loading);
                AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                animationDrawable.stop();
                tv_load.setImageResource(R.drawable.im_reload);
                tv_load.setEnabled(true);
                tv_freshen.setVisibility(View.VISIBLE);
                tv_tips.setText(R.string.add_device_loading_error);
                tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(MYDEVICE)) {//请求后台我的设备列表

                if (response != null) {
                    // A null response leaves myDeviceBean null, which leads to the error branch
                    // below.
                    myDeviceBean = JsonParseUtil.json2Object(response.toString(), MyDeviceBean.class);
                } else {
                    myDeviceBean = null;
                }
                if (myDeviceBean != null && myDeviceBean.getSet() != null) {
                    deviceTotal = myDeviceBean.getSet().size();
                    // deviceTotal is already updated before this detach check returns.
                    if (!(activity != null)) {
                        return;
                    }
                    // An empty bound list is not an error: it shows one placeholder page, hides
                    // the loading panel and clears devInfoList so later flushes refetch.
                    if (deviceTotal == 0) {
                        devInfoList = null;
                        deviceTotal = 1;
                        mListViews.clear();
                        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_device, null);
                        mListViews.add(view);
                        viewPager.setAdapter(adapter);

                        buildCircles();
                        rl_load.setVisibility(View.GONE);
                        tv_load.setImageResource(R.drawable.card_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                        animationDrawable.stop();
                        return;
                    }
                    List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
                    String udid_str = SharedPreferencesHelper.getUdId(activity);
                    String deviceAppkey = SharedPreferencesHelper.getDeviceAppkey(activity);
                    // With no stored udid, the first device becomes current and is stored; a null
                    // udid is stored as "". The appkey check below works the same way but on its
                    // own.
                    if (TextUtils.isEmpty(udid_str)) {//无主控
                        udid_str = myDeviceBean.getSet().get(0).getUdid();
                        if (udid_str == null) {
                            udid_str = "";
                        }
                        SharedPreferencesHelper.setUdId(activity, udid_str);
                    }
                    if (TextUtils.isEmpty(deviceAppkey)) {
                        deviceAppkey = myDeviceBean.getSet().get(0).getdAppkey();
                        if (deviceAppkey == null) {
                            deviceAppkey = "";
                        }
                        SharedPreferencesHelper.setDeviceAppkey(activity, deviceAppkey);
                    }
                    // This udid decides which device info is moved to the front when info
                    // responses arrive.
                    current_udid = udid_str;
                    for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                        deviceUniqueInfo.setUdid(item.getUdid());
                        deviceUniqueInfos.add(deviceUniqueInfo);
                    }
                    SharedPreferencesUtils.setUserUdid(activity, JsonParseUtil.object2Json(deviceUniqueInfos));
                    // Requests are split into batches of at most 100 devices. With 250 devices,
                    // count is 3, giving batches of 100, 100 and 50. With exactly 101
                    // devices, count is 2, giving 100 and 1.
                    int count = (deviceTotal + 99) / 100;
                    // Cleared before the batches go out, because each DEVICEINFO response appends
                    // to this list.
                    if (devInfoList != null) {
                        devInfoList.clear();
                    }
                    // Each batch is a separate request, and the replies append in arrival order.
                    for (int i = 0; i < count; i++) {
                        List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                        for (int j = 0; j < 100; j++) {
                            // The last batch stops at deviceTotal, so it may hold fewer than 100
                            // entries.
                            if ((i * 100 + j) < deviceTotal) {
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setUdid(myDeviceBean.getSet().get(i * 100 + j).getUdid());
                                deviceUniqueInfo.setdAppkey(myDeviceBean.getSet().get(i * 100 + j).getdAppkey());
                                deviceUniqueInfos_item.add(deviceUniqueInfo);
                            }
                        }
                        getDeviceInfo(deviceUniqueInfos_item);//请求设备信息
                    }

                } else {//加载失败
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                }
            } else if (tag.toString().equals(DEVICEINFO)) {//请求后台获取设备信息
                // Parsed before the activity check, so response must not be null here.
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (activity != null) {
                    if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                        if (devInfoList == null) {
                            devInfoList = new ArrayList<>();
                        }
                        // With several batches, the list grows with each reply and all pages are
                        // rebuilt each time.
                        devInfoList.addAll(deviceInfoBean.getDevInfoList());

                        DeviceInfoBean.DeviceInfo deviceInfo = null;
                        // Moves the first item whose udid equals current_udid to index 0. The
                        // break right after remove ends the for-each before the iterator can see
                        // the change.
                        for (DeviceInfoBean.DeviceInfo item : devInfoList) {
                            if (item.getUdid().equals(current_udid)) {
                                deviceInfo = item;
                                devInfoList.remove(item);
                                break;
                            }
                        }
                        if (deviceInfo != null) {
                            devInfoList.add(0, deviceInfo);
                            // Called only when the current device was found and moved.
                            adapter.sortData(0);
                        }

                        // One more page than devices: 3 devices give 4 pages and 4 dots.
                        deviceTotal = devInfoList.size() + 1;
                        mListViews.clear();
                        for (int i = 0; i < deviceTotal; i++) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_device, null);
                            mListViews.add(view);
                        }
                        // setAdapter is called again so the pager picks up the refilled
                        // mListViews.
                        viewPager.setAdapter(adapter);
                        buildCircles();
                        rl_load.setVisibility(View.GONE);
                        tv_load.setImageResource(R.drawable.card_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                        animationDrawable.stop();
                    } else {//加载失败
                        rl_load.setVisibility(View.VISIBLE);
                        tv_load.setImageResource(R.drawable.card_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                        animationDrawable.stop();
                        tv_load.setImageResource(R.drawable.im_reload);
                        tv_load.setEnabled(true);
                        tv_freshen.setVisibility(View.VISIBLE);
                        tv_tips.setText(R.string.add_device_loading_error);
                        tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                    }

                }
            } else if (tag.toString().equals(DEVICESTATUS)) {//请求设备状态
                // Accepted only when err is 0 and the list is non-null; any other reply leaves the
                // previous status list in place.
                DeviceBasicInfoBean deviceBasicInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceBasicInfoBean.class);
                if (deviceBasicInfoBean != null && deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null) {
                    deviceBasicInfoList = deviceBasicInfoBean.getList();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Holds a copy of the order passed to sortListData, which flushViewDatas applies to
     * devInfoList.
     */
    private List<DeviceInfoBean.DeviceInfo> dataShow = new ArrayList<>();

    /**
     * Copies the elements, so later adds or removes on the caller's list do not change dataShow.
     */
    public void sortListData(List<DeviceInfoBean.DeviceInfo> list) {
        dataShow.clear();
        dataShow.addAll(list);
    }

    /**
     * When both lists exist and dataShow is non-empty, it replaces devInfoList's contents and
     * jumps to page 0 without rebuilding the pages. Otherwise it refetches everything through
     * getMyBindDevice.
     */
    public void flushViewDatas() {
        if (devInfoList != null && dataShow != null && dataShow.size() > 0) {
            devInfoList.clear();
            devInfoList.addAll(dataShow);
            viewPager.setCurrentItem(0);
        } else {
            getMyBindDevice();
        }
    }

}
