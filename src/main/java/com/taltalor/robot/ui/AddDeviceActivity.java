/*
 * Binds a device by a typed code, then creates a chat group for it and registers the device with
 * that group. The bind request goes out under the BINDDEVICE tag, and the single okCallBack
 * branches on each reply's tag. A successful bind saves the device's udid and app key in
 * preferences and calls createGroup. createGroup builds the group on a worker thread, registers it
 * under CREATEGROUP, posts a system message and sends the ADD_DEVICE request. That reply shows a
 * result whose confirmation either opens DeviceInfoActivity or returns result 1002, while back
 * paths return 1001 with bind_udid in the edit_udid extra.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.model.BindDeviceBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AddDeviceActivity extends BaseActivity {

    /**
     * Request tags: each request is sent under one of these, and okCallBack compares the tag to
     * decide which reply it is handling.
     */
    private final String BINDDEVICE = "bind_device";
    private final String CREATEGROUP = "create_group";
    private final String ADD_DEVICE = "add_device";

    TextView text_title;
    ImageView img_delete;
    Button btnBind;
    EditText edit_code;
    private LinearLayout btn_back;
    /**
     * Shared by the back button, the bind button and the clear icon. Back hands bind_udid to the
     * caller as edit_udid with result 1001, and that value is null if no bind has succeeded yet.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", bind_udid);
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_bind:
                    // Bind only runs for non-empty text, and the button itself is enabled only at
                    // four or more characters.
                    if (!edit_code.getText().toString().equals("")) {
                        bindDevice(edit_code.getText().toString());
                    } else {
                        Toaster.showShortToast(AddDeviceActivity.this, "验证码不能为空");
                    }
                    break;
                case R.id.img_delete:
                    // Clearing the text also fires the watcher, which hides the icon and disables
                    // the bind button.
                    edit_code.setText("");
                    img_delete.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Udid of the device from the last bind reply. It is set on error code 0 and cleared to null
     * on 3012, and showResult reads it to choose between opening DeviceInfoActivity and returning
     * result 1002.
     */
    private String bind_udid;

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rl_body must already exist in the content set by super.onCreate, so that call has to
        // come first.
        View contentView = getLayoutInflater().inflate(R.layout.activity_add_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the bind and add-device requests still pending under their tags when the screen
        // goes away.
        OkHttpUtils.getInstance().cancelTag(BINDDEVICE);
        OkHttpUtils.getInstance().cancelTag(ADD_DEVICE);
    }

    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.bind_device_str);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btnBind = (Button) findViewById(R.id.btn_bind);
        btnBind.setOnClickListener(clickListener);
        // Bind starts disabled, and afterTextChanged enables it once the text reaches four
        // characters. So "123" keeps it off and "1234" turns it on.
        btnBind.setEnabled(false);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(clickListener);
        img_delete.setEnabled(false);
        img_delete.setVisibility(View.INVISIBLE);
        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length test decides the result: any non-empty text shows and enables the
                // clear icon, and empty text hides and disables it.
                if (charSequence != null && !charSequence.equals("") && charSequence.length() > 0) {
                    img_delete.setEnabled(true);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setEnabled(false);
                    img_delete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() >= 4) {
                    btnBind.setEnabled(true);
                } else {
                    btnBind.setEnabled(false);
                }
            }
        });

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, Utils.isShouldHideInput judges the focused view against the touch,
        // and the keyboard is hidden if it says so. The event is still passed on, so the touch
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Utils.isShouldHideInput(v, ev)) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void hideKeyboard() {
        try {
            // Needs the focused view's window token, so with no focused view nothing is hidden.
            // Any exception is printed and swallowed.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One callback serves all three request tags, so every branch below tests the tag first.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            // Only the bind and add-device requests show a progress dialog here; createGroup shows
            // its own before the group request.
            if (tag.toString().equals(BINDDEVICE)) {
                PopupWindowUtils.getInstance().showDialog(getString(R.string.binding), AddDeviceActivity.this);
            } else if (tag.toString().equals(ADD_DEVICE)) {
                PopupWindowUtils.getInstance().showDialog("添加设备中...", AddDeviceActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // The progress dialog is dismissed for a failed request of any tag.
            PopupWindowUtils.getInstance().dismissDialog();
            if (tag.toString().equals(ADD_DEVICE)) {
                showResult(getString(R.string.bind_success), true);
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(BINDDEVICE)) {

                // A null reply is treated as a failed bind.
                if (response == null) {
                    //绑定失败
                    showResult(getString(R.string.bind_fail), false);
                } else {
                    BindDeviceBean bindBean = JsonParseUtil.json2Object(response.toString(), BindDeviceBean.class);
                    // Error code 0 is a successful bind: the udid and app key are kept for
                    // DeviceInfoActivity and saved before the group is created.
                    if (bindBean != null && bindBean.getErr() == 0) {
                        bind_udid = bindBean.getUdid();
                        dAppkey = bindBean.getAppKey();

                        //判断是否当前有设备
                        String udid_str = SharedPreferencesHelper.getUdId(AddDeviceActivity.this);
                        // With no current device stored (null or empty), this device becomes the
                        // current one; otherwise it is added to the JSON list of the user's
                        // devices.
                        if (udid_str == null || udid_str.equals("")) {
                            SharedPreferencesHelper.setUdId(AddDeviceActivity.this, bindBean.getUdid());
                            SharedPreferencesHelper.setDeviceAppkey(AddDeviceActivity.this, bindBean.getAppKey());
                        } else {
                            List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(AddDeviceActivity.this));
                            // A stored list that does not parse, or no list at all, yields null,
                            // so a fresh list is started.
                            if (deviceUniqueInfos == null) {
                                deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                            }
                            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                            deviceUniqueInfo.setUdid(bindBean.getUdid());
                            deviceUniqueInfo.setdAppkey(bindBean.getAppKey());
                            // indexOf matches by DeviceUniqueInfo.equals, so an entry already in
                            // the list is not added twice. The whole list is then written back as
                            // JSON.
                            if (deviceUniqueInfos.indexOf(deviceUniqueInfo) < 0) {
                                deviceUniqueInfos.add(deviceUniqueInfo);
                            }
                            SharedPreferencesUtils.setUserUdid(AddDeviceActivity.this, JsonParseUtil.object2Json(deviceUniqueInfos));
                        }

                        //跳转创建群
                        createGroup(bindBean.getUdid());


                    } else if (bindBean != null && (bindBean.getErr() == 3002 || bindBean.getErr() == 3010)) {
                        // Codes 3002 and 3010 show the server's message without skip, so the user
                        // stays here and can retry.
                        showResult(bindBean.getMsg(), false);
                    } else if (bindBean != null && bindBean.getErr() == 3012) {
                        // Clearing bind_udid makes the later result dialog return 1002 and finish
                        // instead of opening DeviceInfoActivity; dAppkey keeps its earlier value.
                        bind_udid = null;

                        // With no udid in the 3012 reply the server message is shown instead of
                        // creating a group.
                        if (bindBean.getUdid() != null) {
                            //判断是否当前有设备
                            String udid_str = SharedPreferencesHelper.getUdId(AddDeviceActivity.this);
                            if (udid_str == null || udid_str.equals("")) {
                                SharedPreferencesHelper.setUdId(AddDeviceActivity.this, bindBean.getUdid());
                                SharedPreferencesHelper.setDeviceAppkey(AddDeviceActivity.this, bindBean.getAppKey());
                            } else {
                                List<DeviceUniqueInfo> deviceUniqueInfos = JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(AddDeviceActivity.this));
                                if (deviceUniqueInfos == null) {
                                    deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                                }
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setUdid(bindBean.getUdid());
                                deviceUniqueInfo.setdAppkey(bindBean.getAppKey());
                                if (deviceUniqueInfos.indexOf(deviceUniqueInfo) < 0) {
                                    deviceUniqueInfos.add(deviceUniqueInfo);
                                }
                                SharedPreferencesUtils.setUserUdid(AddDeviceActivity.this, JsonParseUtil.object2Json(deviceUniqueInfos));
                            }

                            createGroup(bindBean.getUdid());
                        } else if (bindBean.getMsg() != null) {
                            showResult(bindBean.getMsg(), false);
                        } else {
                            showResult(getString(R.string.bind_fail), false);
                        }
                    } else if (bindBean != null) {
                        // Any other error code shows the server's message, or the generic
                        // bind-failure text when there is none.
                        if (bindBean.getMsg() != null) {
                            showResult(bindBean.getMsg(), false);
                        } else {
                            showResult(getString(R.string.bind_fail), false);
                        }
                    } else {
                        showResult(getString(R.string.bind_fail), false);
                    }
                }
            } else if (tag.toString().equals(CREATEGROUP)) {
            } else if (tag.toString().equals(ADD_DEVICE)) {
                // After the device is added to the group, the success result is shown with skip,
                // so confirming it leaves this screen.
                showResult(getString(R.string.bind_success), true);
            } else {
                // A tag not matched above only dismisses the progress dialog.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * App key from the last successful bind reply, passed to DeviceInfoActivity along with the
     * udid.
     */
    private String dAppkey;

    private void bindDevice(String code) {
        // The reply arrives in okCallBack under the BINDDEVICE tag.
        HttpUtils.bindDevice(code, this, BINDDEVICE, okCallBack);
    }

    private void showResult(String info, final boolean skip) {
        // The runnable handed to PopupWindowUtils dismisses the dialog, and only with skip does it
        // leave the screen. For example, after a 3012 reply bind_udid is null, so result 1002 with
        // a null edit_udid is returned. After error code 0, DeviceInfoActivity opens with request
        // code 1000.
        PopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    if (bind_udid == null) {
                        Intent intent = new Intent();
                        intent.putExtra("edit_udid", bind_udid);
                        setResult(1002, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(AddDeviceActivity.this, DeviceInfoActivity.class);
                        intent.putExtra("udid", bind_udid);
                        intent.putExtra("dAppkey", dAppkey);
                        intent.putExtra("from", "AddDeviceActivity");
                        startActivityForResult(intent, 1000);
                    }
                    leftToRight();
                }
            }
        });
    }

    //监听back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns result 1001 with the current bind_udid and closes, the same as the
        // on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("edit_udid", bind_udid);
            setResult(1001, intent);
            finish();
            leftToRight();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1001 from DeviceInfoActivity, started with request code 1000, is passed up
        // with bind_udid; other results leave this screen open.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            intent.putExtra("edit_udid", bind_udid);
            setResult(1001, intent);
            finish();
            leftToRight();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }


    /**
     * 创建群聊
     */
    private void createGroup(final String device_id) {
        try {
            PopupWindowUtils.getInstance().showDialog("创建中...", this);
            // The group is created on a worker thread, and every UI step after it is posted back
            // with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    String desc = "KAR chat";
                    String[] members = new String[]{};
                    try {
                        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                        // The group allows up to 100 users, starts with no invited members, and is
                        // public, but joining needs approval.
                        option.maxUsers = 100;
                        String reason = "快加入吧";
                        reason = EMClient.getInstance().getCurrentUser() + reason + "我的群组";


                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                        // The new group's id and name are sent to the server under the CREATEGROUP
                        // tag, whose successful reply okCallBack ignores.
                        final EMGroup mEMGroup = EMClient.getInstance().groupManager().createGroup("我的群组", desc, members, reason, option);

                        //create group in server
                        HttpUtils.createGroup(AddDeviceActivity.this, CREATEGROUP, mEMGroup.getGroupId(), mEMGroup.getGroupName(), okCallBack);

                        AddDeviceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the UI thread, a system message goes into the group, the
                                // dialog closes, and the device is added to the group under
                                // ADD_DEVICE with the udid handed to this method.
                                sendTextMessage("创建群组成功", mEMGroup);
                                PopupWindowUtils.getInstance().dismissDialog();

                                HttpUtils.addDevice(AddDeviceActivity.this, ADD_DEVICE, mEMGroup.getGroupId(), device_id, okCallBack);
                            }
                        });
                    } catch (final HyphenateException e) {
                        // A failed group creation still shows its result with skip, so confirming
                        // it leaves the screen through the same bind_udid test as a success.
                        AddDeviceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopupWindowUtils.getInstance().dismissDialog();
                                showResult(getString(R.string.create_group_fail), true);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            // This outer catch covers showing the dialog and starting the thread; exceptions
            // thrown inside the thread's run do not reach it.
            Log.e("Exception", e.getMessage().toString());
        }
    }

    protected void sendTextMessage(String content, EMGroup mEMGroup) {

        // The message goes to the group's id, and the nickName and type attributes are set before
        // it is marked as a group chat and sent.
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        //如果是群聊，设置chattype，默认是单聊
        message.setAttribute("nickName", "系统");
        message.setAttribute("type", "cmd_cg");
        if (message != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
