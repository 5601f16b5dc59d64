/*
 * Runs a music player screen that plays either on the phone, through the bound MusicPlayService,
 * or on a remote device, through HTTP commands and push messages; an empty select_udid selects the
 * phone and any other value names the device. All requests share one okCallBack, whose onResponse
 * branches on the string tag sent with each request. Remote state arrives as QUERY_DEVICE_STATUS
 * responses cached in shared preferences and as push messages in receivedMsg. The playlist is
 * loaded in pages, pageNo and lastNo bound the loaded range, and playIndex tracks the current row
 * across every path.
 */
package com.taltalor.robot.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.unikar.karlibrary.interf.MusicPlayListener;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.model.MusicCommonInfo;
import com.altemex.unikar.karlibrary.model.MusicPlayData;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.service.MusicPlayService;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.MusicAdapter;
import com.taltalor.robot.adapter.SelectDeviceAdapter;
import com.taltalor.robot.dao.HistoryStory;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.model.AudioContent;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.MusicStatus;
import com.taltalor.robot.model.OperateBean;
import com.taltalor.robot.model.PlayerItem;
import com.taltalor.robot.model.PlayerList;
import com.taltalor.robot.model.PlayerListBean;
import com.taltalor.robot.model.PlayerStatusBean;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.ComparatorMusic;
import com.taltalor.robot.util.DialogUtils;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.ArcSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MusicActivity extends BaseActivity {

    /**
     * Request tags: each HttpUtils call passes one of these, okCallBack routes its response by
     * comparing the tag, and onDestroy cancels pending requests by tag.
     */
    private static final String QUERY_DEVICE_STATUS = "query_device_status";
    private static final String OPERATE_MUSIC = "operate_music";
    private static final String ADD_FAVORITE = "add_favorite";
    private static final String DELETE_FAVORITE = "delete_favorite";
    private static final String DEVICEINFO = "device_info";
    private static final String GET_MUSIC_LIST = "get_music_list";
    private static final String GET_MORE_MUSIC_LIST = "get_more_music_list";
    private static final String GET_LAST_MUSIC_LIST = "get_last_music_list";
    private static final String GET_CP = "get_cp";
    /**
     * The arc is pinned at progress 100 and its change listener has empty bodies, so dragging it
     * changes no playback state.
     */
    private ArcSeekBar mArcSeekBar;
    private TextView text_title;
    private ImageView iv_fav;
    private ImageView iv_icon;
    private ImageView icon_music_stop;
    /**
     * Set only in onServiceConnected; stays null until the bind completes, so every phone-side
     * call checks it first.
     */
    public MusicPlayService musicPlayService;
    /**
     * True while the UI shows playing. It starts true, flips on each press of the play/pause
     * button, and is overwritten by service callbacks, cached device status and
     * QUERY_DEVICE_STATUS responses.
     */
    private boolean isPlay = true;
    /**
     * Last track report (push id 1003) from the selected device. It starts as an empty object and
     * is only ever replaced by a non-null value, so getIndex() can be called on it in the list
     * responses without a null check.
     */
    private PlayerItem playerItem = new PlayerItem();
    private Animation operatingAnim;
    /**
     * Command code of the most recent operateMusic call: 1 next, 2 previous, 3 volume up, 4 volume
     * down, 5 play, 6 pause. The OPERATE_MUSIC response reads it, so a second command sent before
     * the first answer arrives decides how the first answer is handled.
     */
    private int operateType = 0;
    private LinearLayout btn_back;
    PopupWindow mSelectPopBottom;
    PopupWindow mMusicPopBottom;
    ImageView iv_play;
    TextView tv_title;
    ListView lv_music;
    XRefreshView refreshView;
    /**
     * The list object handed to playerList after a GET_MUSIC_LIST response; GET_MORE and GET_LAST
     * responses append to this same object and re-sort it.
     */
    List<PlayerList.PlayingItemVO> playList;
    private MusicAdapter adapter;
    private PlayerList playerList;
    private AudioContent audioContent;
    private PlayerList.PlayingItemVO playItem;
    /**
     * Position of the current row inside playerList's playing list, not the track's index in the
     * whole remote list; every reader clamps or bounds-checks it because the list can shrink or be
     * reloaded.
     */
    private int playIndex = 0;
    /**
     * From the isCP intent extra, default true. When a status response says the device is online
     * but not playing, true still shows the playing state.
     */
    private boolean isCP = true;
    /**
     * Empty string means phone playback; any other value is the remote device that commands and
     * push reports are matched against.
     */
    public String select_udid = "";
    /**
     * Play-list type per device udid, stored as a string; getMusicList parses it and falls back to
     * 1 when the entry is absent or not a number.
     */
    private Map<String, String> plType = new HashMap();
    /**
     * From the plType intent extra; -1 means none. The first matching 1008 report consumes it and
     * resets it to -1.
     */
    private int playListType = -1;
    /**
     * Rows for the device picker. Whenever it is built here, index 0 is a phone entry whose udid
     * is the empty string; DEVICEINFO responses append the remote devices after it.
     */
    private List<DeviceInfoBean.DeviceInfo> devInfoList;
    private String music_avatar;
    /**
     * pageNo is the next page to fetch downward, lastNo the next page to fetch upward; lastNo
     * stays pageNo - 1 after a reset. With pageSize 30 and a current index of 75, pageNo = 75 / 30
     * = 2 and lastNo = 1; a non-empty page 2 raises pageNo to 3. cts is passed unchanged to every
     * list request and is 0 in all code shown.
     */
    private int cts = 0, pageSize = 30, pageNo = 0, lastNo = pageNo - 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity's own layout is inflated into rl_body, a container that comes from the
        // layout BaseActivity sets up, so findViewById for rl_body must succeed after
        // super.onCreate.
        super.onCreate(savedInstanceState);

        View contentView = getLayoutInflater().inflate(R.layout.activity_music, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle("");
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        // The intent extras choose the mode: with no AudioContent the screen controls the saved
        // remote device, with one it plays that single item on the phone.
        isCP = getIntent().getBooleanExtra("isCP", true);
        playListType = getIntent().getIntExtra("plType", -1);
        pageNo = 0;
        lastNo = pageNo - 1;
        // Seeds the type for the saved device so the first getMusicList call in initView requests
        // this list type instead of the default 1.
        if (playListType != -1) {
            plType.put(SharedPreferencesHelper.getUdId(this), String.valueOf(playListType));
        }
        music_avatar = getIntent().getStringExtra("music_avatar");
        audioContent = (AudioContent) getIntent().getSerializableExtra("AudioContent");
        // Remote mode: announces status 1 for the saved device over the push channel. The account
        // id must parse as an int, or Integer.parseInt throws before anything is sent.
        if (audioContent == null) {
            select_udid = SharedPreferencesHelper.getUdId(this);
            PlayerStatusBean playerStatus = new PlayerStatusBean();
            playerStatus.setUploadPlayerStatus(new PlayerStatusBean.PlayerStatus());
            playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
            playerStatus.getUploadPlayerStatus().setStatus(1);
            playerStatus.getUploadPlayerStatus().setUdid(select_udid);
            CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        } else {
            // Phone mode: a one-row playlist is built from the AudioContent and played at row 0
            // once onServiceConnected sees audioContent set.
            playerList = new PlayerList();
            playerList.setPlayingList(new ArrayList<PlayerList.PlayingItemVO>());
            PlayerList.PlayingItemVO playingItemVO = new PlayerList.PlayingItemVO();
            playingItemVO.setName(audioContent.getN());
            playingItemVO.setId(audioContent.getFid());
            playingItemVO.setArtist(audioContent.getArtist());
            playerList.getPlayingList().add(playingItemVO);
            select_udid = "";
            playIndex = 0;
        }

        // Runs after both branches so the title, device list and first playlist request see the
        // mode already decided.
        initView();
    }

    private void initView() {
        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_list);
        text_title = (TextView) findViewById(R.id.text_title);
        icon_music_stop = (ImageView) findViewById(R.id.icon_music_stop);
        iv_fav = (ImageView) findViewById(R.id.iv_fav);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        if (music_avatar != null) {
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(music_avatar, iv_icon, R.drawable.im_music_cover);
        }
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        mArcSeekBar = (ArcSeekBar) findViewById(R.id.seekArc);
        // The seek arc is widened to twice the screen width inside its FrameLayout; e.g. a
        // 1080-pixel screen gives a 2160-pixel arc.
        mArcSeekBar.setProgress(100);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mArcSeekBar.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        params.width = width * 2;
        mArcSeekBar.setLayoutParams(params);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        img_right.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        findViewById(R.id.iv_play_type).setOnClickListener(this);
        findViewById(R.id.icon_music_vol_small).setOnClickListener(this);
        findViewById(R.id.icon_music_vol_big).setOnClickListener(this);
        findViewById(R.id.icon_music_prev).setOnClickListener(this);
        findViewById(R.id.icon_music_next).setOnClickListener(this);
        icon_music_stop.setOnClickListener(this);

        mArcSeekBar.setOnSeekArcChangeListener(new ArcSeekBar.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekArc) {

            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekArc) {

            }

            @Override
            public void onProgressChanged(ArcSeekBar seekArc, int progress, boolean fromUser) {

            }
        });
        // cts is reset here and never changed afterwards in this code, so every list request sends
        // 0.
        cts = 0;

        // The service is started and bound before any list is loaded; phone playback waits for
        // onServiceConnected.
        bindMusicServer();

        getDeviceInfo();

        // Only an intent that carried plType asks for page 0 now; getMusicList itself sends
        // nothing unless the saved udid is the selected one, so in phone mode this is a no-op.
        if (playListType != -1) {
            pageNo = 0;
            lastNo = pageNo - 1;
            getMusicList(GET_MUSIC_LIST, pageNo);
        }
    }

    /**
     * startService keeps the service running independently of the binding, so onDestroy both
     * unbinds and calls stopService; bindService with BIND_AUTO_CREATE delivers the binder to
     * serviceConn.
     */
    private void bindMusicServer() {
        Intent bindIntent = new Intent(getApplicationContext(), MusicPlayService.class);
        startService(bindIntent);
        bindService(bindIntent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Refreshes remote status each time the screen returns and re-attaches the play listener; the
     * first attachment happens in onServiceConnected, because the service is still null on the
     * first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        queryDeviceStatus();
        if (musicPlayService != null) {
            musicPlayService.setOnMusicPlayListener(mPlayListener);
        }
    }

    /**
     * Every control branches on select_udid: with the empty udid it acts on the phone
     * (AudioManager or the service), otherwise it sends a command code through operateMusic.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fav://收藏
                // On the phone, the list item is passed when playIndex is inside the list. Otherwise
                // (and for a robot) null is sent, and operateFav falls back to playerItem.
                if (select_udid.equals("") && playerList != null && playerList.getPlayingList() != null && playIndex >= 0 && playerList.getPlayingList().size() > playIndex) {
                    operateFav(playerList.getPlayingList().get(playIndex));
                } else {
                    operateFav(null);
                }
                break;
            case R.id.img_right:
                showMusicPop(v);
                break;
            case R.id.btn_back://返回
                onBackPressed();
                leftToRight();
                break;

            case R.id.icon_music_vol_small://减小音量
                // Phone volume moves one step on STREAM_MUSIC, clamped to 0 here and to the stream
                // maximum below; flag 0 shows no system volume panel. At volume 0 a press leaves
                // it at 0.
                if (select_udid.equals("")) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int defaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    defaultVolume--;
                    if (defaultVolume < 0) {
                        defaultVolume = 0;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
                } else {
                    operateMusic(4);
                }
                break;
            case R.id.icon_music_vol_big://增大音量
                if (select_udid.equals("")) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int defaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    defaultVolume++;
                    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (defaultVolume > maxVolume) {
                        defaultVolume = maxVolume;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
                } else {
                    operateMusic(3);
                }
                break;
            case R.id.icon_music_prev://上一首
                if (select_udid.equals("")) {
                    if (musicPlayService != null) {
                        musicPlayService.playPrevious();
                    }
                } else {
                    operateMusic(2);
                }
                break;
            case R.id.icon_music_stop://开始、暂停
                // The button and the rotating cover change at once, before any remote answer;
                // isPlay flips even if the service is not bound yet.
                if (isPlay) {
                    if (select_udid.equals("")) {
                        if (musicPlayService != null) {
                            musicPlayService.pause();
                        }
                    } else {
                        operateMusic(6);
                    }
                    icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                    iv_icon.clearAnimation();
                } else {
                    if (select_udid.equals("")) {
                        if (musicPlayService != null) {
                            musicPlayService.play();
                        }
                    } else {
                        operateMusic(5);
                    }
                    icon_music_stop.setImageResource(R.drawable.icon_music_start_selector);
                    if (operatingAnim != null) {
                        iv_icon.startAnimation(operatingAnim);
                    }
                }
                isPlay = !isPlay;
                break;
            case R.id.icon_music_next://下一首
                if (select_udid.equals("")) {
                    if (musicPlayService != null) {
                        musicPlayService.playNext();
                    }
                } else {
                    operateMusic(1);
                }
                break;
            case R.id.iv_play_type:
                showSelectPop(v);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a full-screen bottom popup listing playback targets. If device info has not arrived
     * yet, the list holds only the phone entry.
     */
    private void showSelectPop(View v) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_device, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        ListView lv_device = (ListView) view.findViewById(R.id.lv_device);
        // Lazily creates the list with the phone entry at index 0, the same shape the DEVICEINFO
        // response builds.
        if (devInfoList == null) {
            devInfoList = new ArrayList<>();
            DeviceInfoBean.DeviceInfo phone = new DeviceInfoBean.DeviceInfo();
            phone.setNickName("手机播放");
            phone.setUdid("");
            devInfoList.add(0, phone);
        }
        SelectDeviceAdapter adapter = new SelectDeviceAdapter(this, devInfoList);
        lv_device.setAdapter(adapter);

        mSelectPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPopBottom.dismiss();
            }
        });
        // Any touch that reaches the popup's root view closes it and is consumed, which is how
        // tapping the transparent area dismisses the picker.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSelectPopBottom.dismiss();
                return true;
            }
        });
        mSelectPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSelectPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSelectPopBottom.setTouchable(true);
        mSelectPopBottom.setFocusable(true);
        mSelectPopBottom.setOutsideTouchable(true);

        // A fully transparent background fills the rest of the screen, so only the list content is
        // visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mSelectPopBottom.setBackgroundDrawable(dw);
        mSelectPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSelectPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Applies the target chosen in the picker. With the empty udid, the loaded list is played on
     * the phone from playIndex.
     */
    public void dismissSelectPop() {
        if (mSelectPopBottom != null) {
            mSelectPopBottom.dismiss();
        }
        if (select_udid.equals("")) {
            playMusic(playIndex);
        } else {
            // Switching to a remote device pauses the phone, saves the device as the default udid,
            // then announces status 1 for it over the push channel; the account id must parse as
            // an int.
            if (musicPlayService != null) {
                musicPlayService.pause();
            }
            SharedPreferencesHelper.setUdId(this, select_udid);
            PlayerStatusBean playerStatus = new PlayerStatusBean();
            playerStatus.setUploadPlayerStatus(new PlayerStatusBean.PlayerStatus());
            playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
            playerStatus.getUploadPlayerStatus().setStatus(1);
            playerStatus.getUploadPlayerStatus().setUdid(select_udid);
            CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        }
    }

    /**
     * Toggles the favourite flag of the given row, or of the last remote report when the row is
     * null. Whether to add or delete depends on the current isFa value; the row is kept in
     * playItem so the response can update it.
     */
    public void operateFav(PlayerList.PlayingItemVO playItem) {
        String udid = SharedPreferencesHelper.getUdId(this);
        this.playItem = playItem;
        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        // The row passed in wins; without one, the favourite follows the last remote report.
        PlayerItem playerItem = playItem == null ? this.playerItem : null;
        if (playerItem != null) {
            musicCommonInfo.setfID(playerItem.getFileID());
            musicCommonInfo.setName(playerItem.getName());
        } else if (playItem != null) {
            musicCommonInfo.setfID(playItem.getId());
            musicCommonInfo.setName(playItem.getName());
        }
        // Type, rp and user type are fixed values on every favourite request in this code.
        musicCommonInfo.setType("tb");
        musicCommonInfo.setUid(udid);
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);
        // Without a saved udid only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(udid)) {
            Toaster.showShortToast(this, "请先绑定设备");
        } else {
            if (playerItem != null) {
                if (playerItem.isFa()) {
                    HttpUtils.deleteFavorite(this, DELETE_FAVORITE, musicCommonInfo, okCallBack);
                } else {
                    HttpUtils.addFavorite(this, ADD_FAVORITE, musicCommonInfo, okCallBack);
                }
            } else if (playItem != null) {
                if (playItem.isFa()) {
                    HttpUtils.deleteFavorite(this, DELETE_FAVORITE, musicCommonInfo, okCallBack);
                } else {
                    HttpUtils.addFavorite(this, ADD_FAVORITE, musicCommonInfo, okCallBack);
                }
            }
        }
    }

    /**
     * Starts a row chosen in the list popup. A negative pos keeps the current playIndex, any other
     * pos becomes the new playIndex; the popup is closed afterwards.
     */
    public void play(PlayerList.PlayingItemVO playItem, int pos) {
        this.playItem = playItem;

        if (pos < 0) {
            pos = playIndex;
        } else {
            playIndex = pos;
        }
        // The phone plays from its local queue by position, a remote device is sent the item
        // itself.
        if (select_udid.equals("")) {
            playMusic(pos);
        } else {
            playMusic(playItem);
        }
        if (mMusicPopBottom != null && mMusicPopBottom.isShowing()) {
            mMusicPopBottom.dismiss();
        }
    }

    long last_click_time = 0;

    /**
     * Remote playback of one row; judgeClikFast filters rapid repeats. The jump request is sent
     * with the saved udid and the row's index.
     */
    public void playMusic(PlayerList.PlayingItemVO playItem) {

        if (!judgeClikFast()) {

            play(playItem.getId(), playItem.getArtist());

            String udid = SharedPreferencesHelper.getUdId(this);
            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            musicCommonInfo.setfID(playItem.getId());
            musicCommonInfo.setName(playItem.getName());
            musicCommonInfo.setType("tb");
            musicCommonInfo.setUid(udid);
            musicCommonInfo.setRp("");
            musicCommonInfo.setUserType(1);
            // No onResponse branch matches GET_CP, so for this request only the loading dialog
            // from onBefore and its dismissal in onAfter take effect.
            HttpUtils.jumpToPlay(this, musicCommonInfo, udid, playItem.getIndex(), GET_CP, okCallBack);
        }
    }

    /**
     * Builds the playlist popup and wires paging: pull-down loads the page above (lastNo), pull-up
     * loads the next page (pageNo).
     */
    private void showMusicPop(View v) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_music_list, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(Html.fromHtml("<font color=#000000>" + "播放列表" + "</font>"));
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        iv_play.setImageResource(R.drawable.music_playing);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_play.getDrawable();
        // The small equalizer frame animation mirrors isPlay at the time the popup opens;
        // receivedMsg keeps it in step afterwards.
        if (isPlay) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
        lv_music = (ListView) view.findViewById(R.id.lv_music);
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Pull-down is offered only once pageNo is past 0; when lastNo is already negative,
        // onRefresh just ends the spinner without a request.
        if (pageNo > 0) {
            refreshView.setPullRefreshEnable(true);//启用下拉刷新时需要把这个打开
        } else {
            refreshView.setPullRefreshEnable(false);
        }
        refreshView.setPullLoadEnable(true);//启用上拉加载更多时需要把这个打开
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (lastNo >= 0) {
                    getMusicList(GET_LAST_MUSIC_LIST, lastNo);
                } else {
                    refreshView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getMusicList(GET_MORE_MUSIC_LIST, pageNo);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }

        });

        if (playerList != null && playerList.getPlayingList() != null) {
            adapter = new MusicAdapter(MusicActivity.this, playerList.getPlayingList());
            // For a remote device the current row is found again from the last report. The probe
            // item carries only an index, so indexOf finds a row only if PlayingItemVO equality
            // compares that field; otherwise playIndex becomes -1 and no row is selected.
            if (!select_udid.equals("")) {
                PlayerList.PlayingItemVO current_item = new PlayerList.PlayingItemVO();
                current_item.setIndex(playerItem.getIndex());
                playIndex = playerList.getPlayingList().indexOf(current_item);
                if (playIndex >= playerList.getPlayingList().size()) {
                    playIndex = playerList.getPlayingList().size() - 1;
                }
            }
            lv_music.setAdapter(adapter);
            // Highlights and scrolls to the current row only when one was found.
            if (playIndex >= 0) {
                adapter.setSelectedIndex(playIndex);
                lv_music.setSelection(playIndex);
            }
            // Title shows the count of rows currently loaded, not the size of the whole remote
            // list.
            tv_title.setText(Html.fromHtml("<font color=#000000>" + "播放列表" + "（" + "</font>"
                    + "<font color=#00b7ee>" + playerList.getPlayingList().size() + "" + "首" + "</font>"
                    + "<font color=#000000>" + "）：" + "</font> "));
        }

        mMusicPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMusicPopBottom.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMusicPopBottom.dismiss();
                return true;
            }
        });
        mMusicPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mMusicPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mMusicPopBottom.setTouchable(true);
        mMusicPopBottom.setFocusable(true);
        mMusicPopBottom.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        mMusicPopBottom.setBackgroundDrawable(dw);
        mMusicPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mMusicPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // An empty or absent list triggers a fresh load of page 0, which again only happens when
        // the saved udid is the selected remote device.
        if (playerList == null || playerList.getPlayingList() == null || playerList.getPlayingList().size() == 0) {
            pageNo = 0;
            lastNo = pageNo - 1;
            getMusicList(GET_MUSIC_LIST, pageNo);
        }
    }

    /**
     * 获取账号下子设备信息
     */
    private void getDeviceInfo() {

        // Reads the account's devices from preferences; when none are stored, the single saved
        // udid and app key are used instead, so at least one device is always requested.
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
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            // Devices are requested in batches of up to 100, one request per batch: 250 devices
            // give batches of 100, 100 and 50, exactly 200 give two.
            int count = (deviceUniqueInfos.size() + 99) / 100;
            // Cleared before the batches go out; each DEVICEINFO response then adds the phone
            // entry if the list is empty and appends its devices.
            if (devInfoList != null) {
                devInfoList.clear();
            }
            for (int i = 0; i < count; i++) {
                List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                for (int j = 0; j < 100; j++) {
                    if (i * 100 + j < deviceUniqueInfos.size()) {
                        deviceUniqueInfos_item.add(deviceUniqueInfos.get(i * 100 + j));
                    }
                }
                // One request per batch; responses may return in any order, so device order in the
                // picker follows response order.
                HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos_item, okCallBack);
            }
        }
    }

    /**
     * Loads one page of the remote playlist. Nothing is sent unless the saved udid is non-empty
     * and equals select_udid, which keeps phone mode from requesting lists.
     */
    private void getMusicList(String tag, int page_no) {

        String udid = SharedPreferencesHelper.getUdId(this);

        if (udid != null && !udid.equals("") && udid.equals(select_udid)) {
            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            musicCommonInfo.setUid(udid);
            musicCommonInfo.setRp("");
            musicCommonInfo.setUserType(1);

            // A missing plType entry makes parseInt receive null and throw; the catch keeps type
            // 1.
            int type = 1;
            try {
                type = Integer.parseInt(plType.get(udid));
            } catch (Exception e) {
            }

            // The tag tells okCallBack whether to replace the list, append a lower page or append
            // an upper page.
            HttpUtils.getMusicListByTypeNew(this, musicCommonInfo, udid, type, cts, page_no, pageSize, tag, okCallBack);
        }

    }

    /**
     * operateType must be set before the request because the response handler reads it to decide
     * what the answer means.
     */
    public void operateMusic(int command) {
        operateType = command;
        HttpUtils.operateMusic(this, command, OPERATE_MUSIC, okCallBack);
    }

    /**
     * Same device-list fallback as getDeviceInfo, but all devices go in a single request; the
     * response is cached for receivedMsg.
     */
    public void queryDeviceStatus() {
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
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
        }
    }

    /**
     * Push messages are handled only in remote mode. Play state is first refreshed from the cached
     * device status, then the message id selects a track report (1003) or a music-status report
     * (1008).
     */
    @Override
    protected void receivedMsg(String message) {

        if (select_udid != null && !select_udid.equals("")) {
            List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
            if (deviceStatusList != null) {
                for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                    if (select_udid.equals(deviceStatus.getUdid())) {
                        // Online value 2 is handled as offline, the same as in the
                        // QUERY_DEVICE_STATUS response, and forces the paused display.
                        if (deviceStatus.getOnline() == 2) {
                            isPlay = false;
                            icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                            iv_icon.clearAnimation();
                        } else {
                            if (deviceStatus.getPlaying() == 1) {//播放暂停
                                isPlay = true;
                                icon_music_stop.setImageResource(R.drawable.icon_music_start_selector);
                                if (operatingAnim != null) {
                                    iv_icon.startAnimation(operatingAnim);
                                }
                            } else {
                                isPlay = false;
                                icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                                iv_icon.clearAnimation();
                            }
                        }

                        // Keeps the equalizer in an open playlist popup in step with the state
                        // just derived.
                        if (iv_play != null) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play.getDrawable();
                            if (animationDrawable != null) {
                                if (isPlay) {
                                    animationDrawable.start();
                                } else {
                                    animationDrawable.stop();
                                }
                            }
                        }
                    }
                }
            }
            // A message that is not a JSON object with an integer id leaves id at -1 and is
            // ignored below.
            int id = -1;
            try {
                JsonParser parse = new JsonParser();
                id = ((JsonObject) parse.parse(message)).get("id").getAsInt();
            } catch (Exception e) {
            }

            if (id == 1003) {//上报当前播放的音频信息
                PlayerItem temp_playerItem = JsonParseUtil.json2Object(message, PlayerItem.class);

                // Reports for other devices are dropped; only the selected device updates the
                // title, favourite icon and history.
                if (temp_playerItem != null && select_udid.equals(temp_playerItem.getUdid())) {
                    playerItem = temp_playerItem;
                    text_title.setText(playerItem.getName() + "");
                    text_title.setSelected(true);
                    // Takes the reported index first; if the playlist popup is open it is replaced
                    // below by the row position found in the loaded list.
                    playIndex = playerItem.getIndex();
                    if (playerItem.isFa()) {
                        iv_fav.setImageResource(R.drawable.icon_music_fav_select);
                    } else {
                        iv_fav.setImageResource(R.drawable.icon_music_fav);
                    }

                    // Each accepted report is written to the history database and saved as
                    // select_program in the karrobot_shared preferences; commit writes
                    // synchronously.
                    saveHistoryStory(temp_playerItem);
                    SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                    SelectStoryData selectStoryData = new SelectStoryData();
                    selectStoryData.setAlbum(playerItem.getName());
                    selectStoryData.setSubfolder(playerItem.getArtist());
                    selectStoryData.setfID(playerItem.getFileID());
                    String data = JsonParseUtil.object2Json(selectStoryData);
                    preferences.edit().putString("select_program", data).commit();

                    // Re-selects the reported track in an open popup using the same index-only
                    // probe as showMusicPop; a track outside the loaded pages gives -1 and no
                    // selection.
                    if (lv_music != null && adapter != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() && playerList != null && playerList.getPlayingList() != null) {
                        PlayerList.PlayingItemVO current_item = new PlayerList.PlayingItemVO();
                        current_item.setIndex(playerItem.getIndex());
                        playIndex = playerList.getPlayingList().indexOf(current_item);
                        if (playIndex >= 0) {
                            adapter.setSelectedIndex(playIndex);
                            lv_music.setSelection(playIndex);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (playerItem == null) {
                    // Reached only when the report is missing or for another device and playerItem
                    // is null; an empty PlayerItem keeps later getIndex() calls working.
                    this.playerItem = new PlayerItem();
                }
            } else if (id == 1008) {//上报音乐状态
                // The reload runs 500 ms later through a Handler on the calling thread's looper;
                // message is read inside the Runnable, so it is parsed at that time.
                Handler s = new Handler();
                s.postDelayed(new Runnable() {
                    public void run() {
                        MusicStatus musicStatus = JsonParseUtil.json2Object(message, MusicStatus.class);
                        if (musicStatus != null) {
                            // Only the saved device triggers a reload; for any other udid only its
                            // play-list type is remembered.
                            if (musicStatus.getUdid().equals(SharedPreferencesHelper.getUdId(MusicActivity.this))) {
                                // A pending intent plType is consumed on the first report: it is
                                // reset to -1 and the list is loaded with the already seeded type,
                                // not the reported one.
                                if (playListType != -1) {
                                    playListType = -1;
                                    pageNo = 0;
                                    if (playerItem != null) {
                                        // The first page to load is the one holding the current
                                        // track; with pageSize 30 an index of 29 gives page 0 and
                                        // an index of 30 gives page 1.
                                        pageNo = (playerItem.getIndex() + 0) / pageSize;
                                    }
                                    getMusicList(GET_MUSIC_LIST, pageNo);
                                } else {
                                    // Stores the reported type, then cancels pending first-page
                                    // and next-page requests so their answers cannot overwrite the
                                    // reload with the old type.
                                    plType.put(musicStatus.getUdid(), String.valueOf(musicStatus.getPlType()));
                                    OkHttpUtils.getInstance().cancelTag(GET_MORE_MUSIC_LIST);
                                    OkHttpUtils.getInstance().cancelTag(GET_MUSIC_LIST);
                                    pageNo = 0;
                                    if (playerItem != null) {
                                        pageNo = (playerItem.getIndex() + 0) / pageSize;
                                    }
                                    getMusicList(GET_MUSIC_LIST, pageNo);
                                }
                                // Set when the request is sent; the response only raises pageNo,
                                // so the page above the loaded range stays pageNo - 1 as computed
                                // here.
                                lastNo = pageNo - 1;
                            } else {
                                plType.put(musicStatus.getUdid(), String.valueOf(musicStatus.getPlType()));
                            }
                        }
                    }
                }, 500);
            }
        }

    }

    /**
     * Writes one history row for the reported track, stamped with the current time and the account
     * id and marked as not collected.
     */
    private void saveHistoryStory(PlayerItem playerItem) {
        if (playerItem == null || TextUtils.isEmpty(playerItem.getFileID() + "")) {
            return;
        }

        HistoryStory historyStory = new HistoryStory();
        historyStory.setFid(playerItem.getFileID());
        historyStory.setArtist(playerItem.getArtist());
        historyStory.setN(playerItem.getName());
        historyStory.setIsCollection(false);
        historyStory.setModifyTime(System.currentTimeMillis());
        historyStory.setUser(SharedPreferencesHelper.getAccountId(this));

        KARDBHelper.newInstance(this).insertHistoryStory(historyStory);
    }

    @Override
    public void onDestroy() {
        // Pending requests for five of the tags are cancelled, then status 2 for the saved device
        // is pushed, mirroring the status 1 sent on open; the account id must parse as an int.
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE_STATUS);
        OkHttpUtils.getInstance().cancelTag(OPERATE_MUSIC);
        OkHttpUtils.getInstance().cancelTag(ADD_FAVORITE);
        OkHttpUtils.getInstance().cancelTag(DELETE_FAVORITE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        PlayerStatusBean playerStatus = new PlayerStatusBean();
        playerStatus.setUploadPlayerStatus(new PlayerStatusBean.PlayerStatus());
        playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
        playerStatus.getUploadPlayerStatus().setStatus(2);
        playerStatus.getUploadPlayerStatus().setUdid(SharedPreferencesHelper.getUdId(this));
        CommonPushManager.getInstance().sendMessage(JsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        // unbindService throws if the connection is not bound, so it shares the try with stop;
        // stopService follows because the service was also started with startService.
        try {
            if (musicPlayService != null) {
                musicPlayService.stop();
            }
            unbindService(serviceConn);
        } catch (Exception e) {

        }
        stopService(new Intent(getApplicationContext(), MusicPlayService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binder callback that supplies musicPlayService; onServiceDisconnected does nothing, so the
     * field keeps its last value after a disconnect.
     */
    public ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicPlayService = ((MusicPlayService.MusicBinder) service).getService();
            if (musicPlayService != null) {
                musicPlayService.setOnMusicPlayListener(mPlayListener);
                // When the screen was opened with AudioContent, playback of that one-row list
                // starts here, because the service is only usable from this point.
                musicPlayService.setPlay_one_flag(false);
                if (audioContent != null) {
                    playMusic(playIndex);
                }
            }
        }
    };

    /**
     * Loads the whole loaded list into the service queue and starts the row at playIndex.
     * playIndex is clamped first: with 3 rows, 5 becomes 2 and -1 becomes 0. Nothing happens until
     * the service is bound and the list has rows.
     */
    private void playMusic(int index) {
        List<MusicPlayData> musicPlayDatas = new ArrayList();

        if (musicPlayService != null && playerList != null && playerList.getPlayingList() != null && playerList.getPlayingList().size() > 0) {
            for (PlayerList.PlayingItemVO item : playerList.getPlayingList()) {
                MusicPlayData musicPlayData = new MusicPlayData();
                musicPlayData.setId(item.getId());
                musicPlayData.setTitle(item.getName());
                musicPlayData.setArtist(item.getArtist());
                musicPlayDatas.add(musicPlayData);
            }
            if (playIndex >= playerList.getPlayingList().size()) {
                playIndex = playerList.getPlayingList().size() - 1;
            }
            if (playIndex < 0) {
                playIndex = 0;
            }
            text_title.setText(playerList.getPlayingList().get(playIndex).getName() + "");
            text_title.setSelected(true);
            // The queue is set before playMusicId so the position passed in refers to this list.
            musicPlayService.setMusicPlayDatas(musicPlayDatas);
            musicPlayService.playMusicId(playerList.getPlayingList().get(playIndex).getId() + "", playIndex);
        }
    }

    /**
     * Callbacks from the phone service; they keep playIndex, title, favourite icon and play state
     * in step with local playback.
     */
    private MusicPlayListener mPlayListener = new MusicPlayListener() {
        @Override
        public void onProgress(int progress, int duration) {

        }

        // The service reports the queue position; it is clamped into the loaded list before being
        // used as playIndex.
        @Override
        public void onMusicPlayPosition(int pos) {
            if (playerList != null && playerList.getPlayingList() != null) {
                playIndex = pos;
                if (playIndex >= playerList.getPlayingList().size()) {
                    playIndex = playerList.getPlayingList().size() - 1;
                }
                if (playIndex < 0) {
                    playIndex = 0;
                }
                text_title.setText(playerList.getPlayingList().get(playIndex).getName() + "");
                text_title.setSelected(true);
                if (playerList != null && playerList.getPlayingList() != null && playerList.getPlayingList().size() > playIndex) {
                    if (playerList.getPlayingList().get(playIndex).isFa()) {
                        iv_fav.setImageResource(R.drawable.icon_music_fav_select);
                    } else {
                        iv_fav.setImageResource(R.drawable.icon_music_fav);
                    }
                }
            }
        }

        // Mirrors the service's play or pause into isPlay, the button image and the cover
        // rotation.
        @Override
        public void onMusicAction(boolean isPlay) {
            if (isPlay) {
                MusicActivity.this.isPlay = true;
                icon_music_stop.setImageResource(R.drawable.icon_music_start_selector);
                if (operatingAnim != null) {
                    iv_icon.startAnimation(operatingAnim);
                }
            } else {
                MusicActivity.this.isPlay = false;
                icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                iv_icon.clearAnimation();
            }
        }

        @Override
        public void onMusicCancel() {

        }

        // The service's error code is shown as a toast.
        @Override
        public void onError(String code) {
            Toaster.showShortToast(MusicActivity.this, code);
        }
    };

    /**
     * Shared handler for all tagged requests; onBefore, onAfter and onResponse each branch on the
     * tag string.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        // A blocking loading dialog is shown for user actions only; status, device info and
        // first-page list loads run without it.
        @Override
        public void onBefore(Request request, Object tag) {
            if (!tag.equals(QUERY_DEVICE_STATUS) && !tag.equals(DEVICEINFO) && !tag.equals(GET_MUSIC_LIST)) {
                DialogUtils.showDialog(MusicActivity.this, "");
            }
        }

        @Override
        public void onAfter(Object tag) {
            DialogUtils.dismissDialog();
            if (tag.equals(GET_MORE_MUSIC_LIST)) {
                if (refreshView != null) {
                    refreshView.stopLoadMore();
                }
            } else if (tag.equals(GET_LAST_MUSIC_LIST)) {
                if (refreshView != null) {
                    refreshView.stopRefresh();
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
        }

        // Each branch parses the body for its own tag; bodies that fail to parse fall to the error
        // toast where a branch has one.
        @Override
        public void onResponse(Object response, Object tag) {

            if (tag.equals(OPERATE_MUSIC)) {
                OperateBean operateBean = JsonParseUtil.json2Object(response.toString(), OperateBean.class);
                // Error code 0 means the device accepted the command; play (5) and pause (6) have
                // no branch, because onClick already switched the UI.
                if (operateBean != null && operateBean.getErr() == 0) {
                    if (operateType == 4) {//音量减小
                        Toaster.showShortToast(MusicActivity.this, "音量已减小");
                    } else if (operateType == 3) {//音量增大
                        Toaster.showShortToast(MusicActivity.this, "音量已增大");
                    } else if (operateType == 2) {//上一首
                        // Previous moves playIndex down one with a floor of 0; next moves it up
                        // one, capped at the last loaded row. With 3 rows, next from row 2 stays
                        // at 2.
                        playIndex--;
                        if (playIndex < 0) {
                            playIndex = 0;
                        }
                        if (playerList != null && playerList.getPlayingList() != null && playerList.getPlayingList().size() > playIndex) {
                            if (playerList.getPlayingList().get(playIndex).isFa()) {
                                iv_fav.setImageResource(R.drawable.icon_music_fav_select);
                            } else {
                                iv_fav.setImageResource(R.drawable.icon_music_fav);
                            }
                        }
                        Toaster.showShortToast(MusicActivity.this, "已切换到上一首");
                    } else if (operateType == 1) {//下一首
                        if (playerList != null && playerList.getPlayingList() != null) {
                            playIndex++;
                            if (playIndex >= playerList.getPlayingList().size()) {
                                playIndex = playerList.getPlayingList().size() - 1;
                            }
                        }
                        if (playIndex < 0) {
                            playIndex = 0;
                        }
                        if (playerList != null && playerList.getPlayingList() != null && playerList.getPlayingList().size() > playIndex) {
                            if (playerList.getPlayingList().get(playIndex).isFa()) {
                                iv_fav.setImageResource(R.drawable.icon_music_fav_select);
                            } else {
                                iv_fav.setImageResource(R.drawable.icon_music_fav);
                            }
                        }
                        Toaster.showShortToast(MusicActivity.this, "已切换到下一首");
                    }
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }

            } else if (tag.equals(ADD_FAVORITE)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // Error codes 0 and 6000 both count as a successful add. The flag is set on the
                // last report and on the row kept in playItem, which is written back at the
                // position indexOf finds.
                if (responseCommonBean != null && (responseCommonBean.getErrorCode() == 0 || responseCommonBean.getErrorCode() == 6000)) {//收藏成功
                    if (playerItem != null) {
                        playerItem.setFa(true);
                    }
                    if (playerList != null && playerList.getPlayingList() != null && playItem != null) {
                        int index = playerList.getPlayingList().indexOf(playItem);
                        playItem.setFa(true);
                        if (index >= 0 && index < playerList.getPlayingList().size()) {
                            playerList.getPlayingList().set(index, playItem);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    iv_fav.setImageResource(R.drawable.icon_music_fav_select);
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(MusicActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(DELETE_FAVORITE)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // Unlike the add, only error code 0 counts as a successful delete.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {//取消收藏成功
                    if (playerItem != null) {
                        playerItem.setFa(false);
                    }
                    if (playerList != null && playerList.getPlayingList() != null && playItem != null) {
                        int index = playerList.getPlayingList().indexOf(playItem);
                        playItem.setFa(false);
                        if (index >= 0 && index < playerList.getPlayingList().size()) {
                            playerList.getPlayingList().set(index, playItem);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    iv_fav.setImageResource(R.drawable.icon_music_fav);
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(MusicActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(QUERY_DEVICE_STATUS)) {

                // A successful status list is cached in preferences, where receivedMsg reads it
                // for later push messages.
                DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                String udid = SharedPreferencesHelper.getUdId(MusicActivity.this);
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0) {
                    if (deviceStatusBean.getList() != null) {
                        SharedPreferencesUtils.setDeviceStatus(MusicActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                        for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                            // Only the saved device is examined, and only in remote mode; the loop
                            // stops at its first entry.
                            if (deviceStatus.getUdid().equals(udid) && !select_udid.equals("")) {
                                if (deviceStatus.getOnline() == 2) {//离线
                                    if (!select_udid.equals("")) {
                                        Toaster.showShortToast(MusicActivity.this, getString(R.string.device_off_line));
                                    }
                                    isPlay = false;
                                    icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                                    iv_icon.clearAnimation();
                                } else {
                                    if (deviceStatus.getPlaying() == 1) {//播放暂停
                                        isPlay = true;
                                        icon_music_stop.setImageResource(R.drawable.icon_music_start_selector);
                                        if (operatingAnim != null) {
                                            iv_icon.startAnimation(operatingAnim);
                                        }
                                    } else {
                                        // A device that is online but not playing still shows the
                                        // playing state when isCP is true.
                                        if (isCP) {
                                            isPlay = true;
                                            icon_music_stop.setImageResource(R.drawable.icon_music_start_selector);
                                            if (operatingAnim != null) {
                                                iv_icon.startAnimation(operatingAnim);
                                            }
                                        } else {
                                            isPlay = false;
                                            icon_music_stop.setImageResource(R.drawable.icon_music_stop_selector);
                                            iv_icon.clearAnimation();
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (!select_udid.equals("")) {
                        Toaster.showShortToast(MusicActivity.this, getString(R.string.request_error));
                    }
                }

            } else if (tag.toString().equals(DEVICEINFO)) {
                // A valid answer appends its devices after the phone entry; an empty or unparsable
                // answer resets the list to only the phone entry, also dropping rows from batches
                // that already arrived.
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    if (devInfoList == null) {
                        devInfoList = new ArrayList<>();
                    }
                    if (devInfoList.size() == 0) {
                        DeviceInfoBean.DeviceInfo phone = new DeviceInfoBean.DeviceInfo();
                        phone.setNickName("手机播放");
                        phone.setUdid("");
                        devInfoList.add(0, phone);
                    }
                    devInfoList.addAll(deviceInfoBean.getDevInfoList());
                } else {
                    if (devInfoList == null) {
                        devInfoList = new ArrayList<>();
                    } else {
                        devInfoList.clear();
                    }
                    DeviceInfoBean.DeviceInfo phone = new DeviceInfoBean.DeviceInfo();
                    phone.setNickName("手机播放");
                    phone.setUdid("");
                    devInfoList.add(0, phone);
                }
            } else if (tag.toString().equals(GET_MUSIC_LIST)) {
                // First-page answer: replaces the playing list with this page, sorted by
                // ComparatorMusic, and rebuilds the popup's adapter if the popup is open.
                PlayerListBean playerListBean = JsonParseUtil.json2Object(response.toString(), PlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (playerList == null) {
                        playerList = new PlayerList();
                    }
                    ComparatorMusic comparator = new ComparatorMusic();
                    playList = playerListBean.getResult().getPlayingList();
                    if (playList == null) {
                        playList = new ArrayList<>();
                    }
                    // pageNo advances only when the page had rows, so an empty answer retries the
                    // same page on the next load-more.
                    if (playList.size() > 0) {
                        pageNo++;
                    }
                    Collections.sort(playList, comparator);
                    playerList.setPlayingList(playList);
                    playerList.setFinished(playerListBean.getResult().isFinished());
                    // A finished list turns off pull-up loading in the popup.
                    if (playerListBean.getResult().isFinished() && refreshView != null) {
                        refreshView.setPullLoadEnable(false);
                    }
                    // playIndex is recomputed from the last remote report with the index-only
                    // probe; -1 means that track is not among the loaded rows.
                    PlayerList.PlayingItemVO current_item = new PlayerList.PlayingItemVO();
                    current_item.setIndex(playerItem.getIndex());
                    playIndex = playList.indexOf(current_item);
                    if (lv_music != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() && playerList != null && playerList.getPlayingList() != null) {
                        adapter = new MusicAdapter(MusicActivity.this, playerList.getPlayingList());
                        lv_music.setAdapter(adapter);
                        if (playIndex >= 0) {
                            adapter.setSelectedIndex(playIndex);
                            lv_music.setSelection(playIndex);
                        }
                        if (tv_title != null) {
                            tv_title.setText(Html.fromHtml("<font color=#000000>" + "播放列表" + "（" + "</font>"
                                    + "<font color=#00b7ee>" + playerList.getPlayingList().size() + "" + "首" + "</font>"
                                    + "<font color=#000000>" + "）：" + "</font> "));
                        }
                    }
                }
            } else if (tag.toString().equals(GET_MORE_MUSIC_LIST)) {
                // Next-page answer: appends to playList and re-sorts the whole list, so new rows
                // end up in comparator order rather than at the end.
                PlayerListBean playerListBean = JsonParseUtil.json2Object(response.toString(), PlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (playerList == null) {
                        playerList = new PlayerList();
                    }
                    ComparatorMusic comparator = new ComparatorMusic();
                    List<PlayerList.PlayingItemVO> music_list = playerListBean.getResult().getPlayingList();
                    if (music_list == null) {
                        music_list = new ArrayList<>();
                    }
                    if (music_list.size() > 0) {
                        pageNo++;
                    }
                    if (playList == null) {
                        playList = new ArrayList<>();
                    }
                    if (music_list != null) {
                        playList.addAll(music_list);
                    }
                    Collections.sort(playList, comparator);
                    playerList.setPlayingList(playList);
                    playerList.setFinished(playerListBean.getResult().isFinished());
                    if (playerListBean.getResult().isFinished() && refreshView != null) {
                        refreshView.setPullLoadEnable(false);
                    }
                    PlayerList.PlayingItemVO current_item = new PlayerList.PlayingItemVO();
                    current_item.setIndex(playerItem.getIndex());
                    playIndex = playList.indexOf(current_item);
                    // The open popup keeps its adapter and is only notified; it gets a new adapter
                    // only when none exists.
                    if (lv_music != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() && playerList != null && playerList.getPlayingList() != null) {
                        if (adapter == null) {
                            adapter = new MusicAdapter(MusicActivity.this, playerList.getPlayingList());
                            lv_music.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (playIndex >= 0) {
                            adapter.setSelectedIndex(playIndex);
                        }
                        if (tv_title != null) {
                            tv_title.setText(Html.fromHtml("<font color=#000000>" + "播放列表" + "（" + "</font>"
                                    + "<font color=#00b7ee>" + playerList.getPlayingList().size() + "" + "首" + "</font>"
                                    + "<font color=#000000>" + "）：" + "</font> "));

                        }
                    }
                }
            } else if (tag.toString().equals(GET_LAST_MUSIC_LIST)) {
                // Previous-page answer: lastNo steps down one for a non-empty page, and pull-down
                // is turned off once it is below 0. From lastNo 1, two non-empty answers load
                // pages 1 and 0 and leave -1.
                PlayerListBean playerListBean = JsonParseUtil.json2Object(response.toString(), PlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (playerList == null) {
                        playerList = new PlayerList();
                    }
                    ComparatorMusic comparator = new ComparatorMusic();
                    List<PlayerList.PlayingItemVO> music_list = playerListBean.getResult().getPlayingList();
                    if (music_list == null) {
                        music_list = new ArrayList<>();
                    }
                    if (music_list.size() > 0) {
                        lastNo--;
                    }
                    if (playList == null) {
                        playList = new ArrayList<>();
                    }
                    if (music_list != null) {
                        // Rows are appended and then re-sorted, so their place in the list depends
                        // only on ComparatorMusic.
                        playList.addAll(music_list);
                    }
                    Collections.sort(playList, comparator);
                    playerList.setPlayingList(playList);
                    if (lastNo < 0 && refreshView != null) {
                        refreshView.setPullRefreshEnable(false);
                    }
                    PlayerList.PlayingItemVO current_item = new PlayerList.PlayingItemVO();
                    current_item.setIndex(playerItem.getIndex());
                    playIndex = playList.indexOf(current_item);
                    if (lv_music != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() && playerList != null && playerList.getPlayingList() != null) {
                        if (adapter == null) {
                            adapter = new MusicAdapter(MusicActivity.this, playerList.getPlayingList());
                            lv_music.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (playIndex >= 0) {
                            adapter.setSelectedIndex(playIndex);
                        }
                        if (tv_title != null) {
                            tv_title.setText(Html.fromHtml("<font color=#000000>" + "播放列表" + "（" + "</font>"
                                    + "<font color=#00b7ee>" + playerList.getPlayingList().size() + "" + "首" + "</font>"
                                    + "<font color=#000000>" + "）：" + "</font> "));

                        }
                    }
                }
            }

        }
    };


}
