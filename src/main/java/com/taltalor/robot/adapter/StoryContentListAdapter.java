/*
 * Backs a list of audio items and reuses rows through a ViewHolder kept in each view's tag. Each
 * row shows the item's title, a shortened play count and a "more" button that opens a bottom popup
 * for that item. The row at selectedIndex is drawn in yellow with a play icon. setSelectedIndex
 * and updateListView change state and then call notifyDataSetChanged so the rows are redrawn; the
 * SectionIndexer methods report no sections.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.AudioContent;
import com.taltalor.robot.view.PopupWindowMusicFromBottom;

import java.util.List;

public class StoryContentListAdapter extends BaseAdapter implements SectionIndexer{
	private List<AudioContent> list = null;
	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1; // 當前選中的項


	public StoryContentListAdapter(Context mContext, List<AudioContent> list) {
		this.mContext = mContext;
		this.list = list;
	}


	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<AudioContent> list){
		// The given list is stored as-is and must not be null, because getCount calls size on it.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final AudioContent  mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout_* attributes on the item layout's root
			// are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_story_content_item, null);
			viewHolder.tvTitle = (TextView)view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView)view.findViewById(R.id.catalog);
			viewHolder.tvLin = (TextView)view.findViewById(R.id.tvLin);
			viewHolder.tv_bottom_line=(TextView) view.findViewById(R.id.tv_bottom_line);
			viewHolder.imPlayIcon = (ImageView)view.findViewById(R.id.imPlayIcon);
			viewHolder.iv_more = (ImageView)view.findViewById(R.id.iv_more);
			viewHolder.tv_num = (TextView)view.findViewById(R.id.tv_num);
			view.setTag(viewHolder);
		} else {
			// A recycled row already holds its ViewHolder, so findViewById is not repeated.
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_num.setText(getPlayCount(mContent.getC()));
		// The letter header and top line are hidden on every bind, so recycled rows never show
		// them.
		viewHolder.tvLetter.setVisibility(View.GONE);
		viewHolder.tvLin.setVisibility(View.GONE);
		viewHolder.iv_more.setVisibility(View.VISIBLE);

		// A new listener is set on each bind so that it captures this position's item and replaces
		// the one left by the row's previous item.
		viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The `this` passed here is the anonymous click listener, not the adapter.
				PopupWindowMusicFromBottom popupView = new PopupWindowMusicFromBottom(mContext, this, mContent);
				popupView.setFocusable(false);
				popupView.showPopupView(v);
			}
		});

		// 底部线
		if(position == list.size()-1){
			viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);	
		}
		// 判断是否为正在播放的那个歌曲，刷新显示
		viewHolder.tvTitle.setText(this.list.get(position).getN());

		// Both branches set the color, the icon visibility and the selected state, so a recycled
		// row does not keep an earlier highlight.
		if(position==selectedIndex)
		{
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
			viewHolder.imPlayIcon.setVisibility(View.VISIBLE);
			viewHolder.imPlayIcon.setImageResource(R.drawable.icon_play);
			viewHolder.tvTitle.setSelected(true);
		}
		else
		{
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
			viewHolder.imPlayIcon.setVisibility(View.GONE);
			viewHolder.tvTitle.setSelected(false);
		}


		return view;

	}

	/**
	 * Digits are truncated, not rounded: 1234 gives 1 and 234/100 = 2, so "1.2k"; 1999 gives
	 * "1.9k"; 56789 gives 5 and 6789/1000 = 6, so "5.6w"; above 9999999 the result is "1000w+". A
	 * negative count falls in the first branch and is shown as is.
	 */
	private String getPlayCount(int num) {
		String result="0";

		if( num <= 999){
			result = String.valueOf(num);
		}else if(999 < num && num <= 9999){
			result = String.valueOf(num/1000)+"."+String.valueOf((num%1000)/100)+"k";
		}else if(9999 < num && num <= 9999999){
			result = String.valueOf(num/10000)+"."+String.valueOf((num%10000)/1000)+"w";
		}else if(9999999 < num){
			result = "1000w+";
		}
		return result;
	}
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * -1 for every position means no section is reported.
	 */
	public int getSectionForPosition(int position) {
		return -1;
	}

	/**
	 * -1 for every section means no row can be found by section.
	 */
	public int getPositionForSection(int section) {
		return -1;
	}

	/**
	 * Cached per inflated row through setTag, holding that row's child views.
	 */
	static final class ViewHolder {
		/**
		 * 播放按钮
		 */
		ImageView imPlayIcon;
		/**
		 * 文字说明
		 */
		TextView tvTitle;
		/**
		 * 首字母视图
		 */
		TextView tvLetter;
		/**
		 * 顶部水平线
		 */
		TextView tvLin;
		/**
		 * 底部水平线
		 */
		TextView tv_bottom_line;

		/**
		 * 播放次数
		 */
		TextView tv_num;

		/**
		 * 更多
		 */
		ImageView iv_more;

	}

	@Override
	public Object[] getSections() {
		// null means the list offers no section labels.
		return null;
	}

}
