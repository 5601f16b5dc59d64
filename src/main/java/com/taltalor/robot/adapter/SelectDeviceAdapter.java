/*
 * Builds one row per device for the music screen's device picker, inflating a fresh row on every
 * call. Each row shows an avatar, a name and a select mark, and the mark is lit when the row's
 * udid equals the activity's select_udid field. Tapping a row first reads the cached device
 * statuses from shared preferences and refuses devices marked offline. Otherwise it stores the
 * udid in the activity, redraws the list and closes the activity's popup.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.ui.MusicActivity;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.CircleImageView;

import java.util.List;

public class SelectDeviceAdapter extends BaseAdapter {
	private MusicActivity context;
	private List<DeviceInfoBean.DeviceInfo> deviceInfoList;

	public SelectDeviceAdapter(Context context,
			List<DeviceInfoBean.DeviceInfo> deviceInfoList) {
		// The cast requires a MusicActivity: any other context throws ClassCastException here, and
		// both getView and the click handler read select_udid and call dismissSelectPop on it.
		this.context = (MusicActivity) context;
		this.deviceInfoList = deviceInfoList;
	}

	@Override
	public int getCount() {
		return deviceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so no listener or image from
		// an earlier item is carried into a reused row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.em_manage_device_item, parent, false);

		final DeviceInfoBean.DeviceInfo deviceInfo = deviceInfoList.get(position);

		// 设备头像
		CircleImageView avatar = (CircleImageView) convertView
				.findViewById(R.id.avatar);
		// The first position always shows the local phone icon, whatever avatar URL its bean
		// holds.
		if (position == 0) {
			avatar.setImageResource(R.drawable.chat_im_moble);
		} else {
			setUserAvatar(deviceInfo.getAvatarURL(), avatar);
		}
		// 选择状态
		final ImageView iv_select = (ImageView) convertView
				.findViewById(R.id.iv_select);
		// equals is called on select_udid, so the activity must set it to a non-null value before
		// the list is drawn.
		if (context.select_udid.equals(deviceInfo.getUdid())) {
			iv_select.setImageResource(R.drawable.device_icon_select2);
		} else {
			iv_select.setImageResource(R.drawable.device_icon_select1);
		}
		// 设备名字
		final TextView name = (TextView) convertView.findViewById(R.id.name);
		// The name falls back to the udid when the nickname is null or empty, so a device with no
		// nickname is shown by its udid.
		if (deviceInfo.getNickName() != null) {
			if (!deviceInfo.getNickName().equals("")) {
				name.setText(deviceInfo.getNickName());
			} else {
				name.setText(deviceInfo.getUdid());
			}
		} else {
			name.setText(deviceInfo.getUdid());
		}

		convertView.findViewById(R.id.rl_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// 获取缓存中的设备状态判断是否离线
						String deviceStatuslogString = SharedPreferencesUtils.getDeviceStatus(context);
						List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(deviceStatuslogString);
						// If the cached JSON yields a null list, the offline check is skipped and
						// the tap goes on to select the device.
						if (deviceStatusList != null) {
							for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
								// 在线状态为2表示设备离线
								if (deviceInfo.getUdid().equals(deviceStatus.getUdid())
										&& deviceStatus.getOnline() == 2) {
									// The first offline entry whose udid matches ends the handler,
									// so neither the selection nor the popup changes.
									Toaster.showShortToast(context, context.getString(R.string.device_off_line));
									return;
								}
							}
						}
						
						// An entry with a null or empty udid is accepted only when
						// Utils.getWifiState returns true; otherwise a network toast is shown and
						// the tap is dropped.
						if (deviceInfo.getUdid() == null||deviceInfo.getUdid().equals("")) {
							if (Utils.getWifiState(context)) {
							} else {
								Toaster.showShortToast(context, context.getString(R.string.network_enable));
								return;
							}
						}
						// 切换选中状态
						deviceInfo.setSelect(!deviceInfo.isSelect());
						// select_udid is set to this udid whether the toggle turned the flag on or
						// off, and the rows rebuilt by notifyDataSetChanged take their marks from
						// select_udid.
						context.select_udid = deviceInfo.getUdid();
						if (deviceInfo.isSelect()) {
							iv_select.setImageResource(R.drawable.device_icon_select2);
						} else {
							iv_select.setImageResource(R.drawable.device_icon_select1);
						}
						notifyDataSetChanged();
						// 弹窗消失
						context.dismissSelectPop();
					}
				});
		return convertView;
	}

	/**
	 * Static, so other code can load an avatar the same way; icon_avatar1 is passed as the default
	 * drawable.
	 */
	public static void setUserAvatar(String userAvatar, ImageView view) {
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(userAvatar, view,
				R.drawable.icon_avatar1);
	}

}
