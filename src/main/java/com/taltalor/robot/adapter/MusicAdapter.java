/*
 * Backs a playlist of PlayingItemVO entries and highlights the row at selectedIndex with a yellow
 * title, a visible play icon and a selected title. The favourite icon follows each item's isFa
 * flag. Taps on the favourite icon and on the row body go to MusicActivity's operateFav and play
 * methods, so the context must be a MusicActivity. The SectionIndexer methods return -1 or null,
 * so the list reports no sections.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.PlayerList;
import com.taltalor.robot.ui.MusicActivity;

import java.util.List;

public class MusicAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	public List<PlayerList.PlayingItemVO> list = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	
	public MusicAdapter(Context mContext, List<PlayerList.PlayingItemVO> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final PlayerList.PlayingItemVO mContent = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.music_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
			viewHolder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
			viewHolder.iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
			viewHolder.rl_context = (RelativeLayout) view.findViewById(R.id.rl_context);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
		viewHolder.tvTitle.setText(mContent.getName());
		if (mContent.isFa())
			viewHolder.iv_fav.setImageResource(R.drawable.icon_music_fav_select);
		else
			viewHolder.iv_fav.setImageResource(R.drawable.icon_music_fav);
		// Both branches set colour, play icon visibility and the selected state, because recycled
		// rows would otherwise keep the highlight of another item.
		if(position == selectedIndex) {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
			viewHolder.imPlayIcon.setVisibility(View.VISIBLE);
			viewHolder.imPlayIcon.setImageResource(R.drawable.icon_play);
			viewHolder.tvTitle.setSelected(true);
		}else{
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
			viewHolder.imPlayIcon.setVisibility(View.GONE);
			viewHolder. tvTitle.setSelected(false);
		}
		// One listener class serves both views and picks its action from the clicked view's id.
		viewHolder.iv_fav.setOnClickListener(new ViewClick(mContent, position));
		viewHolder.rl_context.setOnClickListener(new ViewClick(mContent, position));
		return view;
	}

	static final class ViewHolder {
		ImageView iv_fav;
		TextView tvTitle;
		TextView tv_bottom_line;
		ImageView imPlayIcon;
		RelativeLayout rl_context;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return -1;
	}

	@Override
	public int getPositionForSection(int section) {
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * Captures the item and its position at bind time so the activity receives the entry this row
	 * showed when tapped.
	 */
	class ViewClick implements View.OnClickListener{
		private PlayerList.PlayingItemVO playItem;
		private int pos;
		
		public ViewClick(PlayerList.PlayingItemVO playItem, int position) {
			this.playItem = playItem;
			this.pos = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_fav:
				((MusicActivity)mContext).operateFav(playItem);
				break;
			case R.id.rl_context:
				((MusicActivity)mContext).play(playItem, pos);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * notifyDataSetChanged rebinds the visible rows, which clears the old highlight and draws the
	 * new one.
	 */
	public void setSelectedIndex(int position) {
		selectedIndex = position;
		notifyDataSetChanged();
	}
	
	
}
