/*
 * Lists sleep durations in minutes, marks the one equal to the current setting and passes a tapped
 * value to DeviceInfoActivity.setDeviceSleepTime. The value -1 is shown as no sleep, 10 is
 * labelled as recommended, and the last row hides its divider.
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
import com.taltalor.robot.ui.DeviceInfoActivity;

public class SetDeviceSleepTimeAdapter extends BaseAdapter {
	private Context context;
	private int[] timeList;
	/**
	 * Set only in the constructor; a click does not change it, so the mark stays on the value
	 * given here.
	 */
	private int current_sleep_time;

	public SetDeviceSleepTimeAdapter(Context context, int[] timeList,int current_sleep_time) {
		this.context = context;
		this.timeList = timeList;
		this.current_sleep_time = current_sleep_time;
	}

	@Override
	public int getCount() {
		return timeList.length;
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
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_device_sleep_time, parent, false);

		final int time = timeList[position];

		// 选择状态
		final ImageView iv_select = (ImageView) convertView
				.findViewById(R.id.iv_select);
		// An unmatched row uses device_icon_1 as its mark.
		if(current_sleep_time == time){
			iv_select.setImageResource(R.drawable.device_icon_select2);
		}else
			iv_select.setImageResource(R.drawable.device_icon_1);
		// 休眠时长
		final TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		if (time == 10) {
			tv_time.setText(time+ "分钟（推荐）");
		} else {
			// For example, 30 is shown as "30分钟" and -1 as "不休眠".
			tv_time.setText((time == -1) ? "不休眠":time+"分钟");
			
		}

		// The context is cast to DeviceInfoActivity only when a row is clicked, so another context
		// type fails on the first tap rather than at construction.
		convertView.findViewById(R.id.rl_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						((DeviceInfoActivity) context).setDeviceSleepTime(time);

					}
				});
		// 分割线
		View view_line = convertView.findViewById(R.id.view_line);
		// With five durations, only position 4 hides its divider line.
		if(position == timeList.length-1){
			view_line.setVisibility(View.GONE);
		}else{
			view_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
