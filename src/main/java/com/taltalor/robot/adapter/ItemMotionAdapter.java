/*
 * Backs a list of Motion items, with each row showing the action name, a left icon and a
 * background chosen by action id 1 to 6. Any other id leaves the row's background and icon as they
 * were, so a recycled row keeps those of its previous item. getView creates a holder only for
 * newly inflated rows and then always rebinds through initializeViews.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.Motion;

import java.util.ArrayList;
import java.util.List;

public class ItemMotionAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<Motion> objects = new ArrayList<Motion>();

    public ItemMotionAdapter(Context context,List<Motion> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = list;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Motion getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is built once per inflated row and read back from the tag on every bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_motion, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(Motion object, ViewHolder holder) {

        int motionid = object.getActionId();
        String actionID = String.valueOf(motionid);

        String motionName = object.getActionName();

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null.
        holder.motionContent.setText(motionName + "");
        // Each case pairs a background resource with an icon resource. For example, id 3 uses
        // motion_towards_left_bg and motion_towards_left_press.
        switch (motionid) {

            case 1:
                holder.motionBg.setBackgroundResource(R.drawable.motion_forward_bg);
                setIcon(holder, R.drawable.motion_forward_press);
                break;

            case 2:
                holder.motionBg.setBackgroundResource(R.drawable.motion_backward_bg);
                setIcon(holder, R.drawable.motion_backward_press);
                break;

            case 3:
                holder.motionBg.setBackgroundResource(R.drawable.motion_towards_left_bg);
                setIcon(holder, R.drawable.motion_towards_left_press);
                break;

            case 4:
                holder.motionBg.setBackgroundResource(R.drawable.motion_towards_right_bg);
                setIcon(holder, R.drawable.motion_towards_right_press);
                break;

            case 5:
                holder.motionBg.setBackgroundResource(R.drawable.motion_turn_left_bg);
                setIcon(holder, R.drawable.motion_turn_left_press);
                break;

            case 6:
                holder.motionBg.setBackgroundResource(R.drawable.motion_turn_right_bg);
                setIcon(holder, R.drawable.motion_turn_right_press);
                break;
        }

    }

    /**
     * setCompoundDrawables draws nothing useful without bounds, so the bounds are set from the
     * drawable's minimum size first. The icon goes on the left of the text.
     */
    private void setIcon(ViewHolder holder, int resourceID) {
        Drawable drawable = context.getResources().getDrawable(resourceID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.motionContent.setCompoundDrawables(drawable, null, null, null);
    }


    protected class ViewHolder {

        private LinearLayout motionBg;
        private TextView motionContent;

        public ViewHolder(View convertView) {
            motionBg = (LinearLayout) convertView.findViewById(R.id.motion_bg);
            motionContent = (TextView) convertView.findViewById(R.id.motion_content);
        }
    }
}
