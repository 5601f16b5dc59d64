/*
 * Shows a paged list of interaction report records, ten per page, with pull-up load-more and no
 * pull-down refresh. The first page is requested from initView under GET_INTERACTIONS_REPORT,
 * whose reply replaces the list and the adapter. Each load-more uses GET_INTERACTIONS_REPORT_MORE,
 * whose reply appends to useAnalysis_list and notifies the adapter. Both replies set currentPage
 * to the server's page plus one and turn load-more off once that page equals the page count.
 * Tapping any row opens a web page, and on destroy the list requests are cancelled and ids
 * gathered by addReadMsg are reported as read.
 */
package com.taltalor.robot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.UseAnalysisAdapter;
import com.taltalor.robot.model.UseAnalysisModel;
import com.taltalor.robot.model.UseAnalysisModelBean;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UseAnalysisMsgActivity extends BaseActivity implements View.OnClickListener {
    private XRefreshView refreshView;
    private ListView listView;
    private UseAnalysisAdapter useAnalysisAdapter;

    private final String GET_INTERACTIONS_REPORT = "get_interactions_report";
    private final String GET_INTERACTIONS_REPORT_MORE = "get_interactions_report_more";
    /**
     * Number of records requested per page.
     */
    private int pageSize = 10;
    /**
     * Next page to request: one before the first load, then the server's current page plus one
     * after each successful reply, so a failed reply leaves it unchanged and the next load-more
     * asks for the same page again.
     */
    private int currentPage = 1;
    private List<UseAnalysisModel.Records> useAnalysis_list = new ArrayList<UseAnalysisModel.Records>();

    /**
     * Used as a set of record ids: key and value are the same id, so adding an id twice keeps a
     * single entry.
     */
    private Map<String, String> read_msg = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_use_analysis_msg, null);
        RelativeLayout layoutBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.use_analysis_msg_title));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        currentPage = 1;
        initView();
    }


    private void initView() {
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Pull-down refresh is off, so onRefresh stays empty and only pull-up load-more fetches
        // data.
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
                // Asks for currentPage, which the previous reply already advanced.
                getInteractionsReport(GET_INTERACTIONS_REPORT_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

            }

        });
        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent useAnalysis_intent = new Intent(UseAnalysisMsgActivity.this, UseAnalysisWebActivity.class);
                // The same page opens for every row, since position and id are not passed; the
                // address comes from the kar.report system property, with a built-in default when
                // it is unset.
                useAnalysis_intent.putExtra("web_url", System.getProperty("kar.report", "http://203.0.113.10:8000/index.html"));
                startActivity(useAnalysis_intent);
                rightToLeft();
            }
        });
        // Reset right before the first request so the first load always asks for page one.
        currentPage = 1;
        getInteractionsReport(GET_INTERACTIONS_REPORT);
    }

    @Override
    protected void receivedMsg(String message) {

    }

    public void back(View view) {
        finish();
    }

    /**
     * Records an id to be reported as read in onDestroy.
     */
    public void addReadMsg(String id) {
        read_msg.put(id, id);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onResponse(Object response, Object tag) {
            // The tag tells the first load from a load-more; any other tag, such as the empty tag
            // of the read-status update, is ignored.
            if (tag.toString().equals(GET_INTERACTIONS_REPORT)) {
                if (response != null) {
                    UseAnalysisModelBean useAnalysisModelBean = JsonParseUtil.json2Object(response.toString(), UseAnalysisModelBean.class);
                    if (useAnalysisModelBean != null) {
                        if (useAnalysisModelBean.getErrorCode() == 0) {
                            if (useAnalysisModelBean.getResult() != null) {
                                // The first page replaces the list, and a new adapter is built
                                // over it, so earlier rows are dropped.
                                useAnalysis_list = useAnalysisModelBean.getResult().getRecords();
                                if (useAnalysis_list == null) {
                                    useAnalysis_list = new ArrayList<UseAnalysisModel.Records>();
                                }
                                useAnalysisAdapter = new UseAnalysisAdapter(UseAnalysisMsgActivity.this, useAnalysis_list);
                                listView.setAdapter(useAnalysisAdapter);
                                // When the server's current page equals its page count, no pages
                                // remain and load-more is switched off; for example, page 3 of 3
                                // disables it, while page 2 of 3 keeps it and sets currentPage to
                                // 3.
                                if (useAnalysisModelBean.getResult().getCurrentPage() == useAnalysisModelBean.getResult().getPageCount()) {
                                    refreshView.setPullLoadEnable(false);
                                } else {
                                    refreshView.setPullLoadEnable(true);
                                }
                                currentPage = useAnalysisModelBean.getResult().getCurrentPage() + 1;
                            }
                        } else {
                            Toaster.showShortToast(UseAnalysisMsgActivity.this, useAnalysisModelBean.getMessage());
                        }
                    } else {
                        Toaster.showShortToast(UseAnalysisMsgActivity.this, getString(R.string.request_error));
                    }
                }

            } else if (tag.toString().equals(GET_INTERACTIONS_REPORT_MORE)) {
                if (response != null) {
                    UseAnalysisModelBean useAnalysisModelBean = JsonParseUtil.json2Object(response.toString(), UseAnalysisModelBean.class);
                    if (useAnalysisModelBean != null) {
                        if (useAnalysisModelBean.getErrorCode() == 0) {
                            if (useAnalysisModelBean.getResult() != null) {
                                List<UseAnalysisModel.Records> temp_useAnalysis_list = useAnalysisModelBean.getResult().getRecords();
                                if (useAnalysis_list == null) {
                                    useAnalysis_list = new ArrayList<UseAnalysisModel.Records>();
                                }
                                if (temp_useAnalysis_list != null) {
                                    // Appending into the same list object the adapter holds, then
                                    // notifying it, shows the new rows below the old ones.
                                    useAnalysis_list.addAll(temp_useAnalysis_list);
                                }
                                // If the first load never built an adapter, the first successful
                                // load-more builds it here.
                                if (useAnalysisAdapter == null) {
                                    useAnalysisAdapter = new UseAnalysisAdapter(UseAnalysisMsgActivity.this, useAnalysis_list);
                                    listView.setAdapter(useAnalysisAdapter);
                                } else {
                                    useAnalysisAdapter.notifyDataSetChanged();
                                }
                                if (useAnalysisModelBean.getResult().getCurrentPage() == useAnalysisModelBean.getResult().getPageCount()) {
                                    refreshView.setPullLoadEnable(false);
                                } else {
                                    refreshView.setPullLoadEnable(true);
                                }
                                currentPage = useAnalysisModelBean.getResult().getCurrentPage() + 1;
                            }
                        } else {
                            Toaster.showShortToast(UseAnalysisMsgActivity.this, useAnalysisModelBean.getMessage());
                        }
                    } else {
                        Toaster.showShortToast(UseAnalysisMsgActivity.this, getString(R.string.request_error));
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
            // onAfter runs for every tag, but only a load-more request stops the footer's loading
            // indicator.
            if (tag.equals(GET_INTERACTIONS_REPORT_MORE)) {
                refreshView.stopLoadMore();
            }
        }
    };

    private void getInteractionsReport(String tag) {
        // Fetches page currentPage with pageSize records; the tag decides how okCallBack handles
        // the reply.
        HttpUtils.getInteractionsReportList("", "", pageSize, currentPage, this, tag, okCallBack);
    }


    private void updateReadMsg() {
        // Collects the map keys, which are the read ids, into a list for the status update.
        List<String> ids = new ArrayList<String>();
        Set<Map.Entry<String, String>> set = read_msg.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            ids.add(((Map.Entry) iterator.next()).getKey().toString());
        }
        // Sent with an empty tag, so okCallBack.onResponse ignores its reply; it is sent even when
        // no id was collected, with an empty list.
        HttpUtils.updateInteractionsReportStatus("", "", true, ids, this, "", okCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both list tags keeps their replies from reaching the views of a destroyed
        // activity; the read-status request goes out after this under its own empty tag, so it is
        // not cancelled here.
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT);
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT_MORE);
        updateReadMsg();
    }


}
