/*
 * Fills one section's grid of group tiles, with type 0 for members and any other value for
 * devices. Trailing positions of the list are drawn as action tiles, whatever data they hold, and
 * ordinary entries show avatar and nickname. Action tiles get a ViewClick whose code selects
 * inviteMember, addDevice or removeDevice on the hosting GroupDetailActivity.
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
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.view.CircleImageView;

import java.util.List;

public class GroupMemberInfoAdapter extends BaseAdapter {

	private Context context;
	private List<GroupMemberInfo> groupMemberInfo;
	private int type;// 0:成员，1：设备

	public GroupMemberInfoAdapter(Context context,List<GroupMemberInfo> groupMemberInfo,int type) {
		this.context=context;
		this.groupMemberInfo=groupMemberInfo;
		this.type=type;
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
		v = LayoutInflater.from(context).inflate(R.layout.em_group_member_info_item, null);
		final GroupMemberInfo memberInfo=groupMemberInfo.get(position);
		RelativeLayout rl_info=(RelativeLayout)v.findViewById(R.id.rl_info);
		CircleImageView avatar=(CircleImageView)v.findViewById(R.id.avatar);
		TextView name=(TextView)v.findViewById(R.id.name);
		if(type==0)
		{
			// In the member grid the first entry's name is yellow and the others are black.
			if(position==0)
			{
				name.setTextColor(context.getResources().getColor(R.color.color_yellow));
			}else 
			{
				name.setTextColor(context.getResources().getColor(R.color.color_black));
			}
			// The last member position is always the "添加" tile that invites a member.
			if(position==groupMemberInfo.size()-1)
			{
				avatar.setImageResource(R.drawable.chat_group_add);
				name.setText("添加");
				rl_info.setOnClickListener(new ViewClick(0));
			}else
			{
				String nameStr = null;
				// A null nickname shows as an empty name; otherwise the nickname is shown as it
				// is.
				if(memberInfo.getNickName() != null){
					nameStr = memberInfo.getNickName().equals("") ? "" :memberInfo.getNickName();
				}else{
					nameStr = "";
				}
				name.setText(nameStr);
				GroupMemberInfoAdapter.setUserAvatar(context, memberInfo.getAvatarURL(), avatar);
			}
		}else 
		{
			// A device list with one entry shows only the add tile. With more, the last entry is
			// "移除" (remove), the second last is "添加" (add), and earlier entries are devices, for
			// example 4 entries give 2 devices, then add, then remove.
			if(groupMemberInfo.size()==1)
			{
				avatar.setImageResource(R.drawable.chat_group_add);
				name.setText("添加");
				rl_info.setOnClickListener(new ViewClick(1));
			}else
			{
				if(position==groupMemberInfo.size()-1)
				{
					avatar.setImageResource(R.drawable.chat_group_delect);
					name.setText("移除");
					rl_info.setOnClickListener(new ViewClick(2));
				}else if(position==groupMemberInfo.size()-2){
					avatar.setImageResource(R.drawable.chat_group_add);
					name.setText("添加");
					rl_info.setOnClickListener(new ViewClick(1));
				}
				else{
					setUserAvatar(context, memberInfo.getAvatarURL(), avatar);
					String nameStr = null;
					if(memberInfo.getNickName() != null){
						nameStr = memberInfo.getNickName().equals("") ? "" : memberInfo.getNickName();
					}else{
						nameStr = "";
					}
					name.setText(nameStr);
				}
			}
		}
		return v;
	}
	
	/**
	 * Loads the avatar URL into the view with icon_chat_group_face1 as the placeholder image.
	 */
	public static void setUserAvatar(Context context,String avatar, CircleImageView imageView) {
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, imageView, R.drawable.icon_chat_group_face1);
	}
	/**
	 * Action code for a tile: 0 invites a member, 1 adds a device, 2 removes a device; other codes
	 * do nothing.
	 */
	class ViewClick implements View.OnClickListener{
    	private int type;
    	public ViewClick(int type){
    		this.type = type;
    	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_info:
				// Any exception, including a context that is not a GroupDetailActivity, is
				// swallowed, so the tap has no effect.
				try {
					if(type == 0){
						((GroupDetailActivity) context).inviteMember();
					}else if(type == 1){
						((GroupDetailActivity) context).addDevice();
					}else if(type == 2){
						((GroupDetailActivity) context).removeDevice();
					}
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
			
		}
    	
    }
}
