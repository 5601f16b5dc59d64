/*
 * Shows the bound device's play history as a paged list and lets the user start playback of an
 * entry from it. All three HTTP requests share one callback, okCallBack, which branches on the
 * string tag sent with each request: GET_HISTORY loads the first page, GET_HISTORY_MORE appends
 * later pages, and GET_CP is the play request. pageNo is shared paging state: onResume resets it
 * to 0, and each successful page response increments it. onResume reads a saved program id from
 * shared preferences so the matching row can be highlighted. A tap checks the cached device
 * status, records the entry in the local database, then calls play, and a successful GET_CP
 * response opens MusicActivity.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.altemex.unikar.karlibrary.model.MusicCommonInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.HistoryStoryAdapter;
import com.taltalor.robot.dao.HistoryStory;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.model.CSCResponseCommonBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.HistoryListBean;
import com.taltalor.robot.model.PlayListEnum;
import com.taltalor.robot.model.PlayerList;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.ComparatorMusic;
import com.taltalor.robot.util.DialogUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 历史播放列表
 */
public class HistoryFragment extends BaseV4Fragment {
    /**
     * Set in onAttach by casting the host, so a host that is not a BaseActivity fails there; it
     * serves as the Context for preferences, toasts, the database and every HTTP call.
     */
    private BaseActivity activity;
    private ListView lv_history;
    private HistoryStoryAdapter adapter;
    private XRefreshView refreshView;
    private RelativeLayout rl_nothing;
    /**
     * Cached root view: onCreateView inflates and wires it only the first time, and later calls
     * return the same instance.
     */
    private View view;
    /**
     * These tags are passed to HttpUtils, come back in every okCallBack method to pick the branch,
     * and are used by onDestroy to cancel the requests.
     */
    private final String GET_CP = "get_cp";
    private final String GET_HISTORY = "get_history";
    private final String GET_HISTORY_MORE = "get_history_more";
    /**
     * -1 means there is no row to highlight; onResume replaces it with the saved program id only
     * when the device check passes.
     */
    private long select_fID = -1L;
    /**
     * Holds all loaded pages in arrival order, and the adapter is built on this list, so appending
     * to it and calling notifyDataSetChanged shows new rows.
     */
    List<PlayerList.PlayingItemVO> playList = new ArrayList<>();
    private int pageSize = 30;
    /**
     * Index of the next page to request. The first load asks for page 0 with size 30, success
     * makes it 1, and the next load-more then asks for page 1.
     */
    private int pageNo = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating and wiring only once keeps the listeners from being registered again when the
        // view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        pageNo = 0;
        rl_nothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
        lv_history = (ListView) view.findViewById(R.id.lv_history);
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Pull-down refresh is off, so the only request this view starts is the bottom load-more,
        // which onLoadMore routes to getHistory.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Uses the current pageNo; onAfter stops the load-more footer once this tagged
                // request finishes.
                getHistory(GET_HISTORY_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The tapped position indexes the adapter's own list.
                    PlayerList.PlayingItemVO item = adapter.list.get(position);
                    String udid = SharedPreferencesHelper.getUdId(activity);
                    // Playback needs a bound device id; otherwise a short toast is shown and
                    // nothing else happens.
                    if (udid != null && !udid.equals("")) {
                        //获取设备状态
                        String deviceStatus = SharedPreferencesUtils.getDeviceStatus(activity);
                        // This is the same check as getDeviceStatus. An entry for this udid with
                        // online value 2 shows device_off_line and stops the tap, while a null
                        // list or no matching entry lets the tap continue.
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(deviceStatus);
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus1 : deviceStatusList) {
                                if (udid.equals(deviceStatus1.getUdid()) && deviceStatus1.getOnline() == 2) {
                                    Toaster.showShortToast(activity, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                        // The highlight moves to the tapped row before the play request is sent.
                        adapter.setSelectedIndex(position);
                        // Appending "" to a long always gives at least one digit, so in practice
                        // this only tests that item is non-null.
                        if (item != null && !TextUtils.isEmpty(item.getId() + "")) {
                            // Saves the tapped entry locally with an empty artist, not marked as a
                            // collection, stamped with the current time and the account id.
                            HistoryStory historyStory = new HistoryStory();
                            historyStory.setFid(item.getId());
                            historyStory.setArtist("");//没有艺术家
                            historyStory.setN(item.getName());
                            historyStory.setIsCollection(false);
                            historyStory.setModifyTime(System.currentTimeMillis());
                            historyStory.setUser(SharedPreferencesHelper.getAccountId(activity));
                            KARDBHelper.newInstance(activity).insertHistoryStory(historyStory);

                            play(item.getId());
                        }
                    } else {
                        Toaster.showShortToast(activity, "请先绑定设备");
                    }
                }
            }
        });
        rl_nothing.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    private void getHistory(String tag) {
        String uid = SharedPreferencesHelper.getUdId(activity);
        if (uid != null && !uid.equals("")) {
            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            musicCommonInfo.setUid(uid);
            musicCommonInfo.setRp("");
            // Uid, an empty rp and user type 1 form the common request body; pageNo and pageSize
            // select the slice, and tag decides how okCallBack handles the reply.
            musicCommonInfo.setUserType(1);
            HttpUtils.getHistoryList(activity, musicCommonInfo, uid, pageNo, pageSize, tag, okCallBack);
        } else {
            // With no bound device no request is sent, and the empty placeholder replaces the
            // list; the null checks guard against the views not existing yet.
            if (rl_nothing != null) {
                rl_nothing.setVisibility(View.VISIBLE);
            }
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("karrobot_shared", activity.MODE_PRIVATE);
        String story_json = sharedPreferences.getString("select_program", "");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        // A saved program is highlighted only while getDeviceStatus reports the device as usable;
        // a missing or unparseable JSON value leaves select_fID at -1.
        if (selectStoryData != null && getDeviceStatus()) {
            select_fID = selectStoryData.getfID();
        } else {
            select_fID = -1L;
        }
        // Each resume restarts paging and re-enables load-more, so the GET_HISTORY reply replaces
        // the list rather than appending to it.
        pageNo = 0;
        refreshView.setPullLoadEnable(true);
        getHistory(GET_HISTORY);
    }


    /**
     * Returns false when no udid is bound or when a status entry for it has online value 2. A
     * missing status list or no matching entry counts as usable.
     */
    private boolean getDeviceStatus() {
        String udid = SharedPreferencesHelper.getUdId(activity);
        if (udid != null && !udid.equals("")) {
            //获取设备状态
            String deviceStatus = SharedPreferencesUtils.getDeviceStatus(activity);
            List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(deviceStatus);
            if (deviceStatusList != null) {
                for (DeviceStatusBean.DeviceStatus deviceStatus1 : deviceStatusList) {
                    if (udid.equals(deviceStatus1.getUdid()) && deviceStatus1.getOnline() == 2) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }


    public void play(long id) {
        // Acts only when judgeClikFast returns false. It then calls the two-argument play overload
        // and sends the GET_CP play request with the history play-list type as a string.
        if (!judgeClikFast()) {
            play(id, activity);
            String plType = PlayListEnum.HISTORY.getType() + "";
            HttpUtils.playNew(id, "", plType, activity, GET_CP, okCallBack);
        }
    }

    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // The first page clears playList before adding the new items, unlike the load-more
            // branch, which appends.
            if (tag.equals(GET_HISTORY)) {
                HistoryListBean playerListBean = JsonParseUtil.json2Object(response.toString(), HistoryListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0) {
                    if (playerListBean.getResult() != null) {
                        // pageNo is incremented first and set back to 0 if the page came back
                        // empty, and load-more is then disabled.
                        pageNo++;
                        if (playList == null) {
                            playList = new ArrayList<>();
                        } else {
                            playList.clear();
                        }
                        // Each page is sorted on its own before it is appended, so order holds
                        // only within a page. For example, page 2 is sorted among its own items
                        // and placed after all of page 1.
                        ComparatorMusic comparator = new ComparatorMusic();
                        List<PlayerList.PlayingItemVO> temp_playList = playerListBean.getResult();
                        Collections.sort(temp_playList, comparator);
                        playList.addAll(temp_playList);
                        if (playList.size() == 0) {
                            pageNo = 0;
                            refreshView.setPullLoadEnable(false);//不可加载更多
                        }
                        // Each first-page load builds a new adapter over playList.
                        adapter = new HistoryStoryAdapter(activity, playList);
                        lv_history.setAdapter(adapter);
                        if (playList.size() == 0) {
                            rl_nothing.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        } else {
                            rl_nothing.setVisibility(View.GONE);
                            refreshView.setVisibility(View.VISIBLE);
                            // Scrolls to the first row whose id equals the saved program id and
                            // highlights it; rows after the first match are not checked.
                            if (select_fID != -1L) {
                                for (int i = 0; i < playList.size(); i++) {
                                    if (playList.get(i).getId() == select_fID) {
                                        lv_history.setSelection(i);
                                        adapter.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A success with a null result counts as no history: load-more stops and
                        // the placeholder is shown.
                        refreshView.setPullLoadEnable(false);//不可加载更多
                        rl_nothing.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }

                } else {
                    // Shows the server's message when the body parsed, or the generic
                    // request_error text when it did not.
                    if (playerListBean != null) {
                        Toaster.showShortToast(activity, playerListBean.getMessage());
                    } else {
                        Toaster.showShortToast(activity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_HISTORY_MORE)) {
                // Load-more appends to playList without clearing it.
                HistoryListBean playerListBean_more = JsonParseUtil.json2Object(response.toString(), HistoryListBean.class);
                if (playerListBean_more != null && playerListBean_more.getErrorCode() == 0) {
                    if (playerListBean_more.getResult() != null) {
                        pageNo++;
                        if (playList == null) {
                            playList = new ArrayList<>();
                        }
                        ComparatorMusic comparator = new ComparatorMusic();
                        List<PlayerList.PlayingItemVO> temp_playList = playerListBean_more.getResult();
                        Collections.sort(temp_playList, comparator);
                        playList.addAll(temp_playList);
                        // The adapter can still be null here if no first-page response built one,
                        // so it is created now and the list or placeholder is shown.
                        if (adapter == null) {
                            adapter = new HistoryStoryAdapter(activity, playList);
                            lv_history.setAdapter(adapter);
                            if (playList.size() == 0) {
                                rl_nothing.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            } else {
                                rl_nothing.setVisibility(View.GONE);
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // A page with no items means the server has no more, so load-more is
                        // turned off.
                        if (playerListBean_more.getResult().size() == 0) {
                            refreshView.setPullLoadEnable(false);//不可加载更多
                        }
                        // The highlight search runs again because the saved program may be on the
                        // page just added.
                        if (select_fID != -1L) {
                            for (int i = 0; i < playList.size(); i++) {
                                if (playList.get(i).getId() == select_fID) {
                                    lv_history.setSelection(i);
                                    adapter.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A null result on a later page also ends load-more, but the rows already
                        // shown stay.
                        refreshView.setPullLoadEnable(false);//不可加载更多
                    }
                } else {
                    if (playerListBean_more != null) {
                        Toaster.showShortToast(activity, playerListBean_more.getMessage());
                    } else {
                        Toaster.showShortToast(activity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_CP)) {
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    // On success, MusicActivity opens with the history play-list type as plType; a
                    // nonzero error code only shows the server's message.
                    if (responseCommonBean.getErrorCode() == 0) {
                        Intent intent = new Intent(activity, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.HISTORY.getType());
                        startActivity(intent);
                        // Applies the slide-left transition to the activity start.
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toaster.showShortToast(activity, responseCommonBean.getMessage());
                    }
                } else {
                    Toaster.showShortToast(activity, getString(R.string.request_error));
                }
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {
            // Only the play request shows the progress dialog, and onAfter dismisses it for the
            // same tag.
            if (tag.equals(GET_CP)) {
                DialogUtils.showDialog(activity, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                DialogUtils.dismissDialog();
            }
            // Ends the load-more footer animation for the GET_HISTORY_MORE request.
            if (tag.equals(GET_HISTORY_MORE)) {
                refreshView.stopLoadMore();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list requests and a pending GET_CP request are cancelled when the fragment is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }

    class ViewClick implements View.OnClickListener {
        private int pos;

        public ViewClick(int _pos) {
            pos = _pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }

}
