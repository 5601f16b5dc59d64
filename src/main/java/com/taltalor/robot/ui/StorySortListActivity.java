/*
 * Shows the subcategories of one story album as a list, plus a header icon that animates while the
 * bound device is playing. onCreate reads the album and type extras, then loadData fills the list
 * from the local tag cache and asks the server for the same subcategories. The shared okCallBack
 * swaps in a new adapter when the reply comes and rewrites the cache. onResume queries device
 * status, and the reply is stored as JSON in preferences, where receivedMsg and the icon click
 * read it back. Both list paths go through sortContentList, so rows appear in ascending position
 * order and click positions index that sorted list.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.AlbumTagEnum;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.BaseViewHolderAdapter;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.dao.TagContentDB;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.TagBean;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class StorySortListActivity extends BaseActivity {
    String TAG = "StorySortListActivity";
    private Context mContext;
    private LinearLayout btn_back;
    private TextView text_title;
    private ImageView img_right;
    private StorySortAdapter adapter;
    private ListView listView;
    private String album, type;
    /**
     * Request tags: both requests share okCallBack, which routes each reply by comparing its tag
     * to these values.
     */
    private final String GET_SUBCATEGORY = "get_subcategory";
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    /**
     * Holds the current rows. The cache read replaces it, each successful server reply replaces it
     * again, and it is sorted in place when shown.
     */
    private List<TagContentDB> tagContentDBs = new ArrayList<>();
    private final int HANDLER_LOAD_AFTER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity layout is inflated and placed inside the rl_body container from the base
        // layout, filling it in both directions.
        View view = getLayoutInflater().inflate(R.layout.activity_story_sort_list, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        layout_body.addView(view, params);
        View header = findViewById(R.id.rl_right);
        header.setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        mContext = this;
        album = getIntent().getStringExtra("album");
        type = getIntent().getStringExtra("type");
        // A missing or empty type falls back to the subcategory name, so the server request always
        // has a type to send.
        if (type == null || type.equals("")) {
            type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        Log.i(TAG, "album:" + album + "  type:" + type);
        // Order matters: initView must run before loadData, because loadData sets the adapter on
        // listView, which initView looks up.
        setTitleName();
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is queried again on every resume, not only at creation, so the header icon is
        // refreshed after returning from another screen.
        queryDeviceStatus();
    }

    public void queryDeviceStatus() {
        // The device list comes from JSON stored for the user. When that list is absent or empty,
        // a single entry is built from the bound device's udid and app key.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests tagged GET_SUBCATEGORY are cancelled here; the status query tag is not
        // passed.
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
    }

    /**
     * Reads device status from the value cached by the status query, not from data. Only a
     * device not at online 2 and at playing 1 starts the icon animation.
     */
    @Override
    protected void receivedMsg(String data) {
        String udid = SharedPreferencesHelper.getUdId(this);
        List<DeviceStatusBean.DeviceStatus> deviceStatuses = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
        if (deviceStatuses != null) {
            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatuses) {
                if (udid.equals(deviceStatus.getUdid())) {
                    if (deviceStatus.getOnline() == 2) {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        } else {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        }
                    } else {
                        if (deviceStatus.getPlaying() != 1) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        } else {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.start();
                        }
                    }
                    // Only the first status whose udid matches the bound device is used; the break
                    // ends the scan there.
                    break;
                }
            }
        }
    }

    public void loadData() {
        // Cached rows are filtered by the subcategory type and this album, so the list can show
        // before the network answers.
        tagContentDBs = KARDBHelper.newInstance(this).queryTagContentByCondition(AlbumTagEnum.SUBCATEGORY.getName(), album);
        if (tagContentDBs == null) {
            tagContentDBs = new ArrayList<>();
        }
        adapter = new StorySortAdapter(this, sortContentList(tagContentDBs), R.layout.activity_story_sort_item);
        listView.setAdapter(adapter);
        // The server request follows immediately, and its successful reply replaces the adapter
        // set just above.
        getSubcategory();
    }

    public void getSubcategory() {
        HttpUtils.getTagList(this, type, album, GET_SUBCATEGORY, okCallBack);
    }

    private void setTitleName() {
        text_title = (TextView) findViewById(R.id.text_title);
        if (TextUtils.isEmpty(album)) {
            text_title.setText("经典故事");
        } else {
            text_title.setText(album);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StorySortListActivity.this, StoryContentListActivity.class);
                // The display name is passed only when non-empty. Album, url and albumId come from
                // the same sorted row, with the numeric albumId turned into a string.
                if (adapter.tagContents.get(position).getDisplayName() != null && !adapter.tagContents.get(position).getDisplayName().equals
                        ("")) {
                    intent.putExtra("displayName", adapter.tagContents.get(position).getDisplayName());
                }
                intent.putExtra("album", adapter.tagContents.get(position).getName());
                intent.putExtra("url", adapter.tagContents.get(position).getUri());
                intent.putExtra("albumId", String.valueOf(adapter.tagContents.get(position).getAlbumId()));
                startActivity(intent);
                rightToLeft();
            }
        });
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        img_right = (ImageView) findViewById(R.id.img_right);
        // music_playing is cast to AnimationDrawable here and in both status handlers, so that
        // resource must stay an animation. It starts stopped until a status reports the device as
        // playing.
        img_right.setImageResource(R.drawable.music_playing);
        img_right.setOnClickListener(clickListener);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
        animationDrawable.stop();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    String udid = SharedPreferencesHelper.getUdId(StorySortListActivity.this);
                    // Without a bound device id there is nothing to control, so a toast asks the
                    // user to bind one and the music screen is not opened.
                    if (udid == null || udid.equals("")) {
                        Toaster.showShortToast(mContext, "请先绑定设备");
                        break;
                    }
                    // The music screen opens by default. Only a cached status for this device with
                    // online equal to 2 blocks it, so an empty or missing cache still lets the
                    // user through.
                    boolean canGoMusic = true;
                    List<DeviceStatusBean.DeviceStatus> deviceStatuses = JsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils
                            .getDeviceStatus(StorySortListActivity.this));
                    if (deviceStatuses != null) {
                        for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatuses) {
                            if (udid.equals(deviceStatus.getUdid())) {
                                if (deviceStatus.getOnline() == 2) {
                                    Toaster.showShortToast(StorySortListActivity.this, getString(R.string.device_off_line));
                                    canGoMusic = false;
                                }
                                break;
                            }
                        }
                    }
                    if (canGoMusic) {
                        Intent intent = new Intent(mContext, MusicActivity.class);
                        intent.putExtra("isCP", false);
                        startActivity(intent);
                        rightToLeft();
                    }
                    break;
            }
        }
    };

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
            // A null response for either tag ends in the generic error toast; onError itself is
            // empty.
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                if (tag.toString().equals(GET_SUBCATEGORY)) {
                    TagBean tagBean = JsonParseUtil.json2Object(response.toString(), TagBean.class);
                    // Only err 0 counts as success. A non-zero err or an unparsable body shows the
                    // error toast, while a success with a null list changes nothing.
                    if (tagBean != null && tagBean.getErr() == 0) {
                        if (tagBean.getList() != null) {
                            tagContentDBs = tagBean.getList();
                            // sortContentList reorders tagContentDBs in place, so the adapter and
                            // the loop below see the same sorted objects.
                            adapter = new StorySortAdapter(StorySortListActivity.this, sortContentList(tagContentDBs), R.layout
                                    .activity_story_sort_item);
                            listView.setAdapter(adapter);
                            List<TagContentDB> local_tagContentDBs = new ArrayList<>();
                            // Each row is stamped with the subcategory type and this album as
                            // parent before caching, matching the keys loadData queries by.
                            for (TagContentDB local : tagContentDBs) {
                                local.setType(AlbumTagEnum.SUBCATEGORY.getName());
                                local.setParentName(album);
                                local_tagContentDBs.add(local);
                            }
                            // The cache is replaced only when the reply has rows, so an empty
                            // reply keeps the old cache. The delete call is given only the type,
                            // not the album.
                            if (local_tagContentDBs.size() > 0) {
                                KARDBHelper.newInstance(StorySortListActivity.this).deleteTagContentByType(AlbumTagEnum.SUBCATEGORY.getName());
                                KARDBHelper.newInstance(StorySortListActivity.this).insertTagContentList(local_tagContentDBs);
                            }
                        }
                    } else {
                        Toaster.showShortToast(StorySortListActivity.this, getString(R.string.request_error));
                    }
                } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                    DeviceStatusBean deviceStatusBean = JsonParseUtil.json2Object(response.toString(), DeviceStatusBean.class);
                    String udid = SharedPreferencesHelper.getUdId(StorySortListActivity.this);
                    if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                        // The whole status list is saved as JSON before the icon is touched;
                        // receivedMsg and the icon click read this saved copy.
                        SharedPreferencesUtils.setDeviceStatus(StorySortListActivity.this, JsonParseUtil.object2Json(deviceStatusBean.getList()));
                        // The icon update is skipped when img_right has not been set, but the
                        // status is still saved above.
                        if (img_right != null) {
                            for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                                if (deviceStatus.getUdid().equals(udid)) {
                                    // Here the animation runs only for a device not at online 2
                                    // whose playing value is 1.
                                    if (deviceStatus.getOnline() == 2) {
                                        if (deviceStatus.getPlaying() == 1) {
                                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        } else {
                                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        }
                                    } else {
                                        if (deviceStatus.getPlaying() == 1) {
                                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.start();
                                        } else {
                                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                                            animationDrawable.stop();
                                        }
                                    }
                                    // Stops at the first status matching the bound udid, as
                                    // receivedMsg does.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                Toaster.showShortToast(StorySortListActivity.this, getString(R.string.request_error));
            }
        }
    };

    /**
     * Bubble sort by ascending getPosition, done in place on the given list, which is also
     * returned; null passes through as null. The strict greater-than keeps rows with equal
     * positions in their incoming order. Example: positions 3,1,2 become 1,3,2 and then 1,2,3 in
     * the first pass, and the second pass makes no swap.
     */
    private List<TagContentDB> sortContentList(List<TagContentDB> storyBeans) {
        if (storyBeans != null) {
            for (int i = 0; i < storyBeans.size(); i++) {
                for (int j = 0; j < (storyBeans.size() - i - 1); j++) {
                    if (storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()) {
                        TagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j + 1));
                        storyBeans.set(j + 1, temp);
                    }
                }
            }
        }
        return storyBeans;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Keeps a reference to the list it was built with, so the item click handler reads rows at the
     * same positions the list shows.
     */
    class StorySortAdapter extends BaseViewHolderAdapter<TagContentDB> {
        private List<TagContentDB> tagContents;

        public StorySortAdapter(Context context, List data, int layoutResId) {
            super(context, data, layoutResId);
            tagContents = data;
        }

        @Override
        protected void bindData(int pos, TagContentDB itemData) {
            TextView tvName = (TextView) getViewFromHolder(R.id.tvName);
            // A non-empty display name wins over the raw name. The count is shown with a fixed
            // suffix, and the cover is loaded from the row's uri with a default image as
            // placeholder.
            if (itemData.getDisplayName() != null && !itemData.getDisplayName().equals("")) {
                tvName.setText(itemData.getDisplayName());
            } else {
                tvName.setText(itemData.getName());
            }
            TextView tv_num = (TextView) getViewFromHolder(R.id.tv_num);
            tv_num.setText(itemData.getCounter() + "首");
            RoundCornerImageView iv_avatar = (RoundCornerImageView) getViewFromHolder(R.id.iv_avatar);
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getUri(), iv_avatar, R.drawable.im_music_cover);
        }
    }

}
