/*
 * Hosts a chat screen and gathers member data for its group. onCreate builds a ChatFragment from
 * the launching intent's extras and keeps a static reference to the activity while it is alive.
 * Each onResume resets a two-slot member list and starts a thread that loads the group through
 * EMClient. The thread joins the owner and members into a comma list, then sends one device query
 * plus user searches in batches of 100. The shared callback fills slot 0 with users, owner first,
 * and slot 1 with devices, adding blank entries. The group field and the member lists are written
 * both by that thread and by the callback.
 */
package com.taltalor.robot.ui.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EasyUtils;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.GroupDeviceInfoBean;
import com.taltalor.robot.model.GroupMemberInfo;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.ui.HomeActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.StatusBarUtil;
import com.taltalor.robot.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ChatActivity extends BaseChatActivity {
    /**
     * Assigned in onCreate and cleared in onDestroy, so it is non-null only while this activity
     * exists.
     */
    public static ChatActivity activityInstance;
    private EaseChatFragment chatFragment;
    /**
     * Taken from the userId extra and used as the group id for the server lookup, the device query
     * and the groupId match.
     */
    String toChatUsername;
    private List<List<GroupMemberInfo>> groupMemberInfo = new ArrayList<>();
    /**
     * Written by the background thread in updateGroupInfo; the user-info callback reads its owner.
     */
    private EMGroup group;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.em_activity_chat);
        // The integer returned by StatusBarLightMode decides the header color: 0 picks black,
        // anything else picks the header color.
        int result = StatusBarUtil.StatusBarLightMode(this);
        RelativeLayout ll_parent = (RelativeLayout) findViewById(R.id.ll_home_parent);
        if(result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
        activityInstance = this;
        // The launching intent must carry extras containing userId.
        toChatUsername = getIntent().getExtras().getString("userId");
        chatFragment = new ChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        updateFragment(chatFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGroupInfo();
    }

    private void updateFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        // This is an Activity call, so it sets the activity's pending transition, not an animation
        // for this fragment transaction.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // An intent for the same chat id is passed to super. An intent for a different id finishes
        // this instance and starts a new one, which keeps a single chat screen.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles Back first. If this activity is the only one in the task,
        // HomeActivity is started as well.
        chatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    public String getToChatUsername(){
        return toChatUsername;
    }

    /**
     * 从服务器获取群组信息
     */
    private void updateGroupInfo() {
        // Index 0 holds users and index 1 holds devices. Both are reset on every refresh, in
        // onResume (which follows onCreate).
        groupMemberInfo.clear();
        groupMemberInfo.add(new ArrayList<GroupMemberInfo>()); // 用户列表
        groupMemberInfo.add(new ArrayList<GroupMemberInfo>()); // 设备列表
        // The group lookup runs on a new thread so that the server call stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    group = EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if(group != null) {
                    // Builds the account list with the owner first, e.g. owner "a" and members
                    // "b", "c" give "a,b,c".
                    String karAccount = group.getOwner();
                    if(group.getMemberCount() > 0) {
                        for(String item: group.getMembers()) {
                            karAccount = karAccount + "," + item;
                        }
                    }
                    getUserInfo(karAccount);
                }
            }
        }).start();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(String karAccount) {
        // Sent once per refresh, whatever the member count; the callback tells its reply apart by
        // the QUERY_DEVICE tag.
        HttpUtils.queryDevice(this, QUERY_DEVICE, toChatUsername, okCallBack);

        if (karAccount != null) {
            String[] karAccount_list = karAccount.split(",");
            if (karAccount_list != null && karAccount_list.length > 0) {
                // 存在多少组(每组100)
                int count = (karAccount_list.length + 99) / 100;
                for (int i = 0; i < count; i++) {
                    String karAccount_info = "";
                    // The second bound stops the last batch at the end of the list. Because i *
                    // 100 is below the length for every i < count, each batch gets at least one
                    // account.
                    for (int j = 0; j < 100 && i * 100 + j < karAccount_list.length; j++) {
                        karAccount_info += karAccount_list[i * 100 + j] + ",";
                    }
                    // 去除最后一个"，"
                    karAccount_info = karAccount_info.substring(0, karAccount_info.length() - 1);
                    // Each batch becomes its own request with the same tag, so replies arrive and
                    // are merged one at a time.
                    HttpUtils.searchUserInfo(this, GETUSERINFO, karAccount_info, okCallBack);
                }
            }
        }
    }

    /**
     * 获取群组设备信息接口
     */
    private final String QUERY_DEVICE = "query_device";

    /**
     * 获取用户信息接口
     */
    private final String GETUSERINFO = "get_user_info";

    /**
     * Only onResponse acts; onBefore, onAfter and onError are empty.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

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
            if(tag.toString().equals(QUERY_DEVICE)) {
                GroupDeviceInfoBean groupDeviceInfoBean = JsonParseUtil.json2Object(response.toString(),GroupDeviceInfoBean.class);
                // A device reply that doesn't parse, or that has no result, leaves slot 1 holding
                // a single blank entry.
                if(groupDeviceInfoBean == null || groupDeviceInfoBean.getResult() == null) {
                    groupMemberInfo.get(1).add(new GroupMemberInfo());
                } else {
                    GroupDeviceInfoBean.Group group = null;
                    for(GroupDeviceInfoBean.Group groupItem: groupDeviceInfoBean.getResult()) {
                        // Takes the first result entry whose groupId equals this chat's id; if
                        // none matches, no devices are added.
                        if(groupItem.getGroupId().equals(toChatUsername)) {
                            group = groupItem;
                            break;
                        }
                    }
                    if(group != null) {
                        for(GroupDeviceInfoBean.Group.GroupInfo groupInfo: group.getDevices()) {
                            GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();
                            groupMemberInfoItem.setAvatarURL(groupInfo.getIcon());
                            String device_nick_name = groupInfo.getNickname();
                            if(device_nick_name == null || device_nick_name.equals("")) {
                                // A device without a nickname is named from the last four
                                // characters of its udid, e.g. a udid ending "1234" gives
                                // "设备1234".
                                device_nick_name = "设备" + groupInfo.getUdid().substring(groupInfo.getUdid().length() - 4);
                            }
                            groupMemberInfoItem.setNickName(device_nick_name);
                            groupMemberInfo.get(1).add(groupMemberInfoItem);
                        }
                    }
                    // An empty device list gets one blank entry, and a non-empty one gets two.
                    if(groupMemberInfo.get(1).size() == 0) {
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                    } else {
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                    }
                }

            } else if(tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(),UserInfoBean.class);
                if (userInfoBean == null || userInfoBean.getUserInfo() == null || userInfoBean.getUserInfo().size() <= 0) {
                    Toaster.showShortToast(ChatActivity.this, "获取成员信息失败");
                } else {
                    if(groupMemberInfo.get(0).size() > 0) {
                        groupMemberInfo.get(0).remove(groupMemberInfo.get(0).size() - 1);
                    }
                    for(UserInfo userInfoItem: userInfoBean.getUserInfo()) {
                        GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();
                        groupMemberInfoItem.setAvatarURL(userInfoItem.getAvatarURL());
                        groupMemberInfoItem.setNickName(userInfoItem.getNickName());
                        // The member whose kar account equals the group owner is inserted at index
                        // 0; everyone else is appended in reply order.
                        if(group.getOwner().equals(userInfoItem.getKarAccount())) {
                            groupMemberInfo.get(0).add(0,groupMemberInfoItem);
                        } else {
                            groupMemberInfo.get(0).add(groupMemberInfoItem);
                        }
                    }
                    groupMemberInfo.get(0).add(new GroupMemberInfo());
                }
            }
        }
    };
}
