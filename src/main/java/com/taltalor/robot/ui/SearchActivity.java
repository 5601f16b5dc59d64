/*
 * Provides a search screen. On creation it fetches up to ten hot words and shows them as tappable
 * labels over the result list. Submitting the keyboard search action or tapping a label resets
 * paging and requests the first page, and pulling up at the end of the list requests the next
 * page. Every request shares okCallBack, which routes each reply by its string tag, so the tag
 * constants tie each request to its handler. Tapping a result checks the bound device, records the
 * item as history and asks the server to play it, opening the player screen on success.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.SearchAdapter;
import com.taltalor.robot.dao.HistoryStory;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.model.AudioBean;
import com.taltalor.robot.model.AudioContent;
import com.taltalor.robot.model.CSCResponseCommonBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.HotWordBean;
import com.taltalor.robot.model.PlayListEnum;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.LineFeedLinearLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 真正搜索界面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Holds the results now shown. A first-page reply replaces this reference and builds a new
     * adapter around it, so later pages appended here reach the adapter directly.
     */
    private List<AudioContent> audioContentList = new ArrayList<>();
    private ListView listView;
    private LinearLayout ll_tag;
    private LineFeedLinearLayout lfyt_tag;
    private EditText edit_search;
    /**
     * Last submitted query. Every page request reads it, so load-more keeps following the query
     * that started paging even if the box text has changed since.
     */
    private String keyword = "";
    private ImageView img_delete;
    private TextView text_right;
    /**
     * One-based page for the next request. It is reset to 1 for each new query and raised only
     * after a reply with err 0, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private SearchAdapter adapter;
    private XRefreshView refreshView;
    private List<String> hotWord;
    /**
     * Tags sent with each request. onResponse and onAfter compare the reply tag with these to pick
     * a handler, and onDestroy cancels requests by the two search tags.
     */
    private final String GET_SEARCH = "get_search";
    private final String GET_SEARCH_MORE = "get_search_more";
    private final String GET_CP = "get_cp";
    private final String HOT_WORD="hot_word";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById can locate rl_body only because super.onCreate has already set a content
        // view containing it. The base header and divider views are then hidden.
        View contentView = getLayoutInflater().inflate(R.layout.activity_search, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.include_head).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        findViewById(R.id.iv_line).setVisibility(View.GONE);
        // initView must run first, because the hot-word reply fills lfyt_tag and toggles ll_tag
        // and refreshView, which initView looks up.
        initView();
        //获取热词
        getHotWord(HOT_WORD);
    }

    private void initView() {
        text_right = (TextView) findViewById(R.id.tv_right);
        text_right.setText(getText(R.string.cancel));
        // Taps on tv_right and img_delete are routed to this activity's onClick.
        text_right.setOnClickListener(this);

        img_delete = (ImageView) findViewById(R.id.img_delete);
        // The clear button starts disabled and invisible because the box starts empty.
        img_delete.setEnabled(false);
        img_delete.setVisibility(View.INVISIBLE);
        img_delete.setOnClickListener(this);

        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        ll_tag.setVisibility(View.GONE);
        lfyt_tag = (LineFeedLinearLayout) findViewById(R.id.lfyt_tag);
        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.setOnEditorActionListener(this);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each edit, the labels are brought back over the list if any hot words
                // were loaded, which undoes the hiding done when a search starts. With no labels
                // the list stays visible.
                if (lfyt_tag.getChildCount()>0){
                    ll_tag.setVisibility(View.VISIBLE);
                    ll_tag.bringToFront();
                    refreshView.setVisibility(View.GONE);
                }else {
                    ll_tag.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown and enabled only while the box holds text.
                if (s.toString().length() == 0) {
                    img_delete.setEnabled(false);
                    img_delete.setVisibility(View.INVISIBLE);
                } else {
                    img_delete.setEnabled(true);
                    img_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView = (ListView) findViewById(R.id.listView);

        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Only pull-up loading is used. Pull-down refresh is off, and onLoadMore fetches the next
        // page under the more tag.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        refreshView.setAutoRefresh(false);
        // listView加载监听
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The loading indicator is stopped in onAfter for this tag, whatever the reply
                // was.
                getSearch(GET_SEARCH_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after a search reply, so taps before any results do
                // nothing. The position indexes audioContentList directly.
                if (adapter != null) {
                    AudioContent info = audioContentList.get(position);
                    String udId = SharedPreferencesHelper.getUdId(SearchActivity.this);
                    // A null or empty udId means no device is bound, so only a prompt is shown.
                    if (udId == null || udId.equals("")) {
                        Toaster.showShortToast(SearchActivity.this, "请先绑定设备");
                    } else {
                        // Device statuses are parsed from a stored JSON string. If the entry for
                        // the bound udId reports online value 2, the tap is refused before
                        // anything is highlighted, recorded or played. A null list skips this
                        // check.
                        List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(SearchActivity.this));
                        if (deviceStatusList != null) {
                            for (DeviceStatusBean.DeviceStatus status : deviceStatusList) {
                                if (udId.equals(status.getUdid()) && status.getOnline() == 2) {
                                    Toaster.showShortToast(SearchActivity.this, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                        adapter.setSelectedIndex(position);
                        if (info != null && !TextUtils.isEmpty(info.getFid() + "")) {
                            // The item is saved to history as a non-favourite, stamped with the
                            // current time and account, before play is requested.
                            HistoryStory story = new HistoryStory();
                            story.setFid(info.getFid());
                            story.setArtist(info.getArtist());
                            story.setN(info.getN());
                            story.setIsCollection(false);
                            story.setModifyTime(System.currentTimeMillis());
                            story.setUser(SharedPreferencesHelper.getAccountId(SearchActivity.this));
                            KARDBHelper.newInstance(SearchActivity.this).insertHistoryStory(story);
                            play(info.getFid());
                        }
                    }
                }
            }
        });
    }

    //得到搜索列表
    public void getSearch(String mTag) {
        // The reply arrives in okCallBack under mTag, and pageIndex is read at the moment of the
        // call.
        HttpUtils.getSearch(this, keyword, pageIndex, pageSize, mTag, okCallBack);
    }

    //得到热词列表
    public void getHotWord(String mTag) {
        // Requests ten hot words with an empty second argument. The reply is handled under
        // HOT_WORD.
        HttpUtils.getHotWord(10,"",this,mTag,okCallBack);
    }

    public void play(long fID) {
        // Nothing happens unless judgeClikFast returns false. Otherwise the local play call runs
        // first, then the server request under GET_CP, whose success opens MusicActivity.
        if (!judgeClikFast()) {
            play(fID, "");
            HttpUtils.playNew(fID, "", String.valueOf(PlayListEnum.SEARCH.getType()), this, GET_CP, okCallBack);
        }
    }

    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            // onAfter runs for every request, but only load-more has an indicator to stop.
            if (tag.equals(GET_SEARCH_MORE)) {
                refreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object object, Object tag) {
            if (tag.equals(GET_SEARCH)) {
                AudioBean audioBean = JsonParseUtil.json2Object(object.toString(), AudioBean.class);
                // An err of 0 means success. An unparsable reply or any other err shows the
                // request-error toast and leaves pageIndex unchanged.
                if (audioBean != null && audioBean.getErr() == 0) {
                    pageIndex++;
                    if (audioBean.getList() != null) {
                        audioContentList = audioBean.getList();
                        // A page shorter than pageSize means the server has no more results, so
                        // load-more is switched off (a full first page switches it on again). With
                        // pageSize 20, a reply of 13 items ends paging.
                        // 是否允许再此更新数据
                        refreshView.setPullLoadEnable(audioContentList.size() >= pageSize);
                        adapter = new SearchAdapter(SearchActivity.this, audioContentList);
                        listView.setAdapter(adapter);
                        // An empty first page shows the no-data toast, and since 0 is less than
                        // 20, load-more stays off.
                        if(audioBean.getList().size() == 0){
                            Toaster.showShortToast(SearchActivity.this,getString(R.string.no_search_data));
                        }
                    }

                }else {
                    Toaster.showShortToast(SearchActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(GET_SEARCH_MORE)) {
                AudioBean audioBean = JsonParseUtil.json2Object(object.toString(), AudioBean.class);
                if (audioBean != null && audioBean.getErr() == 0) {
                    pageIndex++;
                    if (audioBean.getList() != null) {
                        // Items are appended in place to the list the adapter wraps, so
                        // notifyDataSetChanged is enough. A new adapter is built only if a later
                        // page arrives before any first page.
                        audioContentList.addAll(audioBean.getList());
                        if (adapter == null) {
                            adapter = new SearchAdapter(SearchActivity.this, audioContentList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // For example, a reply of 7 items is fewer than 20, so load-more is
                        // switched off, while a full 20 leaves it on for the next page.
                        if (audioBean.getList().size() < pageSize) {
                            // 是否允许再此更新数据
                            refreshView.setPullLoadEnable(false);
                        }
                    }

                }else {
                    Toaster.showShortToast(SearchActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(GET_CP)) {
                CSCResponseCommonBean bean = JsonParseUtil.json2Object(object.toString(), CSCResponseCommonBean.class);
                if (bean != null) {
                    // An errorCode of 0 opens the player with plType set to the search list type.
                    // Any other code shows the server's message instead.
                    if (bean.getErrorCode() == 0) {
                        Intent intent = new Intent(SearchActivity.this, MusicActivity.class);
                        intent.putExtra("plType", PlayListEnum.SEARCH.getType());
                        startActivity(intent);
                        rightToLeft();
                    } else {
                        Toaster.showShortToast(SearchActivity.this, bean.getMessage());
                    }
                } else {
                    Toaster.showShortToast(SearchActivity.this, getString(R.string.request_error));
                }
            }else if (tag.equals(HOT_WORD)){
                HotWordBean hotWordBean = JsonParseUtil.json2Object(object.toString(), HotWordBean.class);
                // Result and data must both be present. Otherwise the existing labels are left
                // untouched.
                if (hotWordBean != null&&hotWordBean.getResult()!=null&&hotWordBean.getResult().getData()!=null) {
                    hotWord = hotWordBean.getResult().getData();
                    // Old labels are removed first, so a repeated reply does not duplicate them.
                    lfyt_tag.removeAllViews();
                    for (String key: hotWord) {
                        addLabel(lfyt_tag, key);
                    }
                    // Labels cover the list only when at least one was added, which matches the
                    // rule used in beforeTextChanged.
                    if (lfyt_tag.getChildCount()>0){
                        ll_tag.setVisibility(View.VISIBLE);
                        ll_tag.bringToFront();
                        refreshView.setVisibility(View.GONE);
                    }else {
                        ll_tag.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };


    @Override
    protected void receivedMsg(String msg) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed by returning true. Other actions return
        // false so default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = edit_search.getText().toString();
            // Empty text shows a prompt and leaves the current results and page untouched.
            if (keyword == null || keyword.equals("")) {
                Toaster.showShortToast(this, "请输入想要搜索的内容");
            } else {
                // Old results are cleared and the page is reset before the request, so the list
                // empties at once and the first page is fetched.
                audioContentList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pageIndex = 1;
                ll_tag.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                getSearch(GET_SEARCH);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two search tags are cancelled here, so their late replies do not update this
        // screen's views.
        OkHttpUtils.getInstance().cancelTag(GET_SEARCH);
        OkHttpUtils.getInstance().cancelTag(GET_SEARCH_MORE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                onBackPressed();
                leftToRight();
                break;
            case R.id.img_delete:
                // Clearing the text changes neither keyword nor the results, so load-more still
                // follows the previous query.
                edit_search.setText("");
                img_delete.setEnabled(false);
                img_delete.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selected program is read as JSON from the karrobot_shared preferences. Its fID, or
        // -1 when nothing is stored, picks the row to highlight.
        SharedPreferences sp = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        String story_json = sp.getString("select_program", "");
        SelectStoryData selectStory = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
        long select_fID = -1;
        if (selectStory != null) {
            select_fID = selectStory.getfID();
        }
        if (adapter != null && listView != null) {
            // Any earlier highlight is cleared first. For example, if fID 42 sits at index 5, the
            // list scrolls to row 5 and highlights it. If no row matches, nothing stays
            // highlighted.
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
    private void addLabel(LineFeedLinearLayout view,final String key){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View childView = inflater.inflate(R.layout.member_label_item, null);
        TextView text = (TextView) childView.findViewById(R.id.txtName);
        text.setText(key);
        final String tag = String.valueOf(System.currentTimeMillis());
        childView.setTag(tag);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher, whose beforeTextChanged shows the labels again. The
                // visibility changes below then hide them, so their order matters. Apart from
                // that, a label tap starts a first-page search just like the search action,
                // without hiding the keyboard.
                edit_search.setText(key);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setEnabled(true);
                edit_search.setSelection(edit_search.getText().length());
                keyword=edit_search.getText().toString();
                audioContentList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pageIndex = 1;
                ll_tag.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                //查询搜索
                getSearch(GET_SEARCH);
            }
        });
        view.addView(childView);
    }
}
