/*
 * Draws one page of a device carousel, showing either an "add new device" tile or a tile for one
 * device, chosen from the "pos" and "max" arguments. A device tile reads shared state from the
 * owning MyDeviceFragment: devInfoList supplies the name, avatar and udid, and deviceStatusList
 * supplies online state. The same fragment also supplies current_udid for the selection mark,
 * myDeviceBean for the app key and adapter for refresh. Taps on the avatar, gear or offline
 * overlay open DeviceInfoActivity, and a tap on the plus opens AddNewDeviceActivity, both launched
 * from the parent fragment. Tapping rl_set makes this device current by saving its udid and app
 * key and updating the parent. onAttach must have run before onCreateView, because the click
 * handlers use the cast activity.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.CircleImageView;

/**
 * 设备列表中每一个设备的显示
 */
public class DeviceFragment extends Fragment {
    /**
     * Set in onAttach by casting, so a host that is not a BaseActivity throws ClassCastException
     * there; used to build Intents and to call rightToLeft.
     */
    private BaseActivity activity;
    /**
     * Parent whose lists and current_udid are read and written here; it stays null when the no-arg
     * constructor is used, and then device tiles keep their defaults and clicks only toast or do
     * nothing.
     */
    private MyDeviceFragment myDeviceFragment;
    private CircleImageView ivDevice, view_offline;  // 设备图片
    private TextView tvDeviceName;// 设备名称
    private ImageView ivDeviceAdd; // 增加设备图片
    private ImageView iv_set, iv_select; // 设置(小齿轮)
    private RelativeLayout rl_set;

    public DeviceFragment() {
    }

