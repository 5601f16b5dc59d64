/*
 * Lists two sections of a group's details, with a label, a count and a grid for each: position 0
 * is members, with a QR-code row, and position 1 is devices. Each grid is filled by a
 * GroupMemberInfoAdapter whose type matches the section, and that adapter appends action tiles to
 * the same lists. The counts subtract those tiles.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.GroupMemberInfo;
import com.taltalor.robot.ui.chat.GroupDetailActivity;
import com.taltalor.robot.view.ExpandGridView;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	private Context context;
	private List<List<GroupMemberInfo>> groupMemberInfo;
	public GroupMemberAdapter(Context context,List<List<GroupMemberInfo>> groupMemberInfo) {
		this.context=context;
		this.groupMemberInfo=groupMemberInfo;
	}

	@Override
	public int getCount() {
		return groupMemberInfo.size();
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
	public View getView(final int position, View v, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores the recycled view, so each call builds a
		// new grid adapter.
		v = LayoutInflater.from(context).inflate(R.layout.em_group_member_item, null);
		final List<GroupMemberInfo> memberInfo=groupMemberInfo.get(position);
		TextView type=(TextView)v.findViewById(R.id.type);
		RelativeLayout rl_qrcode = (RelativeLayout)v.findViewById(R.id.rl_qrcode);
		if(position==0)
		{
			type.setText("成员");
			rl_qrcode.setVisibility(View.VISIBLE);
		}
		else if(position==1)
		{
			type.setText("设备");
			rl_qrcode.setVisibility(View.GONE);
		}
		TextView num=(TextView)v.findViewById(R.id.num);
		ExpandGridView gv_member=(ExpandGridView)v.findViewById(R.id.gv_member);
		if(position==0)
		{
			// The member list ends with the "add" tile, so one entry is subtracted, for example 4
			// entries give "(3人)".
			if(memberInfo.size()>0)
				num.setText("("+(memberInfo.size()-1)+"人)");
			else
				num.setText("(0人)");
			GroupMemberInfoAdapter adapter=new GroupMemberInfoAdapter(context,memberInfo,0);
			gv_member.setAdapter(adapter);
		}else {
			int count=0;
			// The device list ends with "add" and "remove" tiles, so two are subtracted, for
			// example 5 entries give "(3台)". A single entry, or an empty list, which would give
			// -2, shows 0.
			if(memberInfo.size()==1)
				count=0;
			else
				count=memberInfo.size()-2;
			if(count<0)
				count=0;
			num.setText("("+count+"台)");
			GroupMemberInfoAdapter adapter=new GroupMemberInfoAdapter(context,memberInfo,1);
			gv_member.setAdapter(adapter);
		}
		//二维码
		rl_qrcode.setOnClickListener(new View.OnClickListener() {
			
			// The QR row is visible only in the members section; its click requires the context to
			// be a GroupDetailActivity.
			@Override
			public void onClick(View v) {
				((GroupDetailActivity)context).showQRDialog();
			}
		});
		return v;
	}

	

	
}
