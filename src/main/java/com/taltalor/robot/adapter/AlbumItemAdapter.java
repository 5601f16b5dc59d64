/*
 * Supplies the cells of one section's grid, each a rounded image loaded from the tag's URI above a
 * caption. Every cell has the same size, which the parent adapter computes and passes in. A tap
 * opens StoryContentListActivity with the tag's name, URI and album id, plus its display name when
 * that is non-empty. The same rule, display name over name, decides the caption.
 */
package com.taltalor.robot.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.SectionModel;
import com.taltalor.robot.ui.StoryContentListActivity;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.view.roundedimageview.RoundedImageView;

import java.util.List;

public class AlbumItemAdapter extends BaseAdapter {

    private Context mActivity;
    public List<SectionModel.Tag> tagContents = null;
    private int item_width;
    private int item_height;

    public AlbumItemAdapter(Context context, List<SectionModel.Tag> list, int item_width, int item_height) {
        this.mActivity = context;
        this.tagContents = list;
        this.item_width = item_width;
        this.item_height = item_height;
    }

    @Override
    public int getCount() {
        return tagContents.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_story_album_item, null);
            holder.rl_info = (RelativeLayout) convertView.findViewById(R.id.rl_info);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            // The size is applied only when a cell is first inflated, and recycled cells keep it.
            // This works because every cell in this adapter shares one size.
            holder.avatar.setLayoutParams(new RelativeLayout.LayoutParams(item_width, item_height));
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SectionModel.Tag tagContent = tagContents.get(position);
        // The listener is rebound on each call, so a recycled cell opens the tag it now shows.
        holder.rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StoryContentListActivity.class);
                // displayName is added only when it is present, so the receiving screen gets no
                // extra at all rather than a null or empty one.
                if (tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")) {
                    intent.putExtra("displayName", tagContent.getDisplayName());
                }
                intent.putExtra("album", tagContent.getName());
                intent.putExtra("url", tagContent.getUri());
                // The album id is sent as a String, so 42 arrives as "42".
                intent.putExtra("albumId", String.valueOf(tagContent.getAlbumId()));
                mActivity.startActivity(intent);
                ((Activity) mActivity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        if (tagContent != null) {
            holder.name.setText(tagContent.getName());
            // Loads the cover from the tag's URI into the rounded view, with banner_im as the
            // placeholder resource.
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(tagContent.getUri(), holder.avatar, R.drawable.banner_im);
            // The caption ends up as the display name when that is non-empty and as the name
            // otherwise, replacing the text set just above.
            if (tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")) {
                holder.name.setText(tagContent.getDisplayName());
            } else {
                holder.name.setText(tagContent.getName());
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        RoundedImageView avatar;
        TextView name;
        RelativeLayout rl_info;
    }
}
