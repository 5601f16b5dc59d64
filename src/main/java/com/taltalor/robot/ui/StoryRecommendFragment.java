/*
 * Builds a story home screen with three parts: an auto-scrolling banner pager with indicator dots,
 * a row of category icons, and a list of album sections. initLocalData first draws banners and
 * categories from the KARDBHelper cache, then sends three requests that all report to okCallBack.
 * okCallBack routes each response by its tag string to updateBanner, updateCategory or
 * updateAlbum, and rewrites the banner and category cache. A reload runs whenever the device
 * appkey in SharedPreferences differs from dAppkey, and a network change refetches only the
 * albums. onDestroy cancels the three tags and removes the network listener.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.altemex.unikar.karlibrary.model.AlbumTagEnum;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.AlbumAdapter;
import com.taltalor.robot.adapter.PagerViewAdapter;
import com.taltalor.robot.adapter.StoryRecommendAdapter;
import com.taltalor.robot.application.KarApplication;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.dao.TagContentDB;
import com.taltalor.robot.model.SectionModel;
import com.taltalor.robot.model.SectionModelBean;
import com.taltalor.robot.model.TagBean;
import com.taltalor.robot.util.ComparatorSection;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.MobileUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.CircleImageView;
import com.taltalor.robot.view.ExpandListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The fragment itself is the click listener for the help row, so initLayout passes this to
 * setOnClickListener and onClick routes by view id.
 */
public class StoryRecommendFragment extends BaseV4Fragment {

    private ScrollView sv_story;
    private TextView tv_type;

    /**
     * Receives a fresh AlbumAdapter on each updateAlbum call.
     */
    private ExpandListView lv_album;
    private StoryRecommendAdapter adapter;
    AutoScrollViewPager home_viewpager;
    /**
     * Holds one ImageView per banner page, tagged with Integer 0..n-1 so updateRoundView can find
     * each dot again by tag.
     */
    private LinearLayout lv_selectPoint;

    protected Activity mActivity;
    private View view;
    /**
     * Screen width in pixels, refreshed on every onCreateView; it sizes the category cells and is
     * handed to AlbumAdapter.
     */
    private int device_width;
    /**
     * The appkey whose data was last loaded; an empty value forces a reload, and it is assigned
     * only in setUserVisibleHint.
     */
    private String dAppkey;

    String TAG = "StoryHomeFragment";
    /**
     * These three strings tag the requests, select the branch in onResponse and are the keys
     * passed to cancelTag in onDestroy.
     */
    private final String GET_BANNER = "get_banner";
    private final String GET_ALBUM = "get_album";
    private final String GET_CATEGORY = "get_category";
    private final int HANDLER_LOAD_AFTER = 101;
    private final int HANDLER_LOCAL_UPDATE = 102;

    /**
     * Index of the selected banner page; updateRoundView sets it, and addRoundView resets it to 0.
     */
    private int currentPosition = 0;      // 当前显示轮播图的位置
    /**
     * Number of indicator dots and the modulus used to map a page to a dot; it starts at 3 until
     * updateBanner sets it to the real page count.
     */
    private int point_size = 3;
    private final int AD_SCROLL_TIME = 2000;  //轮播间隔时间

