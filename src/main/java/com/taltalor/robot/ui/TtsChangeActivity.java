/*
 * Lets the user pick a text-to-speech voice for a device, using the udid, voice list and current
 * voice id passed in the launching intent. initDatas copies each passed voice into
 * pronListTestBeans, and MyAdapter renders that list, ticking the row whose id equals select_id.
 * Tapping a row only moves select_id. Tapping the right-hand complete text sends the choice
 * through setPronList when it differs from currentId, and mOkCallBack promotes select_id to
 * currentId once the server answers with errorCode 0. The result paths shown (hardware back and
 * showResult) return currentId to the caller under the ttsPronouncePersonId extra.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.PronInfoBean;
import com.altemex.unikar.karlibrary.model.PronListTestBean;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;
import com.taltalor.robot.R;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class TtsChangeActivity extends BaseActivity {
    private static final String TAG = "TtsChangeActivity";
    private ListView lvTtsModelList;
    private MyAdapter myAdapter;
    /**
     * The row the user has ticked but not yet saved; it starts equal to currentId and only becomes
     * the saved value after a successful request.
     */
    private int select_id;
    /**
     * The voice id last confirmed as set; -1 when the intent carries none, so no row is ticked at
     * start unless a voice has id -1.
     */
    private int currentId = -1;
    private List<PronListTestBean> pronListTestBeans;
    private final static String FLAG_MALE = "male";
    private final static String FLAG_FEMALE = "female";
    private PronInfoBean pronInfoBean;
    private List<PronInfoBean.ResultBean.PronListBean> datas;
    private String udid;
    /* 声音模式选择返回键，完成键 */
    private LinearLayout btn_back;
    private ImageView img_right;
    private TextView text_right, text_title;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            udid = intent.getStringExtra("udid");
            // May be null; initDatas then leaves datas null and the list shows no rows.
            pronInfoBean = (PronInfoBean) (intent.getSerializableExtra("datas"));
            currentId = intent.getIntExtra("ttsPronouncePersonId", -1);
            select_id = currentId;
        }
        // The screen's layout is added into the rl_body container already in the activity's view,
        // so initView can find both this content and the title bar views.
        View contentView = getLayoutInflater().inflate(R.layout.activity_tts_change, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        // initDatas must run before initView, because setting the adapter there makes the ListView
        // call getCount, which reads pronListTestBeans.
        initDatas();
        initView();
    }

    private void initDatas() {
        pronListTestBeans = new ArrayList<>();
        if (pronInfoBean != null) {
            if (null != pronInfoBean.getResult()) {
                datas = pronInfoBean.getResult().getPronList();
            }
        }
        // Only id and name are copied; with a null or empty list nothing is added.
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                PronListTestBean pronListTestBean = new PronListTestBean();
                pronListTestBean.setId(datas.get(i).getId());
                pronListTestBean.setName(datas.get(i).getName());
                pronListTestBeans.add(pronListTestBean);
            }
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        lvTtsModelList = (ListView) findViewById(R.id.lvTtsModelList);

        // The back control is shown as the cancel text instead of an icon; it closes the screen
        // without sending the choice.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.cancel);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.tts_model_nomal));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        img_right = (ImageView) findViewById(R.id.img_right);
        text_right = (TextView) findViewById(R.id.text_right);
        img_right.setVisibility(View.GONE);
        text_right.setVisibility(View.VISIBLE);

        text_right.setText(getResources().getString(R.string.complete));
        text_right.setOnClickListener(clickListener);


        myAdapter = new MyAdapter();
        lvTtsModelList.setAdapter(myAdapter);
    }

    /**
     * Hardware back returns currentId, the last saved voice rather than any unsaved select_id,
     * with RESULT_OK, and does not pass the key on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent ttsIntent = new Intent();
            ttsIntent.putExtra("ttsPronouncePersonId", currentId);
            setResult(RESULT_OK, ttsIntent);
            leftToRight();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void receivedMsg(String message) {

    }

    public class MyAdapter extends BaseAdapter {
        /**
         * 获取数据的数量
         */
        @Override
        public int getCount() {
            return pronListTestBeans.size();
        }

        /**
         * 获取对应  上的数据的对象
         */
        @Override
        public Object getItem(int position) {
            return pronListTestBeans.get(position);
        }

        /**
         * 以position作为每一项的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_tts_change_item, parent, false);
                mViewHolder.heard = (ImageView) convertView.findViewById(R.id.iv_pron_heard);
                mViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_pron_select);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_pron_name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.name.setText(pronListTestBeans.get(position).getName());
            // Only the first row gets the boy face and every later row the girl face, chosen by
            // position rather than by any field of the voice.
            if (position == 0) {
                mViewHolder.heard.setImageResource(R.drawable.icon_face_boy);
            } else {
                mViewHolder.heard.setImageResource(R.drawable.icon_face_girl);
            }
            // The tick follows select_id, so it shows the pending choice, which may differ from
            // the saved currentId.
            if (pronListTestBeans.get(position).getId() == select_id) {
                mViewHolder.selectIcon.setImageResource(R.drawable.device_icon_select2);
            } else {
                mViewHolder.selectIcon.setImageResource(R.drawable.device_icon_select1);
            }
            // The listener is set again on each bind because recycled views move between
            // positions; the final position makes a click read the row this view was last bound
            // to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_id = pronListTestBeans.get(position).getId();
                    // Redrawing all rows moves the tick from the previous choice to this one.
                    myAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        ImageView heard;
        ImageView selectIcon;
        TextView name;
    }

    /**
     * 所有点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    leftToRight();
                    finish();
                    break;
                // Only a changed choice triggers a request, and the dialog and exit then wait for
                // mOkCallBack; an unchanged choice shows the success dialog at once.
                case R.id.text_right:
                    if (select_id != currentId) {
                        setPronList(select_id);
                        //在http请求成功后返回
                    } else {
                        showResult("设置成功",true);
                    }
                    break;
            }
        }
    };
    private static final String SET_PRON_LIST = "set_pron_list";
    private OkHttpUtils.OkCallBack mOkCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onResponse(Object response, Object tag) {
            // The tag identifies which request this reply belongs to; only SET_PRON_LIST is
            // handled.
            if (tag.toString().equals(SET_PRON_LIST)) {
                ResponseCommonBean responseCommonBean = (ResponseCommonBean) JsonParseUtil.json2Object(response.toString(),ResponseCommonBean.class);
                // errorCode 0 means success: the pending choice becomes currentId, so the value
                // returned on exit matches the server. Otherwise the server message is toasted, or
                // a fixed string when the body did not parse, and the user stays on the screen
                // with select_id unchanged.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    currentId = select_id;
                    myAdapter.notifyDataSetChanged();
                    //返回
                    showResult("设置成功",true);
                } else {
                    if (responseCommonBean!=null){
                        Toaster.showShortToast(mContext,responseCommonBean.getMessage());
                    }else {
                        Toaster.showShortToast(mContext,getResources().getString(R.string.set_tts_model));
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }
    };

    /**
     * 调用http设置发音人id
     *
     * @param pronId
     */
    private void setPronList(int pronId) {
        // Sends the device udid and pronId with the SET_PRON_LIST tag; the reply arrives in
        // mOkCallBack.onResponse.
        HttpUtils.setPronList(udid, mContext, SET_PRON_LIST, pronId, mOkCallBack);
    }

    /**
     *
     * @param info
     * @param skip 是否finish掉该页面，true:finish, false: 不finish
     */
    private void showResult(String info,final boolean skip) {
        // Shows info in a dialog, then hands PopupWindowUtils a Runnable that dismisses it and,
        // when skip is true, returns currentId with RESULT_OK and finishes; when that Runnable
        // runs is up to PopupWindowUtils.
        PopupWindowUtils.getInstance().showDialog(info, TtsChangeActivity.this);
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip){
                    Intent ttsIntent = new Intent();
                    ttsIntent.putExtra("ttsPronouncePersonId", currentId);
                    setResult(RESULT_OK, ttsIntent);
                    leftToRight();
                    finish();
                }
            }
        });
    }
}
