/*
 * Backs a selectable list of devices, with each row showing an avatar, a name and a select mark.
 * Tapping a row's info area flips the select flag on the DeviceInfo object itself. The selection
 * therefore lives in the shared list, where callers can read it, and not in the views.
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
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.view.CircleImageView;

import java.util.List;

public class ManagerDeviceAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceInfoBean.DeviceInfo> deviceInfoList;

	public ManagerDeviceAdapter(Context context, List<DeviceInfoBean.DeviceInfo> deviceInfoList) {
		this.context = context;
		this.deviceInfoList = deviceInfoList;
	}

	public int getCount() {
		return deviceInfoList.size();
	}

	public Object getItem(int index) {
		// Returns the index, not the DeviceInfo.
		return index;
	}

	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call, and the recycled view passed in is ignored.
		// Passing the parent with attachToRoot false applies its layout params without adding the
		// row.
		view = LayoutInflater.from(context).inflate(R.layout.em_manage_device_item, viewGroup, false);
		final DeviceInfoBean.DeviceInfo deviceInfo = deviceInfoList.get(index);
		CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
		setUserAvatar(deviceInfo.getAvatarURL(), avatar);
		final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
		if(deviceInfo.isSelect()){
			iv_select.setImageResource(R.drawable.icon_select2);
		}else{
			iv_select.setImageResource(R.drawable.icon_select1);
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		// A null or empty nickname falls back to the udid. For example, nickname "" shows the
		// udid.
		if(deviceInfo.getNickName() != null){
			name.setText(!deviceInfo.getNickName().equals("") ? deviceInfo.getNickName() : deviceInfo.getUdid());
		}else{
			name.setText(deviceInfo.getUdid());
		}
		view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model flag is flipped first, and the image of this row is then set from the
				// new value.
				deviceInfo.setSelect(!deviceInfo.isSelect());
				if(deviceInfo.isSelect()){
					iv_select.setImageResource(R.drawable.icon_select2);
				}else{
					iv_select.setImageResource(R.drawable.icon_select1);
				}
			}
		});
		return view;
	}

	/**
	 * Static helper that passes the URL, the target view and icon_avatar1 to ImageLoaderUtils.
	 */
	public static void setUserAvatar(String url, ImageView imageView) {
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(url, imageView, R.drawable.icon_avatar1);
	}
}