    /**
     * The inflated view is kept in a field, so initLayout and the listener registration run only
     * once even if the view is requested again; device_width is still recomputed each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        device_width = MobileUtils.getDeviceWidth(mActivity);
        if(view == null){
            view = inflater.inflate(R.layout.fragment_recommend_story, container, false);
            initLayout(view);
            // Registered once with the view, removed in onDestroy.
            KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when no key is stored yet or the device key has changed, e.g. after switching
        // devices; dAppkey is not updated here.
        String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
        if(TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)){
            initLocalData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the view exists, because initLocalData touches views; the key is stored
        // before loading so the next visibility change with the same key does not reload.
        if (isVisibleToUser) {
            if(view != null) {
                String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
                if (TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)) {
                    dAppkey = current_dAppkey;
                    initLocalData();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops pending callbacks from reaching views after the fragment is
        // gone.
        OkHttpUtils.getInstance().cancelTag(GET_BANNER);
        OkHttpUtils.getInstance().cancelTag(GET_ALBUM);
        OkHttpUtils.getInstance().cancelTag(GET_CATEGORY);

        KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity must be set here, before onCreateView, which uses it for width, inflation and
        // preferences.
        this.mActivity = activity;
    }

    private void initData() {

    }

    private void initLayout(View view) {
        int width = MobileUtils.getDeviceWidth(mActivity);
        lv_album = (ExpandListView) view.findViewById(R.id.lv_album);
        sv_story = (ScrollView) view.findViewById(R.id.sv_story);
        home_viewpager = (AutoScrollViewPager) view.findViewById(R.id.home_viewpager);
        lv_selectPoint = (LinearLayout) view.findViewById(R.id.lv_selectPoint);
        tv_type = (TextView) view.findViewById(R.id.tv_type);

        view.findViewById(R.id.rl_help).setOnClickListener(this);

        // Fixes the banner at a 9:4 aspect ratio; with width 1080 the height is 1080*4/9 = 480 px.
        home_viewpager.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 4 / 9));
        home_viewpager.removeAllViews();
        home_viewpager.setOnPageChangeListener(new PageChangeListener());
        home_viewpager.startAutoScroll(AD_SCROLL_TIME);
        home_viewpager.setInterval(AD_SCROLL_TIME);
        // Touching the pager stops auto-scroll, and setCycle wraps from the last page back to the
        // first.
        home_viewpager.setStopScrollWhenTouch(true);
        home_viewpager.setSlideBorderMode(1);
        home_viewpager.setCycle(true);
        currentPosition=0;
    }

    /**
     * 经典类型
     */
    private void showClassicalType(List<TagContentDB> storyBeans) {
        // Clearing the row first matters because updateCategory runs twice per load, once from the
        // cache and once from the network, and the cells would otherwise be duplicated.
        LinearLayout ll_module = (LinearLayout) view.findViewById(R.id.ll_module);
        ll_module.removeAllViews();
        MobileUtils.getDeviceWidth(mActivity);

        if (storyBeans != null) {
            for (int i = 0; i < storyBeans.size(); i++) {
                TagContentDB item = storyBeans.get(i);
                View home_module = LayoutInflater.from(mActivity).inflate(R.layout.story_recommend_type_item, null);
                RelativeLayout rl_info = (RelativeLayout) home_module.findViewById(R.id.rl_info);

                // Each cell is (device_width - dip2px(20)) / 5 wide, so five cells fill the row;
                // if width is 1080 and dip2px returns 60, each cell is 1020/5 = 204 px.
                rl_info.setLayoutParams(new RelativeLayout.LayoutParams((device_width - MobileUtils.dip2px(mActivity, 20)) / 5, RelativeLayout.LayoutParams.WRAP_CONTENT));
                rl_info.setOnClickListener(new ModuleClick(item));

                CircleImageView avatar = (CircleImageView) home_module.findViewById(R.id.avatar);
                TextView name = (TextView) home_module.findViewById(R.id.name);
                // A null entry still adds an empty cell with a click listener, but with no image
                // or name.
                if (item != null){
                    ImageLoaderUtils.getInstance().getImgFromNetByUrl(item.getUri(), avatar, R.drawable.btn_home_im);
                    name.setText(item.getName());
                }
                ll_module.addView(home_module);
            }
            int size = storyBeans.size();
            // With more than five items the row is wider than the screen, so a dip2px(15)-wide
            // spacer is added after the last cell.
            if(size>5){
                // 处理布局：末尾追加一个15dp宽的空白View
                View home_module= new View(mActivity);
                home_module.setLayoutParams(new RelativeLayout.LayoutParams(MobileUtils.dip2px(mActivity, 15), RelativeLayout.LayoutParams.WRAP_CONTENT));
                ll_module.addView(home_module);
            }

        }
    }