    /**
     * The parent is kept only in this field, not in the arguments bundle, so an instance
     * re-created through the no-arg constructor has no parent.
     */
    public DeviceFragment(MyDeviceFragment myDeviceFragment) {
        this.myDeviceFragment = myDeviceFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container,
                false);
        initView(view);
        // getArguments() must be non-null; a missing key reads as 0. max counts pages including
        // the trailing add page: with max 3, pos 0 and 1 are devices and pos 2 is the plus.
        final int pos = getArguments().getInt("pos");
        int max = getArguments().getInt("max");
        // max of 0 or 1 means there are no devices, so the only page is the add tile.
        if (max <= 1) {
            ivDevice.setVisibility(View.GONE);
            iv_set.setVisibility(View.GONE);
            rl_set.setVisibility(View.INVISIBLE);
            ivDeviceAdd.setVisibility(View.VISIBLE);
            ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
            ivDeviceAdd.setOnClickListener(new ViewClick(pos));
            tvDeviceName.setText("添加新设备");
        } else {
            if (pos == max - 1) { // 最后一页是加号
                ivDevice.setVisibility(View.GONE);
                iv_set.setVisibility(View.GONE);
                rl_set.setVisibility(View.INVISIBLE);
                ivDeviceAdd.setVisibility(View.VISIBLE);
                ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
                ivDeviceAdd.setOnClickListener(new ViewClick(pos));
                tvDeviceName.setText("添加新设备");
            } else {
                // The bundled image is set first so it shows while any network avatar loads.
                ivDevice.setImageResource(R.drawable.im_device);
                ivDevice.setVisibility(View.VISIBLE);
                ivDevice.setOnClickListener(new ViewClick(pos)); //点击图片可以进去设备设置界面
                view_offline.setOnClickListener(new ViewClick(pos));  //点击图片可以进去设备设置界面
                iv_set.setOnClickListener(new ViewClick(pos));//点击齿轮后可以进入设备设置界面
                iv_set.setVisibility(View.VISIBLE);
                rl_set.setVisibility(View.VISIBLE);
                ivDeviceAdd.setVisibility(View.GONE);
                // If pos is outside devInfoList, the tile keeps the layout's default name and
                // overlay, and rl_set gets no listener.
                if (myDeviceFragment != null
                        && myDeviceFragment.devInfoList != null
                        && pos < myDeviceFragment.devInfoList.size()) {
                    final DeviceInfoBean.DeviceInfo deviceInfo = myDeviceFragment.devInfoList
                            .get(pos);

                    if (myDeviceFragment != null
                            && myDeviceFragment.deviceStatusList != null) {
                        // Status is matched by udid and the first match wins; online == 2 shows
                        // the offline overlay. With no matching entry the overlay keeps its layout
                        // visibility.
                        for (DeviceStatusBean.DeviceStatus item : myDeviceFragment.deviceStatusList) {
                            if (deviceInfo.getUdid().equals(item.getUdid())) {
                                if (item.getOnline() == 2) {
                                    view_offline.setVisibility(View.VISIBLE);
                                } else {
                                    view_offline.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                    }

                    // Without a nickname the label is "设备" plus the udid's last four characters,
                    // e.g. udid "A1B2C3D4" gives "设备C3D4"; this needs a udid at least four
                    // characters long, or substring throws.
                    if (deviceInfo.getNickName() != null
                            && !deviceInfo.getNickName().equals("")) {
                        tvDeviceName.setText(deviceInfo.getNickName());
                    } else {
                        tvDeviceName.setText("设备"
                                + deviceInfo.getUdid().substring(
                                deviceInfo.getUdid().length() - 4));
                    }

                    // The network avatar is requested only for a non-empty URL, with im_device
                    // passed along as the loader's fallback image.
                    if (deviceInfo.getAvatarURL() != null
                            && !deviceInfo.getAvatarURL().equals("")) {
                        ImageLoaderUtils.getInstance().getImgFromNetByUrl(
                                deviceInfo.getAvatarURL(), ivDevice,
                                R.drawable.im_device);
                    }

                    // current_udid must be non-null here; the filled mark select2 shows only on
                    // the tile of the current device.
                    if (myDeviceFragment.current_udid
                            .equals(deviceInfo.getUdid())) {
                        iv_select.setImageResource(R.drawable.device_icon_select2);
                    } else {
                        iv_select.setImageResource(R.drawable.device_icon_select1);
                    }

                    // Makes this page's device the current one.
                    rl_set.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // 保存UDID
                            SharedPreferences sharedPreferences = myDeviceFragment.getActivity()
                                    .getSharedPreferences("karrobot_shared",
                                            Activity.MODE_PRIVATE);
                            // commit() writes synchronously, so udId is stored before the rest of
                            // this handler runs.
                            sharedPreferences.edit()
                                    .putString("udId", deviceInfo.getUdid())
                                    .commit();
                            // Every set entry with this udid writes its app key, so if udids
                            // repeat, the last one wins.
                            if (myDeviceFragment.myDeviceBean != null && myDeviceFragment.myDeviceBean.getSet() != null) {
                                for (MyDeviceBean.Udid udidbean : myDeviceFragment.myDeviceBean.getSet()) {
                                    if (udidbean.getUdid().equals(deviceInfo.getUdid())) {
                                        SharedPreferencesHelper.setDeviceAppkey(myDeviceFragment.getActivity(), udidbean.getdAppkey());
                                    }
                                }
                            }
                            // current_udid has just been set to this device, so the check below
                            // picks select2 and this tile shows as selected.
                            myDeviceFragment.current_udid = deviceInfo
                                    .getUdid();

                            if (myDeviceFragment.current_udid
                                    .equals(deviceInfo.getUdid())) {
                                iv_select.setImageResource(R.drawable.device_icon_select2);
                            } else {
                                iv_select.setImageResource(R.drawable.device_icon_select1);
                            }

                            // The parent's adapter is asked to refresh so that other pages can
                            // redraw their selection marks against the new current_udid.
                            if (myDeviceFragment != null
                                    && myDeviceFragment.adapter != null) {
                                myDeviceFragment.adapter.notifyDataSetChanged();
                            }
                        }
                    });


                }
            }
        }
        return view;
    }

    /**
     * Each instance remembers the page index it was created for, and it dispatches on the id of
     * the clicked view.
     */
    class ViewClick implements View.OnClickListener {
        private int pos;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivDevice: // 头像
                case R.id.iv_set: // 设置
                case R.id.view_offline: // 离线
                    // The udid is read from devInfoList when the tap happens, not when the page
                    // was built; if pos no longer fits the list, a toast asks the user to pick
                    // again.
                    if (myDeviceFragment != null
                            && myDeviceFragment.devInfoList != null
                            && pos < myDeviceFragment.devInfoList.size()) {
                        // 跳转到设备信息界面
                        Intent intent = new Intent(activity,
                                DeviceInfoActivity.class);
                        intent.putExtra(
                                "udid",
                                myDeviceFragment.devInfoList.get(pos)
                                        .getUdid());
                        // Launching through the parent fragment with request code 1000 returns the
                        // result to the parent's onActivityResult rather than to this page.
                        myDeviceFragment.startActivityForResult(intent, 1000);
                        activity.rightToLeft();
                    } else {
                        Toaster.showShortToast(getActivity(), "请重新选择设备");
                    }
                    break;
                // With no parent fragment a tap on the plus does nothing.
                case R.id.ivDeviceAdd:
                    // 添加新设备
                    if (myDeviceFragment != null) {

                        // 进入添加新设备界面
                        Intent add_intent = new Intent(activity,
                                AddNewDeviceActivity.class);
                        myDeviceFragment.startActivityForResult(add_intent,
                                1000);
                        activity.rightToLeft();
                    }
                    break;
            }
        }
    }

    /**
     * Must run before onCreateView touches any view field; the avatar gets a 10 border width and
     * the offline overlay none.
     */
    private void initView(View view) {
        ivDevice = (CircleImageView) view.findViewById(R.id.ivDevice);
        ivDevice.setBorderWidth(10);
        view_offline = (CircleImageView) view.findViewById(R.id.view_offline);
        view_offline.setBorderWidth(0);
        rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
        iv_select = (ImageView) view.findViewById(R.id.iv_select);
        iv_set = (ImageView) view.findViewById(R.id.iv_set);

        tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
        ivDeviceAdd = (ImageView) view.findViewById(R.id.ivDeviceAdd);

    }
}
