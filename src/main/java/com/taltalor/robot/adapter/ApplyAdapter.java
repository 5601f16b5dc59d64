/*
 * Lists QRCodeInfo entries as device rows, each with a default group avatar and a name taken from
 * the entry's data content. Every getView call inflates a new row, so no views are recycled, and
 * the selection tick in the row layout is always hidden.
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
import com.taltalor.robot.model.QRCodeInfo;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.view.CircleImageView;

import java.util.List;

public class ApplyAdapter extends BaseAdapter {
    private Context context;
    private List<QRCodeInfo> mQRCodeInfoList;

    public ApplyAdapter(Context ctx, List<QRCodeInfo> data) {
        context = ctx;
        mQRCodeInfoList = data;
    }

    @Override
    public int getCount() {
        return mQRCodeInfoList.size();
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
        // Inflates against parent without attaching, so the layout's own params apply and the list
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.em_manage_device_item, parent, false);
        QRCodeInfo mQRCodeInfo = mQRCodeInfoList.get(position);
        CircleImageView headView = (CircleImageView) view.findViewById(R.id.avatar);
        setUserAvatar("", headView);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        iv_select.setVisibility(View.GONE);
        TextView nameTextview = (TextView) view.findViewById(R.id.name);
        // The name is blank when the entry, its data or its content is null, so a partial record
        // still produces a row.
        if (mQRCodeInfo != null && mQRCodeInfo.getData() != null && mQRCodeInfo.getData().getContent() != null) {
            String robotName = mQRCodeInfo.getData().getContent();
            nameTextview.setText(robotName);
        } else {
            nameTextview.setText("");
        }
        return view;
    }

    /**
     * set user's avatar
     *
     * @param avatar
     * @param mImageView
     */
    public static void setUserAvatar(String avatar, ImageView mImageView) {
        // Loads the image at the given address into the view, with chat_im_group as the
        // placeholder resource.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, mImageView, R.drawable.chat_im_group);
    }
}