    /**
     * Sorts the list in place by ascending getPosition and returns the same list, or null if given
     * null. Items swap only when strictly greater, so equal positions keep their order; for
     * example positions [3,1,2] become [1,3,2], then [1,2,3].
     */
    private List<TagContentDB> sortContentList(List<TagContentDB> storyBeans){
        // 进行排序: 冒泡排序
        if(storyBeans!=null){
            for (int i=0; i<storyBeans.size(); i++){
                for(int j=0; j<storyBeans.size()-i-1; j++){
                    if(storyBeans.get(j).getPosition() > storyBeans.get(j+1).getPosition()){
                        TagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j+1));
                        storyBeans.set(j+1, temp);
                    }
                }
            }
        }
        return storyBeans;
    }

    // 滚动图片监听器
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int postion) {
            // 重新定位滚动点
            updateRoundView(postion);
        }
    }

    /**
     * Highlights dot pos % point_size and dims the others; with 4 pages, pos 5 selects dot 1. When
     * point_size is 0 the loop never runs, so the modulo is never computed. When there is one page
     * no dots exist, and the null checks skip the update.
     */
    private void updateRoundView(int pos) {
        // 重新定位滚动点
        for ( int i = 0; i < point_size; i++ ) {
            if ( i == pos % point_size ) {
                // The tag is the autoboxed Integer set in addRoundView, so findViewWithTag matches
                // by equals; i % point_size is simply i because i < point_size.
                ImageView selectedView = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (selectedView != null) {
                    selectedView.setImageResource(R.drawable.scroll_point);      // 选中
                }
            } else {
                ImageView unselectedView = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (unselectedView != null) {
                    unselectedView.setImageResource(R.drawable.scroll_line);     // 未选中
                }
            }
        }
        currentPosition = pos;
    }

    /**
     * The size > 1 condition means a single banner, or none, gets no dots at all; otherwise dot 0
     * starts selected.
     */
    private void addRoundView(int size) {
        // 添加滚动点，第一个为选中
        lv_selectPoint.removeAllViews();
        for ( int i = 0; i < size && size>1; i++ ) {
            ImageView iv_selectPoint = new ImageView(mActivity);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MobileUtils.dip2px(mActivity, 15), MobileUtils.dip2px(mActivity, 9));
            // These margins are raw pixels, unlike the width and height, which go through dip2px.
            params1.setMargins(5, 5, 5, 5);
            iv_selectPoint.setLayoutParams(params1);
            iv_selectPoint.setScaleType(ImageView.ScaleType.CENTER);
            iv_selectPoint.setTag(i);
            if(i == 0){
                currentPosition = i;
                iv_selectPoint.setImageResource(R.drawable.scroll_point);
            }else{
                iv_selectPoint.setImageResource(R.drawable.scroll_line);
            }
            lv_selectPoint.addView(iv_selectPoint);
        }
    }

    // ******************************* 网络请求及处理 ********************************** //
    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int status) {
            if (status != -1) {
                getAlbum();
            }
        }
    };

    // 初始加载本地数据
    private void initLocalData(){

        // 载入缓存的Banner列表
        List<TagContentDB> tagBanners = KARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.BANNER.getName());
        if(tagBanners != null) {
            updateBanner(tagBanners); // refresh
        }

        // 载入缓存的Category列表
        List<TagContentDB> tagCategorys = KARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.CATEGORY.getName());
        if(tagCategorys != null){
            updateCategory(tagCategorys);                     // refresh
        }

        // 重新更新数据
        getBanner();                                          // 获取Banner列表
        getCategory();                                        // 获取Category列表
        getAlbum();                                           // 获取Album列表
    }

    @Override
    public void onClick(View v) {
        // rl_help is the only id handled; it opens WebActivity with the help page in the web_url
        // extra.
        switch (v.getId()) {
            case R.id.rl_help:
                Intent help_intent = new Intent(mActivity, WebActivity.class);
                help_intent.putExtra("web_url", "http://support.example/page/user/tips/");
                startActivity(help_intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /*  请求Banner列表  */
    public void getBanner(){
        // The null argument is passed unchanged to HttpUtils.getTagList; the result comes back
        // through okCallBack under the GET_BANNER tag.
        HttpUtils.getTagList(mActivity, AlbumTagEnum.BANNER.getName(), null, GET_BANNER, okCallBack);
    }

    /*  请求Category列表  */
    public void getCategory(){
        HttpUtils.getTagList(mActivity, AlbumTagEnum.CATEGORY.getName(), null, GET_CATEGORY, okCallBack);
    }

    /*  请求Album列表  */
    public void getAlbum(){
        // Albums are fetched with querySections instead of getTagList, and their response is not
        // cached.
        HttpUtils.querySections(mActivity, GET_ALBUM, okCallBack);
    }

    /**
     * onBefore, onAfter and onError are empty, so the only toasts come from onResponse, when the
     * response is null or reports an error code.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                // The tag the request was sent with decides how the JSON is parsed; a tag matching
                // none of the three is ignored.
                if(tag.toString().equals(GET_BANNER)){
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    // An err value of 0 marks success; a null body or any other code shows the
                    // request_error toast.
                    if(tagBean!=null && tagBean.getErr()==0){
                        if(tagBean.getList() != null){
                            updateBanner(tagBean.getList());  // refresh
                            // process local cache
                            List<TagContentDB> local_tagBanners = new ArrayList<TagContentDB>();
                            for(TagContentDB local : tagBean.getList()){
                                local.setType(AlbumTagEnum.BANNER.getName());
                                local.setParentName("");
                                local_tagBanners.add(local);
                            }
                            // The old rows are deleted only when new ones are ready to insert, so
                            // an empty list from the server keeps the previous cache.
                            if(local_tagBanners.size()>0){
                                KARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.BANNER.getName());
                                KARDBHelper.newInstance(mActivity).insertTagContentList(local_tagBanners);
                            }
                        }
                    } else{
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if(tag.toString().equals(GET_ALBUM)){
                    SectionModelBean sectionModelBean = JsonParseUtil.json2Object(response.toString(), SectionModelBean.class);
                    // Album responses report their status through getErrorCode rather than getErr,
                    // and go straight to updateAlbum without caching.
                    if(sectionModelBean!=null && sectionModelBean.getErrorCode()==0){
                        if(sectionModelBean.getResult() != null){
                            updateAlbum(sectionModelBean.getResult());   // refresh
                        }
                    } else{
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                } else if(tag.toString().equals(GET_CATEGORY)){
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    if(tagBean!=null && tagBean.getErr()==0){
                        if(tagBean.getList() != null){
                            updateCategory(tagBean.getList());  // refresh
                            // process local cache
                            List<TagContentDB> local_tagCategorys = new ArrayList<TagContentDB>();
                            for(TagContentDB local : tagBean.getList()){
                                // Same cache refresh as the banner branch, using the CATEGORY
                                // type.
                                local.setType(AlbumTagEnum.CATEGORY.getName());
                                local.setParentName("");
                                local_tagCategorys.add(local);
                            }
                            if(local_tagCategorys.size()>0){
                                KARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.CATEGORY.getName());
                                KARDBHelper.newInstance(mActivity).insertTagContentList(local_tagCategorys);
                            }
                        }
                    } else{
                        Toaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                }
            } else {
                Toaster.showShortToast(mActivity, getString(R.string.request_error));
            }
        }
    };

    /**
     * Builds one page per item, but page 0 always shows the local help banner whatever item 0
     * contains; only items from index 1 use the network image and name. An empty list produces an
     * empty adapter and sets point_size to 0.
     */
    public void updateBanner(List<TagContentDB> storyBeans){
        List<View> view_list = new ArrayList<View>();
        for (int i = 0; i<storyBeans.size(); i++){
            View slide_head_view = LayoutInflater.from(mActivity).inflate(R.layout.include_home_advert_head, null);
            ImageView iv_advert = (ImageView) slide_head_view.findViewById(R.id.iv_advert);
            TextView tv_name = (TextView) slide_head_view.findViewById(R.id.tv_name);

            // 第一个Banner为本地帮助手册
            if(i == 0){
                iv_advert.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.banner_local));
                slide_head_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, LocalHelpActivity.class);
                        startActivity(intent);
                        mActivity.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            } else {
                // 网络请求Banner
                ImageLoaderUtils.getInstance().getImgFromNetByUrl(storyBeans.get(i).getUri(), iv_advert,
                        R.drawable.banner_im);
                tv_name.setText(storyBeans.get(i).getName());

                // A non-empty display name replaces the plain name set just above.
                if(storyBeans.get(i).getDisplayName() != null && !storyBeans.get(i).getDisplayName().equals("")){
                    tv_name.setText(storyBeans.get(i).getDisplayName());
                } else {
                    tv_name.setText(storyBeans.get(i).getName());
                }

                // The index is copied into a final local so each click handler reads its own item
                // from storyBeans.
                final int index = i;
                slide_head_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, StoryContentListActivity.class);

                        if(storyBeans.get(index).getDisplayName() != null && !storyBeans.get(index).getDisplayName().equals("")){
                            intent.putExtra("displayName", storyBeans.get(index).getDisplayName());
                        }
                        intent.putExtra("album", storyBeans.get(index).getName());
                        intent.putExtra("url", storyBeans.get(index).getUri());
                        // albumId is converted with String.valueOf, so the receiving activity
                        // reads it as a string extra.
                        intent.putExtra("albumId", String.valueOf(storyBeans.get(index).getAlbumId()));
                        startActivity(intent);
                        mActivity.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
            view_list.add(slide_head_view);
        }
        home_viewpager.setAdapter(new PagerViewAdapter(view_list));

        // 重新设置轮播图点
        point_size = view_list.size();
        addRoundView(point_size);
    }

    public void updateCategory(List<TagContentDB> storyBeans){
        // The category list is sorted in place before the row is rebuilt, and the heading is set
        // again on every refresh.
        showClassicalType(sortContentList(storyBeans));    // refresh
        tv_type.setText(Html.fromHtml("<font color=#000000>经典分类</font>"));
    }

    public void updateAlbum(List<SectionModel> sectionModel){
        // 排序:
        ComparatorSection comparator = new ComparatorSection();
        // Collections.sort reorders the caller's list in place using ComparatorSection, and then a
        // new adapter is created over it.
        Collections.sort(sectionModel, comparator);
        AlbumAdapter adapter = new AlbumAdapter(mActivity, sectionModel, device_width);
        lv_album.setAdapter(adapter);
    }

    /**
     * Keeps the category item for its cell and opens StorySortListActivity with the item's name as
     * the album extra.
     */
    private class ModuleClick implements View.OnClickListener {
        private TagContentDB audiobooksType;

        public ModuleClick(TagContentDB audiobooksType) {
            this.audiobooksType = audiobooksType;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, StorySortListActivity.class);
            intent.putExtra("album", audiobooksType.getName());
            startActivity(intent);
            mActivity.overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
