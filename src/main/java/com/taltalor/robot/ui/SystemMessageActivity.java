/*
 * Invitations are read once from InviteMessgeDao in onCreate, wrapped into DeviceInfo rows by
 * initData, and shown by an adapter that shares the same list object. The manage button toggles
 * edit mode through setEditStatus, which swaps the button text, hides the back button, shows the
 * mark button and clears every row's selection. Tapping a row's icon flips its selected flag. The
 * mark button removes the selected rows from the DAO and the list, then leaves edit mode so the
 * adapter redraws.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.adapter.BaseViewHolderAdapter;
import com.taltalor.robot.dao.chat.InviteMessgeDao;
import com.taltalor.robot.model.InviteMessage;
import com.taltalor.robot.view.MultiStatusListview;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists system messages (the group invitations from the DAO) with a manage mode that shows per-row
 * selection icons; the mark button deletes the selected rows.
 */
public class SystemMessageActivity extends BaseActivity {
    private Context mContext;
    private TextView tvMark, tvManage;
    private MultiStatusListview listView;
    private MyDeviceInfoListAdapter adapter;
    private LinearLayout btn_back;
    /**
     * Shared with the adapter as its data list, so removals here show up after the next
     * notifyDataSetChanged.
     */
    List<DeviceInfo> list = new ArrayList<>();
    List<InviteMessage> msgs;
    private InviteMessgeDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_system_message, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        layout_body.addView(view, params);
        setTitle(getString(R.string.system_message));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        mContext = this;
        dao = new InviteMessgeDao(this);
        // msgs must be loaded before initData, which iterates over it, and initData must run
        // before initView, which hands list to the adapter.
        msgs = dao.getMessagesList();
        initData();
        initView();
    }

    /**
     * One row per stored invitation.
     */
    private void initData() {
        list.clear();
        for (InviteMessage msg : msgs) {
            DeviceInfo info = new DeviceInfo();
            // The row text is the invite_to_group string with the sender and group name filled in.
            // msg is kept so the row can be deleted from the DAO later.
            info.name = getString(R.string.invite_to_group, msg.getFrom(), msg.getGroupName());
            info.msg = msg;
            list.add(info);
        }
    }

    class DeviceInfo {
        String name;
        boolean selected;
        InviteMessage msg;
    }

    /**
     * Edit mode and the manage button's text change together, because the click handler picks its
     * action by reading that text back.
     */
    private void setEditStatus(boolean isEdit) {
        if (isEdit) {
            tvManage.setText("取消");
            btn_back.setVisibility(View.GONE);
            tvMark.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditStatus(true);
            }
        } else {
            tvManage.setText("管理");
            btn_back.setVisibility(View.VISIBLE);
            tvMark.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditStatus(false);
            }
        }
    }

    private void initView() {
        tvManage = (TextView) findViewById(R.id.text_right);
        tvManage.setText(getString(R.string.system_manager));
        tvManage.setVisibility(View.VISIBLE);
        tvManage.setOnClickListener(clickListener);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        tvMark = (TextView) findViewById(R.id.tv_left);
        tvMark.setText(getString(R.string.text_mark));
        tvMark.setVisibility(View.GONE);
        tvMark.setOnClickListener(clickListener);
        listView = (MultiStatusListview) findViewById(R.id.listView);
        adapter = new MyDeviceInfoListAdapter(mContext, list, R.layout.activity_my_device_info_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isStatusBtnShow()) {
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.tv_left:
                    // Iterates over a copy so that removing from list during the loop does not
                    // disturb the iteration. Each selected row is deleted from the DAO before
                    // leaving the list.
                    for (DeviceInfo row : new ArrayList<>(list)) {
                        if (row.selected) {
                            dao.deleteMessage(row.msg);
                            list.remove(row);
                        }
                    }
                    // Leaving edit mode calls notifyDataSetChanged through the adapter, which is
                    // what makes the removed rows disappear.
                    setEditStatus(false);
                    break;
                case R.id.text_right:
                    TextView textView = (TextView) v;
                    String content = textView.getText().toString();
                    // The action is chosen by the button's current text, which setEditStatus
                    // writes as one of these two literals.
                    switch (content) {
                        case "管理":
                            setEditStatus(true);
                            break;
                        case "取消":
                            setEditStatus(false);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void receivedMsg(String data) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    class MyDeviceInfoListAdapter extends BaseViewHolderAdapter<DeviceInfo> {

        List<DeviceInfo> adapterList;
        private Context aContext;
        boolean edit = false;

        public MyDeviceInfoListAdapter(Context context, List<DeviceInfo> datas, int layoutResId) {
            super(context, datas, layoutResId);
            this.adapterList = datas;
        }

        /**
         * Clears every selection on entering or leaving edit mode, so a selection never carries
         * over to the next manage session.
         */
        private void setEditStatus(boolean edit) {
            this.edit = edit;
            for (int i = 0; i < adapterList.size(); i++) {
                adapterList.get(i).selected = false;
            }
            notifyDataSetChanged();
        }

        @Override
        protected void bindData(final int pos, DeviceInfo itemData) {
            ((TextView) getViewFromHolder(R.id.tv_name)).setText(itemData.name);
            ImageView ivDeleteIcon = (ImageView) getViewFromHolder(R.id.ivDeleteIcon);
            if (edit) {
                ivDeleteIcon.setVisibility(View.VISIBLE);
            } else {
                ivDeleteIcon.setVisibility(View.GONE);
            }
            if (adapterList.get(pos).selected) {
                ivDeleteIcon.setImageResource(R.drawable.device_icon_select2);
            } else {
                ivDeleteIcon.setImageResource(R.drawable.device_icon_select1);
            }
            // pos is final and captured, so each icon toggles its own row. The redraw then swaps
            // between the select1 and select2 images.
            ivDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterList.get(pos).selected = !adapterList.get(pos).selected;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
