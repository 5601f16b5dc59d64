/*
 * Shows a list of interaction moments for the user's bound devices, with pull gestures to page
 * through it and a title icon that marks unread analysis reports. Every request goes through the
 * single okCallBack, which routes each response by its string tag. On each resume the fragment
 * first asks for the bound devices. Only that response fills deviceUniqueInfoList, resets offset
 * and startTime and asks for the first history page, because getHistory does nothing until the
 * device list exists. The paging cursors offset and startTime, and historyList (which the adapter
 * shares), are updated by the responses and read by the next request.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.InteractAdapter;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.model.UdidMoment;
import com.taltalor.robot.model.UdidMomentBean;
import com.taltalor.robot.model.UseAnalysisUnreadModelBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class InteractFragment extends BaseFragment {

    /**
     * Set in onAttach and used as the context for every request, toast and launched screen. It is
     * null before the fragment is attached.
     */
    protected Activity mActivity;
    private View view;

    private RelativeLayout rl_nothing;
    private XRefreshView refreshView;
    private ListView listView;
    private InteractAdapter adapter;
    private ImageView img_right;
    /**
     * The same object is handed to the adapter, so responses change it in place. It is not cleared
     * on resume, and rows already present are skipped through contains.
     */
    private List<UdidMoment> historyList = new ArrayList<>();
    private List<DeviceUniqueInfo> deviceUniqueInfoList;
    /**
     * Paging cursor sent with each history request. It grows by each response's step size and is
     * reset to 0, together with an empty startTime, before a fresh GET_HISTORY.
     */
    private int offset = 0;
    private String startTime = "";

    /**
     * Each tag is used in three places: as the request tag passed to HttpUtils, as the key
     * okCallBack branches on, and as the tag cancelled in onDestroy.
     */
    private final String GET_HISTORY = "get_history";
    private final String GET_HISTORY_MORE = "get_history_more";
    private final String MYDEVICE = "my_device";
    private final String GET_INTERACTIONS_REPORT_UNREAD_COUNT = "get_interactions_report_unread_count";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so initLayout and its listeners
        // run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_interact, container, false);
            initLayout(view);
        }
        return view;
    }

    private void initLayout(View view) {
        view.findViewById(R.id.btn_back).setVisibility(View.GONE); //title 左按钮：返回键
        view.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        view.findViewById(R.id.text_right).setVisibility(View.GONE);
        view.findViewById(R.id.btn_add).setOnClickListener(this);

        img_right = (ImageView) view.findViewById(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.use_analysis1);
        img_right.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.text_title)).setText(getString(R.string.home_interact));

        listView = (ListView) view.findViewById(R.id.listView);
        rl_nothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        refreshView.setPullRefreshEnable(true);//是否启用下拉刷新功能
        refreshView.setPullLoadEnable(true);//是否启用上拉加载更多的功能
        refreshView.setMoveHeadWhenDisablePullRefresh(false);
        refreshView.setAutoRefresh(false);//是否启用自动刷新的功能
        // Pull-down sends GET_HISTORY_MORE anchored at the time of the first listed item. Pull-up
        // starts over with GET_HISTORY from offset 0 and no start time.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (historyList != null) {
                    if (historyList.size() > 0) {
                        // Only the top item's time is used as the anchor. With an empty list,
                        // startTime keeps whatever value it held before.
                        startTime = Utils.getTimeByLongStr(historyList.get(0).getTime());
                    }
                }
                getHistory(GET_HISTORY_MORE);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                startTime = "";
                offset = 0;
                getHistory(GET_HISTORY);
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
                }
            }
        });
        // The list starts out visible; a response switches to rl_nothing when there is nothing to
        // show.
        rl_nothing.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);


    }

    private void getMyBindDevice() {
        // Its MYDEVICE response is what starts the history load.
        HttpUtils.getMyBindDevice(mActivity, MYDEVICE, okCallBack);
    }

    @SuppressWarnings("unchecked")
	private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object o) {

        }

        @Override
        public void onAfter(Object o) {
            // Stops the indicator that matches the tag: GET_HISTORY pairs with load-more and
            // GET_HISTORY_MORE pairs with refresh. Other tags have no indicator to stop.
            if (o.equals(GET_HISTORY)) {
                refreshView.stopLoadMore();
            } else if (o.equals(GET_HISTORY_MORE)) {
                refreshView.stopRefresh();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object o) {

        }

        @Override
        public void onResponse(Object o, Object tag) {
            if (tag.equals(GET_HISTORY)) {
                UdidMomentBean udidMomentBean = JsonParseUtil.json2Object(o.toString(), UdidMomentBean.class);
                if (udidMomentBean != null && udidMomentBean.getErrorCode() == 0) {
                    if (udidMomentBean.getResult() != null) {
                        // String.compareTo is lexicographic, so the smaller of the stored and
                        // returned start times is kept. An empty stored value always takes the
                        // returned one.
                        if (startTime.equals("") || startTime.compareTo(udidMomentBean.getResult().getStartTime()) > 0) {
                            startTime = udidMomentBean.getResult().getStartTime();
                        }
                        if (udidMomentBean.getResult().getList() != null) {
                            // The first page is copied into the existing list object. The adapter
                            // created below keeps this reference, so pages must mutate historyList
                            // rather than reassign it.
                            if (historyList == null || historyList.size() == 0) {
                                // For the first page the rows are copied and then reversed, so a
                                // page returned as [A, B, C] is listed as [C, B, A].
                                historyList.addAll(udidMomentBean.getResult().getList());
                                Collections.reverse(historyList);
                            } else {
                                // Later pages are reversed the same way, inside the response's own
                                // list. A row is appended at the bottom only when
                                // UdidMoment.equals finds no match, so reloading after a resume
                                // does not double the rows.
                                List<UdidMoment> newUdidMoment = udidMomentBean.getResult().getList();
                                Collections.reverse(newUdidMoment);
                                for(UdidMoment item : newUdidMoment) {
                                    if (!historyList.contains(item)) {
                                        historyList.add(item);
                                    }
								}
                            }
                            // Advances by the step size the server gives, not by the number of
                            // rows added, so skipped duplicates still move the cursor.
                            offset += udidMomentBean.getResult().getStepSize();
                            if (udidMomentBean.getResult().isLastPage()) {
                                // After the last page, pull-down refresh stays off until onResume
                                // turns it back on.
                                refreshView.setPullRefreshEnable(false);
                            }
                            if (adapter == null) {
                                adapter = new InteractAdapter(mActivity, historyList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            if(historyList.size() > 1) {
                                listView.setSelection(historyList.size()-1);//ListView始终显示在最下面
                            }

                            if (historyList.size() == 0) {
                                rl_nothing.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            }
                        } else {
                            // A result with no list counts as no history: the empty view replaces
                            // the list and pull-down is turned off.
                            rl_nothing.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                            refreshView.setPullRefreshEnable(false);
                        }
                    } else {
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if (udidMomentBean != null) {
                    // A response that parses but carries a non-zero error code shows the server's
                    // message. One that cannot be parsed shows a generic error.
                    Toaster.showShortToast(mActivity, udidMomentBean.getMessage());
                } else {
                    Toaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            } else if (tag.equals(GET_HISTORY_MORE)) {
                UdidMomentBean udidMomentBean = JsonParseUtil.json2Object(o.toString(), UdidMomentBean.class);
                if (udidMomentBean != null && udidMomentBean.getErrorCode() == 0) {
                    if (udidMomentBean.getResult() != null) {
                        // Unlike GET_HISTORY, here the returned start time replaces the stored one
                        // unconditionally.
                        startTime = udidMomentBean.getResult().getStartTime();
                        if (udidMomentBean.getResult().getList() != null) {
                            List<UdidMoment> moreUdidMoment = udidMomentBean.getResult().getList();
                           	for(UdidMoment item : moreUdidMoment) {
                               	if (!historyList.contains(item)) {
                               		// Each new row is inserted at index 0, so a response [X, Y]
                               		// ends up as [Y, X, …] above the existing rows. Rows already
                               		// present are skipped.
                               		historyList.add(0, item);
                               	}
							}
                            offset += udidMomentBean.getResult().getStepSize();

                            if (adapter == null) {
                                adapter = new InteractAdapter(mActivity, historyList);
                                listView.setAdapter(adapter);
                                // The empty view is checked only when the adapter is first created
                                // in this branch.
                                if(historyList.size() == 0) {
                                    rl_nothing.setVisibility(View.VISIBLE);
                                    refreshView.setVisibility(View.GONE);
                                }
                            }
                            else {
                            	adapter.notifyDataSetChanged();
                            }

                            if (udidMomentBean.getResult().isLastPage()) {
                                refreshView.setPullRefreshEnable(false);
                            }
                        } else {
                            rl_nothing.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                            refreshView.setPullRefreshEnable(false);
                        }
                    } else {
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if (udidMomentBean != null) {
                    Toaster.showShortToast(mActivity, udidMomentBean.getMessage());
                } else {
                    Toaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            } else if (tag.toString().equals(MYDEVICE)) {
                MyDeviceBean myDeviceBean = null;
                // Only this branch checks for a null body. A null or missing device set shows the
                // empty view and turns off pull-down.
                if (o != null)
                    myDeviceBean = JsonParseUtil.json2Object(o.toString(), MyDeviceBean.class);
                if (myDeviceBean != null && myDeviceBean.getSet() != null) {
                    Log.e("size = ", myDeviceBean.getSet().size() + "");
                    int size = myDeviceBean.getSet().size();
                    if (size == 0) {
                        rl_nothing.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                        refreshView.setPullRefreshEnable(false);

                    } else {
                        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();

                        // Each bound device is copied into a DeviceUniqueInfo holding its app key
                        // and udid. The list is saved as JSON in shared preferences and becomes
                        // the device list that every later getHistory sends.
                        for (MyDeviceBean.Udid item : myDeviceBean.getSet()) {
                            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                            deviceUniqueInfo.setdAppkey(item.getdAppkey());
                            deviceUniqueInfo.setUdid(item.getUdid());
                            deviceUniqueInfos.add(deviceUniqueInfo);
                        }
                        SharedPreferencesUtils.setUserUdid(mActivity, JsonParseUtil.object2Json(deviceUniqueInfos));
                        deviceUniqueInfoList = deviceUniqueInfos;
                        // Both cursors are reset before the first page, so every resume reloads
                        // history from the start.
                        startTime = "";
                        offset = 0;
                        getHistory(GET_HISTORY);
                    }
                } else {
                    rl_nothing.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                    refreshView.setPullRefreshEnable(false);

                }
            } else if (tag.toString().equals(GET_INTERACTIONS_REPORT_UNREAD_COUNT)) {
                UseAnalysisUnreadModelBean useAnalysisUnreadModelBean = JsonParseUtil.json2Object(o.toString(), UseAnalysisUnreadModelBean.class);
                if (useAnalysisUnreadModelBean != null) {
                    if (useAnalysisUnreadModelBean.getErrorCode() == 0) {
                        if (useAnalysisUnreadModelBean.getResult() != null) {
                            // A positive unread count switches the title icon to use_analysis2,
                            // and zero or a missing result restores use_analysis1. A non-zero
                            // error code leaves the icon unchanged and shows the server's message.
                            if (useAnalysisUnreadModelBean.getResult().getCount() > 0) {
                                img_right.setImageResource(R.drawable.use_analysis2);
                            } else {
                                img_right.setImageResource(R.drawable.use_analysis1);
                            }
                        } else {
                            img_right.setImageResource(R.drawable.use_analysis1);
                        }
                    } else
                        Toaster.showShortToast(mActivity, useAnalysisUnreadModelBean.getMessage());
                } else {
                    Toaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            }
        }
    };

    /**
     * Sends the current offset and startTime with the stored device list. It does nothing until
     * the device response has set deviceUniqueInfoList.
     */
    public void getHistory(String tag) {
        if (deviceUniqueInfoList != null)
            HttpUtils.getInteractNew(mActivity, offset, startTime, deviceUniqueInfoList, tag, okCallBack);
    }

    private void getInteractionsReportUnreadCount() {
        HttpUtils.getInteractionsReportUnreadCount("", "", mActivity, GET_INTERACTIONS_REPORT_UNREAD_COUNT, okCallBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes any disabling left by a last page or an empty result and shows the list again. It
        // then reloads the devices, which in turn reload the history, and the unread count.
        refreshView.setPullRefreshEnable(true);
        rl_nothing.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        getMyBindDevice();
        getInteractionsReportUnreadCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refreshes the unread icon whenever the fragment becomes visible to the user, such as
            // when it is paged into view, and not only on resume.
            getInteractionsReportUnreadCount();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests for each of the four tags that okCallBack handles.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT_UNREAD_COUNT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add://添加设备
                Intent add_intent = new Intent(mActivity, AddNewDeviceActivity.class);
                // Started through the activity with request code 1000, so the result goes to the
                // activity's onActivityResult rather than to this fragment's.
                mActivity.startActivityForResult(add_intent, 1000);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.img_right://用户分析
                Intent useAnalysis_intent = new Intent(mActivity, UseAnalysisMsgActivity.class);
                // Started from the fragment with no result expected.
                startActivity(useAnalysis_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
