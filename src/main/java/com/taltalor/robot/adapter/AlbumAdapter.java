/*
 * Feeds a list of sections, each drawn as a titled block over a nested grid of tag cells. For each
 * row it binds the title and a header image, and sets a click that opens StorySortListActivity for
 * that section. It then sizes the grid cells from the device width and the column count, sorts the
 * section's tag list in place with ComparatorTag, and hands that list to a new AlbumItemAdapter.
 * The device width must be in pixels, because dp margins are converted and subtracted from it.
 */
package com.taltalor.robot.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.SectionModel;
import com.taltalor.robot.ui.StorySortListActivity;
import com.taltalor.robot.util.ComparatorTag;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.MobileUtils;
import com.taltalor.robot.view.ExpandGridView;

import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context mActivity;
    public List<SectionModel> sectionModel = null;
    private int device_width;

    public AlbumAdapter(Context context, List<SectionModel> list, int device_width) {
        this.mActivity = context;
        this.sectionModel = list;
        this.device_width = device_width;
    }

    @Override
    public int getCount() {
        return sectionModel.size();
    }

    @Override
    public Object getItem(int position) {
        // Answers with the position itself, not the SectionModel; code that needs the model reads
        // sectionModel directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row inflates the layout and caches its view lookups; a recycled row reuses
        // the ViewHolder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_story_album, null);
            holder.rl_album_title = (RelativeLayout) convertView.findViewById(R.id.rl_album_title);
            holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.gv_album = (ExpandGridView) convertView.findViewById(R.id.gv_album);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SectionModel sectionModelItem = sectionModel.get(position);
        // The listener is replaced on every bind, so a recycled row opens the section it now shows
        // rather than the one it was built for.
        holder.rl_album_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StorySortListActivity.class);
                intent.putExtra("album", sectionModelItem.getName());
                intent.putExtra("type", sectionModelItem.getType());
                // The context must be an Activity, because the next step casts it to apply the
                // slide-left transition.
                mActivity.startActivity(intent);
                ((Activity) mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        if (sectionModelItem != null) {
            holder.tv_title.setText(sectionModelItem.getName());
            ImageLoaderUtils.getInstance().getImgFromNetByUrl("", holder.iv_title, R.drawable.banner_im);
            holder.gv_album.setNumColumns(sectionModelItem.getColumns());
            // Subtracts a dp gutter of columns*10+30 from the width and splits the rest evenly.
            // For three columns that gutter is 60 dp; if dip2px turns it into 180 px on a 1080 px
            // screen, each cell is (1080-180)/3 = 300 px.
            int item_width = (device_width - MobileUtils.dip2px(mActivity, sectionModelItem.getColumns() * 10 + 30)) / sectionModelItem.getColumns();
            int item_height = item_width;
            // Two-column grids get wide cells at a 156:74 ratio, so a 465 px wide cell is
            // 465*74/156 = 220 px high after integer division. All other column counts keep square
            // cells.
            if (sectionModelItem.getColumns() == 2) {
                item_height = item_width * 74 / 156;
            }
            ComparatorTag comp = new ComparatorTag();
            // Sorts the model's own list in place, so the new order persists after this bind and
            // the sort runs again on every later bind.
            Collections.sort(sectionModel.get(position).getList(), comp);
            // A new inner adapter is built on each bind and carries the cell size computed above.
            AlbumItemAdapter albumItemAdapter = new AlbumItemAdapter(mActivity, sectionModel.get(position).getList(), item_width, item_height);
            holder.gv_album.setAdapter(albumItemAdapter);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_title;
        TextView tv_title;
        RelativeLayout rl_album_title;
        ExpandGridView gv_album;
    }

}
