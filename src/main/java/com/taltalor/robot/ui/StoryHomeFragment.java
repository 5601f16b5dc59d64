/*
 * Shows a story home screen with four swipeable tabs: a device page, recommendations, collection
 * and history. Tab headers and a sliding indicator are kept in step with the pager through one
 * page-change listener. It also tracks the bound device's online and playing state to drive a
 * status icon. Each resume or un-hide sends a status request for the stored devices. The response
 * is cached in preferences, and both the icon click handler and updateDeviceStatus read that cache
 * later rather than calling the server again.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.util.DialogUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class StoryHomeFragment extends BaseFragment {
    String TAG = StoryHomeFragment.class.getSimpleName();

    /**
     * Tag passed with the status request; okCallBack.onResponse only handles responses carrying
     * this exact tag.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";

    private View view;
    protected Activity mActivity;
    private List<Fragment> fragments;
    private FragmentAdapter adapter;
    TextView tv_device, tv_recommend, tv_collection, tv_history;
    RelativeLayout rl_select;
    ImageView iv_status;
    ViewPager vp_story;
    View view_line;

    /**
     * X offset where the last indicator animation ended. Each new TranslateAnimation starts here,
     * so the indicator moves on from where it stopped rather than jumping back. Zero is the layout
     * position, which matches tab 1.
     */
    private float current_pos = 0;

    /**
     * Kept apart from the fragments list so the status refresh paths can reach the device page
     * directly.
     */
    public MyDeviceFragment myDeviceFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Empties the container before inflating. The inflated view is not attached here (false)
        // because the framework adds the returned view itself.
        container.removeAllViews();
        view = inflater.inflate(R.layout.fragment_story, container, false);
        initLayout(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume does not run when the fragment is shown again through a hide/show transaction,
        // so onHiddenChanged repeats this refresh for that case.
        queryDeviceStatus();
        if (myDeviceFragment != null) {
            myDeviceFragment.getDeviceStatus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryDeviceStatus();
            if (myDeviceFragment != null) {
                myDeviceFragment.getDeviceStatus();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity serves preference reads, intents and the support fragment manager.
        // onAttach runs before onCreateView, so initLayout can use it.
        mActivity = activity;
    }

    private void initData() {
    }

    private void initLayout(View view) {
        tv_device = view.findViewById(R.id.tv_device);
        tv_recommend = view.findViewById(R.id.tv_recommend);
        tv_collection = view.findViewById(R.id.tv_collection);
        tv_history = view.findViewById(R.id.tv_history);
        iv_status = view.findViewById(R.id.iv_status);
        rl_select = view.findViewById(R.id.rl_select);
        vp_story = view.findViewById(R.id.vp_story);
        view_line = view.findViewById(R.id.view_line);

        // Page order sets the tab indices used in onClick and onTabChange: 0 device, 1 recommend,
        // 2 collection, 3 history.
        fragments = new ArrayList<>();
        myDeviceFragment = new MyDeviceFragment();
        fragments.add(myDeviceFragment);
        fragments.add(new StoryRecommendFragment());
        fragments.add(new CollectionFragment());
        fragments.add(new HistoryFragment());
        // The listener is set before the first setCurrentItem calls below, so those calls also
        // reach onTabChange through onPageSelected.
        vp_story.setOnPageChangeListener(pageChangeListener);
        adapter = new FragmentAdapter(((FragmentActivity) mActivity).getSupportFragmentManager());

        vp_story.setAdapter(adapter);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        tv_device.setOnClickListener(this);
        iv_status.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        tv_history.setOnClickListener(this);

        //默认选择热点推荐
        vp_story.setCurrentItem(1);
        adapter.notifyDataSetChanged();

        iv_status.setVisibility(View.VISIBLE);
        //判断是否绑定了设备
        String udid_str = SharedPreferencesHelper.getUdId(mActivity);
        // With no bound device id, the device page is selected instead of recommendations.
        if (udid_str == null || udid_str.equals("")) {
            vp_story.setCurrentItem(0);
            adapter.notifyDataSetChanged();
            // view_line has no measured width while the view is still being created, so an
            // onTabChange(0) fired at that point would animate to offset zero. The 300 ms delay
            // runs it again once layout has given view_line a width.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabChange(0);
                }
            }, 300);
        }
    }

    /**
     * 查询当前的设备信息
     */
    public void queryDeviceStatus() {
        // The stored device list is parsed from preferences. If it is null or empty, a single
        // entry is built from the bound udid and device appkey, so the request still carries at
        // least one device.
        List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(mActivity));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(mActivity));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(mActivity));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            // The result arrives asynchronously in okCallBack, which matches it by the
            // QUERY_DEVICE_STATUS tag.
            HttpUtils.queryDeviceStatusNew(mActivity, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device:
                vp_story.setCurrentItem(0);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_recommend:
                vp_story.setCurrentItem(1);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_collection:
                vp_story.setCurrentItem(2);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_history:
                vp_story.setCurrentItem(3);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_status:
                // Opening the player needs a bound device; without one, only a toast is shown.
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                if (udid == null || udid.equals("")) {
                    Toaster.showShortToast(mActivity, "请先绑定设备");
                    return;
                }
                //查询设备状态是否在线
                List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                if (deviceStatusList != null) {
                    for (DeviceStatusBean.DeviceStatus deviceStatu : deviceStatusList) {
                        if (udid.equals(deviceStatu.getUdid()) && deviceStatu.getOnline() == 2) {
                            Toaster.showShortToast(mActivity, getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                Intent music_intent = new Intent(mActivity, MusicActivity.class);
                // Opens the player with the isCP extra set to false.
                music_intent.putExtra("isCP", false);
                startActivity(music_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.iv_search:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Moves rl_select to the chosen tab and recolours the headers: #ff505f for the selected one,
     * #202020 for the rest. The target offset is (position − 1) × view_line width. For example,
     * with a width of 180 px, going from tab 1 to tab 3 animates from 0 to 360, and current_pos
     * becomes 360.
     */
    private void onTabChange(int position) {
        TranslateAnimation animation = null;
        switch (position) {
            case 0:
                animation = new TranslateAnimation(current_pos, -view_line.getWidth() * 1, 0, 0);
                current_pos = -view_line.getWidth() * 1;
                tv_device.setTextColor(Color.parseColor("#ff505f"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 1:
                animation = new TranslateAnimation(current_pos, 0, 0, 0);
                current_pos = 0;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#ff505f"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 2:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 1, 0, 0);
                current_pos = view_line.getWidth() * 1;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#ff505f"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 3:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 2, 0, 0);
                current_pos = view_line.getWidth() * 2;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#ff505f"));
                break;
        }

        // setFillAfter keeps the indicator at the end offset once the animation finishes, so
        // current_pos stays in step with what is on screen.
        animation.setFillAfter(true);
        animation.setDuration(300);
        rl_select.startAnimation(animation);
    }

    /**
     * Serves the fragment instances created in initLayout rather than building new ones per
     * position.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so this adapter supplies no saved pager state.
            return null;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            onTabChange(position);

            // The device page is only refreshed once its adapter exists, which means its view has
            // been built.
            if (position == 0 && myDeviceFragment != null) {
                if (myDeviceFragment.adapter != null) {
                    myDeviceFragment.flushViewDatas();
                    myDeviceFragment.adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private int mCurrentPosition = 1;

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onResponse(Object object, Object tag) {
            // Responses to other tags are ignored here.
            if (tag.equals(QUERY_DEVICE_STATUS)) {
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(object.toString(), DeviceStatusBean.class);
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                // A missing body, a non-zero err or a null list leaves both the cache and the icon
                // unchanged.
                if (deviceStatusBean == null || deviceStatusBean.getErr() != 0 || deviceStatusBean.getList() == null) {
                    return;
                }

                // Caches the raw status list for onClick and updateDeviceStatus. It is written
                // before myDeviceFragment.updateDeviceStatus is called.
                SharedPreferencesUtils.setDeviceStatus(mActivity, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                //设置当前在线设备的播放状态
                if (myDeviceFragment != null) {
                    myDeviceFragment.updateDeviceStatus();
                }
                //判断当前设备的播放状态
                for (DeviceStatusBean.DeviceStatus bean : deviceStatusBean.getList()) {
                    if (bean.getUdid().equals(udid)) {
                        if (bean.getOnline() == 2) {
                            iv_status.setImageResource(R.drawable.home_music_stop);
                            break;
                        }
                        if (bean.getPlaying() == 1) {//1代表正在播放
                            iv_status.setImageResource(R.drawable.home_music_playing);
                            // The playing drawable is cast to AnimationDrawable and started, so
                            // home_music_playing has to be a frame animation resource.
                            AnimationDrawable frameAnim = (AnimationDrawable) iv_status.getDrawable();
                            frameAnim.start();
                            break;
                        }

                        iv_status.setImageResource(R.drawable.home_music_stop);
                        break;
                    }
                }
            }
        }

        @Override
        public void onAfter(Object tag) {
            // Runs after the request completes, to dismiss any dialog that DialogUtils is showing.
            DialogUtils.dismissDialog();
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }
    };

    /**
     * This method reads only the cached status, with the rule of `onResponse`: playing == 1
     * shows the animated icon, any other value shows stop.
     */
    public void updateDeviceStatus() {
        // The device page is updated first, then the home status icon.
        if (myDeviceFragment != null) {
            myDeviceFragment.updateDeviceStatus();
        }

        //判断当前设备的播放状态
        String udid = SharedPreferencesHelper.getUdId(mActivity);
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if (deviceStatusList == null) {
            return;
        }
        for (DeviceStatusBean.DeviceStatus bean : deviceStatusList) {
            // The bound udid is the receiver of equals here, so an entry with a null udid does not
            // match.
            if (udid.equals(bean.getUdid())) {
                if (bean.getOnline() == 2) {
                    iv_status.setImageResource(R.drawable.home_music_stop);
                    break;
                }

                if (bean.getPlaying() != 1) {
                    iv_status.setImageResource(R.drawable.home_music_stop);
                    break;
                }

                iv_status.setImageResource(R.drawable.home_music_playing);
                AnimationDrawable frameAnim = (AnimationDrawable) iv_status.getDrawable();
                frameAnim.start();
                break;
            }
        }
    }
}
