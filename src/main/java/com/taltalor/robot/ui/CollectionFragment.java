/*
 * Shows the bound device's favorites in a paged list and starts playback of a tapped item.
 * onResume resets the offset cts and requests the first page under the GET_COLLECTION tag. Pulling
 * up requests further pages under GET_COLLECTION_MORE, starting at cts. A tap records a history
 * entry and sends a play request under GET_CP. The shared okCallBack routes each response by its
 * tag: it rebuilds or extends favoriteList, sets cts to the list's size and highlights the item
 * whose fID matches select_fID, the program stored in preferences.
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
import com.taltalor.robot.adapter.CollectionAdapter;
import com.taltalor.robot.dao.HistoryStory;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.model.CSCResponseCommonBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.FavoriteBean;
import com.taltalor.robot.model.FavoriteContent;
import com.taltalor.robot.model.PlayListEnum;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CollectionFragment extends BaseV4Fragment {

    /**
     * Set in onAttach by casting the host, so the host must be a BaseActivity. It is the Context
     * for preferences, requests and toasts.
     */
    private BaseActivity activity;
    private View view;
    private ListView listView;
    private RelativeLayout rl_nothing;
    private CollectionAdapter adapter;

    private XRefreshView refreshView;

    /**
     * Request tags: each request carries one, okCallBack branches on it, and onDestroy cancels by
     * it.
     */
    private final String GET_COLLECTION = "get_collection";
    private final String GET_COLLECTION_MORE = "get_collection_more";
    private final String GET_CP = "get_cp";

    private List<FavoriteContent> favoriteList = new ArrayList<>();

    /**
     * Offset of the next page. After each successful list response it equals the number of
     * favorites held, and 0 asks for the first page.
     */
    private int cts = 0;
    private int pageSize = 16;

    private long select_fID = -1; // 正在播放的id

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is returned as is, so the layout is inflated and its listeners are wired
        // only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_collection, container, false);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored program JSON, empty if none, decides which favorite is highlighted. It is
        // ignored when the device is reported offline.
        SharedPreferences preferences = activity.getSharedPreferences("karrobot_shared", Activity.MODE_PRIVATE);
        String story_json = preferences.getString("select_program", "");
        SelectStoryData selectStoryData = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        if (selectStoryData != null && getDeviceStatus()) {
            select_fID = selectStoryData.getfID();
        } else {
            select_fID = -1;
        }

        // Each resume restarts from the first page and re-enables load-more, which the previous
        // list may have turned off when it ran out.
        cts = 0;
        refreshView.setPullLoadEnable(true);
        getCollection(GET_COLLECTION);
    }

    /**
     * Treats the device as online unless no udid is stored, or the cached status list holds an
     * entry with this udid whose online value is 2. A udid absent from the list counts as online.
     * For example, udid "d1" with cached entries d1 at 1 and d2 at 2 returns true.
     */
    private boolean getDeviceStatus() {
        boolean isOnline = true;
        String udid = SharedPreferencesHelper.getUdId(activity);
        if (udid != null && !udid.equals("")) {
            List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
            if (deviceStatusList != null) {
                for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                    if (udid.equals(deviceStatus.getUdid())) {
                        if (deviceStatus.getOnline() == 2) {
                            isOnline = false;
                            break;
                        }
                    }
                }
            }
        } else {
            isOnline = false;
        }
        return isOnline;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        rl_nothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);

        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        refreshView.setPullRefreshEnable(false);   // 不需要刷新加载
        refreshView.setPullLoadEnable(true);   // 开启加载
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Fires when the user pulls past the end of the list. The request uses the current
                // cts as its offset, and onAfter stops the indicator.
                getCollection(GET_COLLECTION_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Position indexes the adapter's list, not favoriteList directly.
                    FavoriteContent item = adapter.list.get(position);
                    String udid = SharedPreferencesHelper.getUdId(activity);
                    // Without a stored udid nothing plays, and the user is asked to bind a device
                    // first.
                    if (udid != null && !udid.equals("")) {
                        boolean isOnline = true;
                        // Same online check as getDeviceStatus: only an entry for this udid with
                        // online value 2 blocks playback, with a toast.
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(activity));
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                                if (udid.equals(deviceStatus.getUdid())) {
                                    if (deviceStatus.getOnline() == 2) {
                                        isOnline = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isOnline) {
                            Toaster.showShortToast(activity, getString(R.string.device_off_line));
                            return;
                        }

                        // The row is highlighted before playback is requested, whatever the play
                        // result turns out to be.
                        adapter.setSelectedIndex(position);
                        if (item != null && !TextUtils.isEmpty(item.getfID() + "")) {
                            // Records the tap in the local history table with the current time and
                            // account, marked as not collected, before the play request is sent.
                            HistoryStory story = new HistoryStory();
                            story.setFid(item.getfID());
                            story.setArtist("");
                            story.setN(item.getName());
                            story.setIsCollection(false);
                            story.setModifyTime(System.currentTimeMillis());
                            story.setUser(SharedPreferencesHelper.getAccountId(activity));
                            KARDBHelper.newInstance(activity).insertHistoryStory(story);
                            play(item.getfID());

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

    public void getCollection(String request_tag) {
        String udid = SharedPreferencesHelper.getUdId(activity);
        if (udid != null && !udid.equals("")) {
            rl_nothing.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            // The stored udid may hold several ids joined by commas. For example, "a,b" becomes
            // ["a","b"], which is sent both as the list and as its JSON in the uid field.
            String[] udids = udid.split(",");
            List<String> udid_list = new ArrayList<>();
            if (udids != null) {
                for (String item : udids) {
                    udid_list.add(item);
                }
            }

            MusicCommonInfo commonInfo = new MusicCommonInfo();
            commonInfo.setUid(JsonParseUtil.object2Json(udid_list));
            commonInfo.setRp("");
            commonInfo.setUserType(1);

            // cts is the page offset: 0 after onResume, and the current list size for load-more.
            HttpUtils.getCollection(activity, cts, commonInfo, udid_list, request_tag, okCallBack);
        } else {
            // With no bound device, the empty placeholder is shown instead of the list.
            rl_nothing.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    public void play(long fid) {
        // When judgeClikFast reports a rapid repeat, both playback calls are skipped.
        if (judgeClikFast()) {
            return;
        }
        play(fid, activity);
        // The server request is tagged GET_CP; on success, okCallBack opens MusicActivity with the
        // collection playlist type.
        HttpUtils.playNew(fid, "", String.valueOf(PlayListEnum.COLLECTION.getType()),
                activity, GET_CP, okCallBack);
    }


    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            // Only load-more drives the footer indicator, so only that tag stops it here.
            if (tag.equals(GET_COLLECTION_MORE)) {
                refreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object data, Object tag) {
            if (tag.equals(GET_COLLECTION)) {
                FavoriteBean favoriteBean = JsonParseUtil.json2Object(data.toString(), FavoriteBean.class);
                if (favoriteBean != null && favoriteBean.getErrorCode() == 0) {
                    if (favoriteBean.getResult() != null) {

                        // A first-page response replaces the list instead of appending to it, so a
                        // resume does not duplicate items.
                        if (favoriteList == null) {
                            favoriteList = new ArrayList<>();
                        } else {
                            favoriteList.clear();
                        }

                        // The result maps keys to lists, and every non-null list is flattened into
                        // one in the map's key order. For example, lists of 10 and 6 items give 16
                        // favorites and a cts of 16.
                        for (String in : favoriteBean.getResult().keySet()) {
                            if (favoriteBean.getResult().get(in) != null) {
                                favoriteList.addAll(favoriteBean.getResult().get(in));
                            }
                        }
                        cts = favoriteList.size();


                        // An empty first page also disables load-more, since there is nothing to
                        // continue from.
                        if (favoriteList.size() == 0) {
                            refreshView.setPullLoadEnable(false);
                        }

                        // A new adapter is built for each first page, replacing the one from any
                        // earlier load.
                        adapter = new CollectionAdapter(activity, favoriteList);
                        listView.setAdapter(adapter);

                        if (favoriteList.size() == 0) {
                            rl_nothing.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                        } else {
                            rl_nothing.setVisibility(View.GONE);
                            refreshView.setVisibility(View.VISIBLE);

                            // Scrolls to and highlights the first favorite whose fID equals the
                            // playing program. A value of -1 means none is playing, and no match
                            // leaves the list unmarked.
                            if (select_fID != -1) {
                                for (int i = 0; i < favoriteList.size(); i++) {
                                    if (favoriteList.get(i).getfID() == select_fID) {
                                        listView.setSelection(i);
                                        adapter.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A null result is treated as an empty collection: paging stops and the
                        // placeholder shows.
                        refreshView.setPullLoadEnable(false);
                        rl_nothing.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }

                } else if (favoriteBean != null) {
                    // A non-zero error code shows the server's message, while a body that cannot
                    // be parsed shows a generic error.
                    Toaster.showShortToast(activity, favoriteBean.getMessage());
                } else {
                    Toaster.showShortToast(activity, getString(R.string.request_error));
                }
            } else if (tag.equals(GET_COLLECTION_MORE)) {
                FavoriteBean favoriteBean = JsonParseUtil.json2Object(data.toString(), FavoriteBean.class);
                if (favoriteBean != null && favoriteBean.getErrorCode() == 0) {
                    if (favoriteBean.getResult() != null) {

                        // Unlike the first page, new items are appended to what is already held.
                        if (favoriteList == null) {
                            favoriteList = new ArrayList<>();
                        }

                        for (String in : favoriteBean.getResult().keySet()) {
                            if (favoriteBean.getResult().get(in) != null) {
                                favoriteList.addAll(favoriteBean.getResult().get(in));
                            }
                        }
                        // Growth is measured against cts, the size before this page. For example,
                        // cts 16 and a page of 16 give added true and cts 32, while an empty page
                        // leaves 16 and ends paging.
                        boolean added = favoriteList.size() > cts;
                        cts = favoriteList.size();

                        // If no first page has built an adapter yet, one is created here with the
                        // same placeholder handling.
                        if (adapter == null) {
                            adapter = new CollectionAdapter(activity, favoriteList);
                            listView.setAdapter(adapter);

                            if (favoriteList.size() == 0) {
                                rl_nothing.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            } else {
                                rl_nothing.setVisibility(View.GONE);
                                refreshView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The existing adapter is only notified, not rebuilt, so the appended
                            // rows appear only if it already shows favoriteList.
                            adapter.notifyDataSetChanged();
                        }

                        // A page that adds no items ends paging.
                        if (!added) {
                            refreshView.setPullLoadEnable(false);
                        }

                        // The highlight is reapplied because the playing item may arrive on a
                        // later page.
                        if (select_fID != -1) {
                            for (int i = 0; i < favoriteList.size(); i++) {
                                if (favoriteList.get(i).getfID() == select_fID) {
                                    listView.setSelection(i);
                                    adapter.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A null result on load-more stops paging but keeps the current list
                        // visible.
                        refreshView.setPullLoadEnable(false);
                    }

                } else if (favoriteBean != null) {
                    Toaster.showShortToast(activity, favoriteBean.getMessage());
                } else {
                    Toaster.showShortToast(activity, getString(R.string.request_error));
                }
            } else if (tag.equals(GET_CP)) {
                // Only an error code of 0 opens the player. The collection playlist type tells
                // MusicActivity which list to play.
                CSCResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(data.toString(), CSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        Intent intent = new Intent(activity, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.COLLECTION.getType());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else {
                        Toaster.showShortToast(activity, responseCommonBean.getMessage());
                    }
                } else {
                    Toaster.showShortToast(activity, getString(R.string.request_error));
                }
            }
        }
    };

    class ViewClick implements View.OnClickListener {

        private int pos;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {


            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list requests and a pending GET_CP play request are cancelled here.
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION);
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
