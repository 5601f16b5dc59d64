/*
 * Shows the tracks of one album as a paged list, sends a chosen track to the bound device, and
 * shows that device's playback state with an animated header icon. onCreate reads the album from
 * the intent and the last selected track from the select_program preference, then requests page 1.
 * Load-more requests the later pages. Each request carries a string tag, and the shared okCallBack
 * uses that tag to route the result. Device status is fetched on every resume and saved to
 * preferences; the click handlers, receivedMsg and setCurrentPlayItem read it back to decide
 * whether the device counts as offline and whether the icon animates.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonParser;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.StoryContentListAdapter;
import com.taltalor.robot.dao.HistoryStory;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.model.AudioBean;
import com.taltalor.robot.model.AudioContent;
import com.taltalor.robot.model.CSCResponseCommonBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.PlayListEnum;
import com.taltalor.robot.model.PlayerItem;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.DialogUtils;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class StoryContentListActivity extends BaseActivity {
    String TAG = "StoryContentListActivity";
    /**
     * These are request tags. Each is passed to a HttpUtils call and compared in okCallBack to
     * tell the responses apart, and onDestroy cancels three of them by the same strings.
     */
    private final String GET_AUDIO = "get_audio";
    private final String GET_AUDIO_MORE = "get_audio_more";
    private final String GET_CP = "get_cp";
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    private final int HANDLER_LOAD_AFTER = 101;
    private TextView text_title;
    private LinearLayout btn_back;
    private RelativeLayout rl_data;
    private LinearLayout ll_no_data;
    private android.widget.ImageView img_right;


    private String album;
    private String displayName;
    private String url;
    private String albumId;
    private XRefreshView refreshView;
    /**
     * Holds the 1-based number of the next page to request. Each successful list response
     * increments it, so after the first page it is 2 and the next load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Sent with every request and also used as the end-of-list test: a returned page of, say, 7
     * items disables load-more, while exactly 20 leaves it on.
     */
    private int pageSize = 20;
    private Context mContext;
    /**
     * Holds the rows currently shown. The first page replaces it and later pages append to it, and
     * ListView positions index into it directly.
     */
    private List<AudioContent> audioContentList = new ArrayList<>();
    private ListView listView;
    /**
     * Holds the fID of the track stored as selected, or -1 when none is stored; it is compared
     * with each row's fid to find the row to highlight.
     */
    private long select_fID = -1;
    private StoryContentListAdapter adapter;
    private TextView tvName;
    private TextView tv_num;//专辑节目总数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is added into rl_body, which must already be in the content view
        // after super.onCreate, or layoutBody would be null here.
        View v =getLayoutInflater().inflate(R.layout.activity_story_content_list,null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(v, params);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);

        mContext = this;
        album = getIntent().getStringExtra("album");
        displayName = getIntent().getStringExtra("displayName");
        url = getIntent().getStringExtra("url");
        albumId = getIntent().getStringExtra("albumId");
        select_fID = -1;
        // An empty or unparseable select_program value leaves selectStoryData null, so select_fID
        // stays -1 and the album comes only from the intent.
        String story_json = getSharedPreferences("karrobot_shared",Context.MODE_PRIVATE).getString("select_program","");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null) {
            // The stored album is used only when the intent supplied none.
            if (album == null) {
                album = selectStoryData.getAlbum();
            }
            select_fID = selectStoryData.getfID();
        }
        // Views are bound before getAudio because its callback writes to rl_data, listView, tv_num
        // and refreshView.
        setTitleName();
        initView();
        pageIndex = 1;
        getAudio(GET_AUDIO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending list and play requests by their tags when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_AUDIO);
        OkHttpUtils.getInstance().cancelTag(GET_AUDIO_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }

    @Override
    protected void receivedMsg(String msg) {
        String udid = SharedPreferencesHelper.getUdId(this);
        int id = -1;
        // A message that is not a JSON object with a numeric id leaves id at -1, so it goes
        // straight to the icon update.
        try {
            JsonParser parse = new JsonParser();
            id = parse.parse(msg).getAsJsonObject().get("id").getAsInt();
        } catch (Exception e) {
        }

        // For id 1003, a PlayerItem for the bound udid triggers a re-read of the stored selection
        // and moves the highlight. When a matching row is found, the method returns before the
        // icon update below.
        if (id == 1003) {
            PlayerItem temp_playerItem = JsonParseUtil.json2Object(msg, PlayerItem.class);
            if (temp_playerItem != null && udid.equals(temp_playerItem.getUdid())) {
                String story_json = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("select_program", "");
                SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
                if (selectStoryData != null) {
                    select_fID = selectStoryData.getfID();
                }
                if (adapter != null && listView != null) {
                    // The highlight is cleared first, so a selected track that is not on the
                    // loaded pages leaves no row marked.
                    adapter.setSelectedIndex(-1);
                    if (select_fID != -1) {
                        for (int i = 0; audioContentList != null && i < audioContentList.size(); i++) {
                            if (audioContentList.get(i).getFid() == select_fID) {
                                listView.setSelection(i);
                                adapter.setSelectedIndex(i);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // 更新设备列表状态信息
        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
        // Reads the status list saved by the QUERY_DEVICE_STATUS response. Only the first entry
        // with this udid counts.
        if (deviceStatusList != null) {
            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    // An online value of 2 is treated elsewhere in this class as offline, and here
                    // it stops the animation in both branches.
                    if (deviceStatus.getOnline() == 2) {
                        if (deviceStatus.getPlaying() == 2) {
                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        } else {
                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        }
                    } else {
                        if (deviceStatus.getPlaying() != 1) {
                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        } else {
                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                            animationDrawable.start();
                        }
                    }
                    break;
                }
            }
        }
    }


    private void setTitleName() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.album_list));
        tvName = (TextView) findViewById(R.id.tvName);
        tv_num = (TextView) findViewById(R.id.tv_num);
        RoundCornerImageView iv_avatar = (RoundCornerImageView) findViewById(R.id.iv_avatar);
        // Loads the cover from the url extra, with im_music_cover as the placeholder.
        ImageLoaderUtils.getInstance().getImgFromNetByUrlWithLeft(url, iv_avatar, R.drawable.im_music_cover);
        // The name prefers displayName, then album, and falls back to a fixed string when both are
        // empty.
        if (TextUtils.isEmpty(displayName)){
            if(TextUtils.isEmpty(album)){
                tvName.setText("宋词");
            }else{
                tvName.setText(album);
            }
        }else{
            tvName.setText(displayName);
        }

    }

    /**
     * The parameter shadows the TAG field and selects the okCallBack branch: GET_AUDIO replaces
     * the list, and GET_AUDIO_MORE appends to it. Both use the current pageIndex.
     */
    public void getAudio(String TAG) {
        HttpUtils.getAudioNew(this, album, pageIndex, pageSize, albumId, TAG, okCallBack);
    }

    public void loadLocalData() {

    }

    /**
     * 播放
     *
     * @param fID
     */
    public void play(long fID) {
        // Returns without acting when judgeClikFast reports true.
        if (judgeClikFast()) {
            return;
        }
        play(fID, album);
        //切换图标
        if (img_right != null) {
            // The icon starts animating before the server answers; a later status update can stop
            // it again.
            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
            animationDrawable.start();
            img_right.setVisibility(View.VISIBLE);
        }
        // Because the request is tagged GET_CP, okCallBack shows a progress dialog before it,
        // dismisses the dialog afterwards, and opens MusicActivity when errorCode is 0.
        HttpUtils.playNew(fID, albumId, String.valueOf(PlayListEnum.ALBUM.getType()), mContext, GET_CP, okCallBack);
    }

    private void initView() {
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        listView = (ListView) findViewById(R.id.listView);
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Pull-down refresh is off; only pull-up load-more is used, and it calls getAudio with
        // GET_AUDIO_MORE.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setOnClickListener(clickListener);
        // Setting the music_playing animation here lets later code cast the icon's drawable to
        // AnimationDrawable; it starts stopped.
        img_right.setImageResource(R.drawable.music_playing);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
        animationDrawable.stop();

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getAudio(GET_AUDIO_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks made before the first page arrives are ignored because adapter is still
                // null.
                if (adapter != null) {
                    AudioContent audioContent = audioContentList.get(i);
                    String udid_ = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                    // A click plays only for a bound device, meaning a non-empty udid, whose saved
                    // status is not online == 2; otherwise a toast is shown.
                    if (udid_ != null && !udid_.equals("")) {
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                                if (udid_.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                        // The row is highlighted before the play request, so it stays marked even
                        // if playback is refused.
                        adapter.setSelectedIndex(i);
                        playAudio(audioContent);
                    } else {
                        Toaster.showShortToast(StoryContentListActivity.this, "请先绑定设备");
                    }

                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The status reply arrives asynchronously through okCallBack, where it is saved and used
        // to update the icon.
        queryDeviceStatus();
        // The selection can change while this screen is hidden, so it is re-read, the highlight is
        // reset, and the list scrolls to the matching row.
        String story_json = getSharedPreferences("karrobot_shared",Context.MODE_PRIVATE).getString("select_program","");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null) {
            select_fID = selectStoryData.getfID();
        }
        if (adapter != null && listView != null) {
            adapter.setSelectedIndex(-1);
            if (select_fID != -1) {
                for (int i = 0; audioContentList != null && i < audioContentList.size(); i++) {
                    if (audioContentList.get(i).getFid() == select_fID) {
                        listView.setSelection(i);
                        adapter.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    public void queryDeviceStatus() {
        // When no device list is saved, the request is built from a single entry made of the
        // current udid and the device appkey.
        List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            return;
        }
        HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    public void playAudio(AudioContent audioContent) {
        // The history row is inserted before play, so it is recorded even when play returns early
        // on a fast tap or the request fails.
        if (audioContent != null && !TextUtils.isEmpty(audioContent.getFid() + "")) {
            HistoryStory historyStory = new HistoryStory();
            historyStory.setFid(audioContent.getFid());
            historyStory.setArtist(audioContent.getArtist());
            historyStory.setN(audioContent.getN());
            historyStory.setIsCollection(false);
            // The row is marked as not collected and stamped with the current time and account id.
            historyStory.setModifyTime(System.currentTimeMillis());
            historyStory.setUser(SharedPreferencesHelper.getAccountId(this));
            KARDBHelper.newInstance(this).insertHistoryStory(historyStory);
            play(audioContent.getFid());
        }
    }

    /**
     * 监听系统的返回键
     */
    @Override
    public void onBackPressed() {
        // leftToRight runs after the default back handling, in the same order as the back button's
        // finish and then leftToRight.
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Every request on this screen shares this callback. Each method branches on the tag object,
     * which must be non-null because equals is called on it.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object object) {
            // Only the play request shows a blocking dialog; list and status requests load without
            // one.
            if (object.equals(GET_CP)) {
                DialogUtils.showDialog(StoryContentListActivity.this, "点播中...");
            }
        }

        @Override
        public void onAfter(Object object) {
            if (object.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            } else if (object.equals(GET_AUDIO_MORE)) {
                refreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object object) {
            // Only a failed first page switches to the empty view; a failed later page leaves the
            // loaded rows as they are.
            if (object.equals(GET_AUDIO)) {
                rl_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(Object response, Object object) {
            if (object.equals(GET_AUDIO)) {
                AudioBean audioBean = JsonParseUtil.json2Object(response.toString(), AudioBean.class);
                if (audioBean != null && audioBean.getErr() == 0) {
                    // pageIndex advances on any reply with err == 0, including one with an empty
                    // list.
                    pageIndex++;
                    // counter is shown as the album's total, separate from how many rows have
                    // loaded.
                    tv_num.setText(audioBean.getCounter()+"首");
                    if(audioBean.getList()!=null &&audioBean.getList().size()>0){
                        rl_data.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                        audioContentList = audioBean.getList();
                        // A first page shorter than pageSize means there are no more pages, so
                        // load-more is turned off.
                        if(audioContentList.size()<pageSize){
                            refreshView.setPullLoadEnable(false);
                        }
                        // A new adapter is built on every first-page response. setCurrentPlayItem
                        // runs after it, so adapter is set before the highlight is applied.
                        adapter = new StoryContentListAdapter(StoryContentListActivity.this, audioContentList);
                        listView.setAdapter(adapter);
                        setCurrentPlayItem();
                    }else{
                        rl_data.setVisibility(View.GONE);
                        ll_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    rl_data.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }
            } else if (object.equals(GET_AUDIO_MORE)) {
                AudioBean audioBean = JsonParseUtil.json2Object(response.toString(), AudioBean.class);
                if (audioBean != null && audioBean.getErr() == 0) {
                    pageIndex++;
                    // Rows are appended, so earlier positions and any existing highlight index
                    // stay valid.
                    if (audioBean.getList() != null) {
                        audioContentList.addAll(audioBean.getList());
                        // adapter is still null when the first page came back empty, so the list
                        // view gets its adapter here.
                        if (adapter == null) {
                            adapter = new StoryContentListAdapter(StoryContentListActivity.this, audioContentList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (audioBean.getList().size() < pageSize) {
                            refreshView.setPullLoadEnable(false);
                        }
                        setCurrentPlayItem();
                    }
                } else {
                    // A failed later page only shows a toast; the rows already shown are kept.
                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.request_error));
                }
            } else if (object.equals(GET_CP)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        // On success the player screen opens with the album playlist type and the
                        // cover url.
                        Intent intent = new Intent(StoryContentListActivity.this, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.ALBUM.getType());
                        intent.putExtra("music_avatar",url);
                        startActivity(intent);
                        rightToLeft();
                    } else {
                        Toaster.showShortToast(StoryContentListActivity.this, responseCommonBean.getMessage());
                    }
                } else {
                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.request_error));
                }
            } else if (object.equals(QUERY_DEVICE_STATUS)) {
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0) {
                    if (deviceStatusBean.getList() != null) {
                        // The whole list is saved as JSON so that clicks, receivedMsg and
                        // setCurrentPlayItem can check device state without another request.
                        SharedPreferencesUtils.setDeviceStatus(StoryContentListActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                        if (img_right != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                                // Only the entry for the bound udid drives the icon, and the loop
                                // stops at the first match.
                                if (deviceStatus.getUdid().equals(udid)) {
                                    if (deviceStatus.getOnline() == 2) {
                                        // In this response the icon animates only when online is
                                        // not 2 and playing is 1, as in receivedMsg.
                                        if (deviceStatus.getPlaying() == 1) {
                                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        } else {
                                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        }
                                    } else {
                                        if (deviceStatus.getPlaying() == 1) {
                                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.start();
                                        } else {
                                            android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back button finishes the screen, then plays the leftToRight transition.
                case R.id.btn_back:// 返回
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right://播放
                    String udid_ = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
                    // The header icon opens MusicActivity with isCP false and no plType, but only
                    // for a bound device whose saved status is not online == 2.
                    if (udid_ != null && !udid_.equals("")) {
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(StoryContentListActivity.this));
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                                if (udid_.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                    Toaster.showShortToast(StoryContentListActivity.this, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(mContext, MusicActivity.class);
                        intent.putExtra("music_avatar", url);
                        intent.putExtra("isCP", false);
                        startActivity(intent);
                        rightToLeft();
                    } else {
                        Toaster.showShortToast(StoryContentListActivity.this.mContext, "请先绑定设备");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 设置当前播放条目
     */
    private void setCurrentPlayItem() {
        // The highlight is applied only for a bound device that is not online == 2 in the saved
        // status; when select_fID is -1, nothing is marked.
        String udid = SharedPreferencesHelper.getUdId(StoryContentListActivity.this);
        if (udid != null && !udid.equals("")) {
            List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
            if (deviceStatusList != null) {
                for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                    if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                        return;
                    }
                }
            }
            if (select_fID != -1) {
                // This method is called only after adapter is assigned, so adapter is non-null
                // here. The first row whose fid equals select_fID is scrolled to and marked.
                for (int i = 0; i < audioContentList.size(); i++) {
                    if (audioContentList.get(i).getFid() == select_fID) {
                        listView.setSelection(i);
                        adapter.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }
}
