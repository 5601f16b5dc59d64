/*
 * Lets the user pick an alarm ring for a device. onCreate reads the current musicId and the device
 * udid from the launching intent, builds the screen and requests the ring list; okCallBack then
 * either fills the list or hands over to the no-ring screen. initDatas turns the parsed rings into
 * AlarmEditMusicItem rows and initView binds them to MyAdapter. Tapping a row's icon moves the
 * single check mark, plays a preview through the shared MediaPlayer and records checkedData. The
 * confirm button returns checkedData to the caller, and onDestroy releases the player.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;
import com.taltalor.robot.R;
import com.taltalor.robot.model.AlarmEditMusicItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AlarmClockEditerMusicActivity extends BaseActivity {
    private Context mContext;

    private TextView text_title;
    private LinearLayout btn_back;
    private AlarmMusicInfosBean mAlarmMusicInfosBean;
    /**
     * Tag sent with the ring-list request; onResponse compares it to pick out that request's
     * reply.
     */
    private static final String SEARCH_MUSIC_LIST = "search_music_list";

    /**
     * Ring already chosen for the alarm, or -1 when the intent lacks it; only a positive value can
     * pre-check a row in initDatas.
     */
    private int musicId;
    /**
     * Device id read from the intent; sent with the ring-list request and passed on to the no-ring
     * screen.
     */
    private String udid;
    private MediaPlayer mediaPlayer;
    /**
     * Result code the caller receives together with the "data" extra when a ring was picked.
     */
    public static final int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;

    private List<AlarmEditMusicItem> alarmEditMusicdatas;
    private ListView lv_alarm_music_edit;
    private MyAdapter mMyAdapter;
    /**
     * Item last tapped in the list; stays null until a row's icon is tapped, even if initDatas
     * pre-checked a row, so confirming without a tap returns no data.
     */
    private AlarmEditMusicItem checkedData;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent extra = getIntent();
        if (extra != null) {
            musicId= extra.getIntExtra("musicId", -1);
            udid = extra.getStringExtra("udid");
        }
        LayoutInflater inflater = getLayoutInflater();
        // The screen's own layout is inflated without a parent and then added to rl_body with
        // MATCH_PARENT in both directions, so rl_body must already be in the activity's content
        // view when this runs.
        View view = inflater.inflate(R.layout.activity_alarm_clock_edit_music, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(view, layoutParams);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_ring_title));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_confirm));
        text_right.setOnClickListener(clickListener);
        mediaPlayer = new MediaPlayer();//试听铃声
        // The list is built only once the asynchronous reply reaches okCallBack, so until then the
        // ListView has no adapter.
        getMusicList();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.text_right:
                    // With nothing tapped, finish runs without setResult, so the caller gets the
                    // default canceled result and no extra.
                    if (checkedData != null){
                        Intent intent = new Intent();
                        intent.putExtra("data",checkedData);
                        setResult(RESULT_CODE_ALARM_EDIT_MUSIC,intent);
                    }

                    finish();
                default:
                    break;
            }

        }
    };

    private void initDatas(){
        // Rebuilt from scratch on each call; onResponse calls it only after seeing errorCode 0,
        // and it reads getResult().getRingList() directly.
        alarmEditMusicdatas = new ArrayList<>();
        List<AlarmMusicInfosBean.ResultBean.RingListBean> ringListBeans = mAlarmMusicInfosBean.getResult().getRingList();
        for(int i =0;i<ringListBeans.size();i++){
            AlarmEditMusicItem item = new AlarmEditMusicItem();
            item.setName(ringListBeans.get(i).getName());
            item.setMusicId(ringListBeans.get(i).getId());
            item.setUrl(ringListBeans.get(i).getAudioUrl());
            //当musicId相等时 默认选中该项
            if (musicId>0 && musicId == ringListBeans.get(i).getId()) {
                item.setChecked(true);
            }else {
                item.setChecked(false);
            }
            // Display time is the index plus four: index 0 gives "4", because i+4 is added as ints
            // before the string concatenation; getView keeps this text hidden.
            item.setTime(i+4+"");
            alarmEditMusicdatas.add(item);
        }
    }

    private void initView(){
        lv_alarm_music_edit = (ListView) findViewById(R.id.lv_alarm_music_edit);
        // The adapter holds the same list object as alarmEditMusicdatas, so changes made through
        // either name reach the same items.
        mMyAdapter = new MyAdapter(alarmEditMusicdatas);
        lv_alarm_music_edit.setAdapter(mMyAdapter);
    }


    /**
     * Caches a row's three views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView time;
        ImageView state;
    }

    public class MyAdapter extends BaseAdapter {

        private List<AlarmEditMusicItem> datas;

        public MyAdapter(List<AlarmEditMusicItem> datas) {
            this.datas = datas;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when ListView has none to recycle; otherwise the cached
            // holder is reused, and every field below is rebound because a recycled row still
            // shows its previous item.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_alarm_edit_music_listitem,
                        parent, false);

                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_alarm_edit_music_item_name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_alarm_edit_music_item_time);
                viewHolder.state = (ImageView) convertView.findViewById(R.id.iv_alarm_edit_music_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(datas.get(position).getName());
            viewHolder.time.setText(datas.get(position).getTime() + "秒");
            // The time text is filled but set INVISIBLE, which still keeps its space in the row
            // layout.
            viewHolder.time.setVisibility(View.INVISIBLE);


            if (datas.get(position).isChecked()) {
                viewHolder.state.setImageResource(R.drawable.device_icon_select2);
            } else {
                viewHolder.state.setImageResource(R.drawable.device_icon_select1);
            }
            final ViewHolder holder = viewHolder;
            // A new listener is set on each bind and captures this position and holder, so a
            // recycled icon acts on the item it currently shows.
            viewHolder.state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping an already checked row does nothing: it gives no replay and makes no
                    // change to checkedData.
                    if (!datas.get(position).isChecked()) {
                        holder.state.setImageResource(R.drawable.device_icon_select2);

                        // Clears every checked item so that at most one stays checked; for
                        // example, with item 2 checked and item 5 tapped, item 2 is cleared here
                        // and item 5 is set below.
                        for (int i = 0; i < alarmEditMusicdatas.size(); i++) {
                            if (alarmEditMusicdatas.get(i).isChecked()) {
                                alarmEditMusicdatas.get(i).setChecked(false);
                                datas.get(i).setChecked(false);
                            }

                        }
                        alarmEditMusicdatas.get(position).setChecked(true);

                        try {
                            if (mediaPlayer != null) {
                                // Stopping and then resetting returns the player to the idle state
                                // that setDataSource requires, even while an earlier preview is
                                // still playing.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                mediaPlayer.reset();
                                final String musicUrl = alarmEditMusicdatas.get(position).getUrl();
                                // A ring without a URL still becomes checked but plays nothing.
                                if (!TextUtils.isEmpty(musicUrl)) {
                                    mediaPlayer.setDataSource(musicUrl);
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start(); // 开始播放
                                        }
                                    });
                                    // prepareAsync returns at once and playback starts in
                                    // onPrepared, so the UI thread does not wait on the network
                                    // stream.
                                    mediaPlayer.prepareAsync();
                                }
                            }
                        } catch (IOException e) {
                            // A failing data source is only logged; the row is still checked and
                            // becomes checkedData.
                            e.printStackTrace();
                        }

                        datas.get(position).setChecked(true);

                        checkedData = alarmEditMusicdatas.get(position);
                        // Redraws all rows so that the previously checked icon goes back to the
                        // unselected image.
                        mMyAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {



        @Override
        public void onResponse(Object response, Object tag) {
            // Only the ring-list tag is handled, and replies with other tags are ignored.
            if (tag.toString().equals(SEARCH_MUSIC_LIST)) {
                mAlarmMusicInfosBean = JsonParseUtil.json2Object(response.toString(), AlarmMusicInfosBean.class);
                // The list is built only on a parsed body with errorCode 0; no rings open the
                // no-ring screen, and any other outcome leaves the screen without a list.
                if (mAlarmMusicInfosBean != null && mAlarmMusicInfosBean.getErrorCode() == 0) {
                    initDatas();
                    initView();
                } else if (mAlarmMusicInfosBean != null && mAlarmMusicInfosBean.getErrorCode() == 3018) {
                    // No rings (3018): the no-ring screen takes this one's place.
                    startActivity(new Intent(mContext, AlarmClockEditerMusicNoDataActivity.class).putExtra("udid", udid));
                    finish();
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

    private void getMusicList() {
        // The reply comes back through okCallBack.onResponse together with the SEARCH_MUSIC_LIST
        // tag.
        HttpUtils.searchAlarmMusicList(udid, this, SEARCH_MUSIC_LIST, okCallBack);
    }


    @Override
    protected void receivedMsg(String msg) {

    }

    @Override
    protected void onDestroy() {

        // Stops and frees the preview player so that it neither keeps playing nor holds its
        // resources after the screen closes.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
