/*
 * Shows a full-screen bottom popup that lists alarm edit items, where the icon on each row acts as
 * a single-choice selector. The constructor keeps the caller's list, wraps it in MyAdapter and
 * binds it to the list view. Tapping a row's icon rewrites the checked flag of every item, redraws
 * the list and calls the optional PopAlarmEditListener. The confirm and cancel buttons are public
 * and get no listeners here, so the caller wires them and reads the chosen item from alarmDatas.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.AlarmEditItem;

import java.util.List;

public class PopupWindowFromBottomAlarmEdit extends PopupWindow
{
    public ListView lv_alarm_content_edit;
    public Button btn_alarm_edit_confirm;
    public Button btn_alarm_edit_cancel;
    private View mMenuView;
    private Context mContext;
    /**
     * This is the same list object the caller passed in, so checked flags changed by the icon
     * handler are visible to the caller without copying them back.
     */
    public List<AlarmEditItem> alarmDatas;
    private MyAdapter mMyAdapter;
    /**
     * Optional: it stays null until setListener is called, and clicks made before that only update
     * the list.
     */
    private PopAlarmEditListener listener;
    public void setListener(PopAlarmEditListener listener) {
        this.listener = listener;
    }

    public interface PopAlarmEditListener {
        void listDatasChanged() ;
    }
    public PopupWindowFromBottomAlarmEdit(final Context context, List<AlarmEditItem> AlarmEditItem)
    {
        super();
        mContext = context;
        alarmDatas = AlarmEditItem;
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_window_from_bottom_alarm_edit, null);
        //触摸dialog之外的地方关闭dialog
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dismiss();
                return true;
            }
        });
        lv_alarm_content_edit=(ListView) mMenuView.findViewById(R.id.lv_alarm_content_edit);
        btn_alarm_edit_confirm = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_confirm);
        btn_alarm_edit_cancel = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_cancel);

        // The adapter gets the same list reference, so datas and alarmDatas point at one list for
        // as long as alarmDatas is not reassigned.
        mMyAdapter = new MyAdapter(alarmDatas);
        lv_alarm_content_edit.setAdapter(mMyAdapter);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_menu_bottombar);

    }

    class ViewHolder {
        TextView name;
        ImageView state;
    }
    public class MyAdapter extends BaseAdapter {
        private List<AlarmEditItem> datas;
        public MyAdapter (List<AlarmEditItem> data){
            datas= data;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row position, not anything taken from the item.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A row is inflated and its two views are cached in a tag only when no recycled view
            // is offered; recycled rows reuse the cached holder.
            if (convertView == null ) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_from_bottom_alarm_edit_listitem, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_alarm_edit_pop_item);
                viewHolder.state = (ImageView)convertView.findViewById(R.id.iv_alarm_edit_pop_item) ;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(datas.get(position).getName());
            if (datas.get(position).isChecked()){
                viewHolder.state.setImageResource(R.drawable.device_icon_select2);
            }else {
                viewHolder.state.setImageResource(R.drawable.device_icon_select1);

            }
            // Set on every bind so that a recycled row's icon acts for its current position.
            // Example with three items and a tap on row 1: items 0 and 2 become unchecked, item 1
            // becomes checked, and the redraw shows the selected icon only on row 1. Tapping a row
            // that is already checked keeps it checked.
            viewHolder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < alarmDatas.size(); i++) {
                        if (i != position) {
                            alarmDatas.get(i).setChecked(false);
                        }else {
                            alarmDatas.get(i).setChecked(true);
                        }
                    }
                    mMyAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.listDatasChanged();
                    }
                }
            });
            return convertView;
        }


    }
}
