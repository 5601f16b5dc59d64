/*
 * Binds play history items to music_item rows and highlights one selected row. setSelectedIndex
 * stores the position and redraws the list. bindData compares each position with that index to
 * choose the title colour, the selected state and whether the play icon shows.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.PlayerList;

import java.util.List;

/**
 * Play history rows: the name, the favourite mark, and the play icon on the selected row.
 */
public class HistoryStoryAdapter extends BaseViewHolderAdapter<PlayerList.PlayingItemVO> {
    /**
     * The same list object the base adapter reads, so changes made through it appear after
     * notifyDataSetChanged.
     */
    public List<PlayerList.PlayingItemVO> list;
    /**
     * -1: no row is highlighted.
     */
    private int selectedIndex = -1;

    public HistoryStoryAdapter(Context context, List<PlayerList.PlayingItemVO> list) {
        super(context, list, R.layout.music_item);
        this.list = list;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Redraws every visible row, so the old highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    protected void bindData(int pos, PlayerList.PlayingItemVO itemData) {
        TextView title = (TextView) getViewFromHolder(R.id.title);
        ImageView playIcon = (ImageView) getViewFromHolder(R.id.imPlayIcon);
        title.setText(itemData.getName());
        ((ImageView) getViewFromHolder(R.id.iv_fav)).setImageResource(itemData.isFa() ? R.drawable.icon_music_fav_select : R.drawable.icon_music_fav);
        // Colour, selection and icon visibility are set in both cases, because a recycled row may
        // still carry the previous item's highlight.
        boolean selected = pos == selectedIndex;
        title.setTextColor(context.getResources().getColor(selected ? R.color.color_yellow : R.color.color_black));
        title.setSelected(selected);
        // The icon resource is set on every bind, so a recycled row never shows another drawable.
        playIcon.setImageResource(R.drawable.icon_play);
        playIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
