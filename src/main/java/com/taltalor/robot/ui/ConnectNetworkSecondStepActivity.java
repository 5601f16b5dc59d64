/*
 * Second step of connecting the robot to Wi-Fi: the user picks a scanned network or types an SSID,
 * enters a password, and the pair is packed into one "ssidAndPassword" string sent to
 * ConnectNetworkThirdStepActivity with request code 1000. Each resume replays a prompt sound, then
 * either shows a Wi-Fi-off popup or, once location permission is held, scans. Scan results arrive
 * through onResume, the permission callback, the scan broadcast and the application's network
 * listener. Each path runs getWifiList then getScanResultsInfo, which fills ssids with
 * "SSID#!#type" entries and rebuilds the list adapter through initWifi. The Next button's enabled
 * state is shared by the audio callbacks, the SSID watcher and the password-length watcher.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.application.KarApplication;
import com.taltalor.robot.util.MediaPlayerUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on super.onCreate having set a content view that holds the header views and rl_body, into
 * which this step's layout is inflated.
 */
public class ConnectNetworkSecondStepActivity extends BaseActivity implements View.OnClickListener {
    private EditText text_wifi_ssid;
    private EditText edit_wifi_passwd;
    private Button btn_next;
    private LinearLayout btn_back;
    /**
     * SSID of the network the phone is on, with its surrounding quotes stripped on API 17 and
     * later; used to prefill the fields when nothing has been selected.
     */
    private String currentSSID;
    /**
     * Packed result for the next step. The separator encodes the security type: "#!#" for type 0
     * and the fallback case, "#$#" for WEP, and none for an open scanned network.
     */
    private String ssidAndPassword;
    /**
     * Each entry is "SSID#!#type", where type is -1, 0, 1 or 2. getWifiList replaces this list,
     * and initWifi hands the new list object to a new adapter.
     */
    private ArrayList<String> ssids;
    private WifiManager wifiManager;
    private ListView list_ssid;
    private SSIDListAdapter adapter;
    private PopupWindow dialog;
    /**
     * Becomes true when the prompt finishes, fails to load or errors; until then SSID edits do not
     * change the Next button.
     */
    private boolean isPlayComplete;

    /**
     * SSID chosen from the list or read from the field when Next is pressed; it takes precedence
     * over currentSSID when the fields are filled.
     */
    public String select_ssid;
    /**
     * Reset to -1 on each getWifiList call and stays -1 when no saved configuration matches the
     * connected network.
     */
    public int currentType = -1;//0:加密 1:wep 2：未加密

    /**
     * Wi-Fi-off popup. While this field is non-null, network changes only dismiss it and do not
     * rescan.
     */
    private PopupWindow wifi_dialog;
    //选择wifi列表
    private ImageView ivExpand;
    private ImageView ivExpand2;
    private TextView text_ssid;
    TextView text_title;
    private ImageView ivShowPassword;
    private EditText edit_password;
    private RelativeLayout layout_select_ssid;
    private LinearLayout layout_select_wifi_list;
    /**
     * Whether the scanned-network list is visible: ivExpand toggles it, tapping the SSID row
     * forces it open, and picking an item closes it.
     */
    private boolean isExpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_second_step, null);
        // rl_body comes from the base layout; the step content fills it completely.
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        // This step has no right-hand header action.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The application holds this listener until onDestroy removes it.
        KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);

        // The receiver stays registered for the activity's whole lifetime and is only unregistered
        // in onDestroy.
        registerReceiver();
    }

    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.connect_two);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts enabled; the audio callbacks and the text watchers may disable it later.
        btn_next.setEnabled(true);
        isPlayComplete = false;

        findViewById(R.id.tv_help).setOnClickListener(clickListener);

        ivExpand = (ImageView) findViewById(R.id.ivExpand);
        text_wifi_ssid = (EditText) findViewById(R.id.text_wifi_ssid);
        edit_wifi_passwd = (EditText) findViewById(R.id.edit_wifi_passwd);
        layout_select_wifi_list = (LinearLayout) findViewById(R.id.layout_select_wifi_list);
        text_ssid = (TextView) findViewById(R.id.text_ssid);
        list_ssid = (ListView) findViewById(R.id.list_ssid);
        ivExpand2 = (ImageView) findViewById(R.id.ivExpand2);
        ivShowPassword = (ImageView) findViewById(R.id.ivShowPassword);
        // Bound to the same view id as edit_wifi_passwd, so both fields refer to one EditText.
        edit_password = (EditText) findViewById(R.id.edit_wifi_passwd);
        layout_select_ssid = (RelativeLayout) findViewById(R.id.layout_select_ssid);
    }

    /**
     * 播放提示音
     */
    public void playAudio() {
        // Uses the shared MediaPlayerUtils instance. reset() runs before setDataSource so that any
        // source loaded earlier is dropped.
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            // Assets are stored inside the APK, so the player receives the APK's file descriptor
            // plus this asset's start offset and length.
            AssetFileDescriptor afd = getAssets().openFd("miniu05_lwbz_02.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // If loading fails, the prompt counts as finished, so SSID edits can still toggle
            // Next.
            isPlayComplete = true;
        }
        MediaPlayerUtils.getInstance().start();
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                isPlayComplete = true;
                // After playback ends, Next is enabled only if the SSID field holds text.
                if (!TextUtils.isEmpty(text_wifi_ssid.getText().toString()))
                    btn_next.setEnabled(true);
                else
                    btn_next.setEnabled(false);
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener below also runs.
                return false;
            }
        });

        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlayComplete = true;
                if (!TextUtils.isEmpty(text_wifi_ssid.getText().toString()))
                    btn_next.setEnabled(true);
                else
                    btn_next.setEnabled(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses. The next onResume calls playAudio, which resets the player and plays the
        // prompt from the start.
        if (MediaPlayerUtils.getInstance().isPlaying())
            MediaPlayerUtils.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown failures are ignored, so the remaining cleanup and destruction go ahead.
        try {
            unRegisterReceiver();
            KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        } catch (Exception e) {

        }
    }

    /**
     * Handles the header back button and the help link; back closes the step with the
     * left-to-right transition.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_next: {
                    Intent next_intent = new Intent(ConnectNetworkSecondStepActivity.this, ConnectNetworkThirdStepActivity.class);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                }
                case R.id.tv_help:
                    showHelpPop(v);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Rebuilt on every help tap. The field keeps the latest popup so that its own listeners can
     * dismiss it.
     */
    PopupWindow mHelpPopBottom;

    private void showHelpPop(View v) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_connect_wifi_help, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_two_context));
        // Lets a long answer text scroll inside its TextView.
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_two_title));
        mHelpPopBottom = new PopupWindow(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpPopBottom.dismiss();
            }
        });
        // The popup fills the screen, so any touch on it closes it. Returning true consumes the
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        mHelpPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setTouchable(true);
        mHelpPopBottom.setFocusable(true);
        mHelpPopBottom.setOutsideTouchable(true);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mHelpPopBottom.setBackgroundDrawable(dw);
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mHelpPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling super, closing the step with the
        // left-to-right transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the third step. Result 1001 passes its edit_udid extra up to this
        // activity's caller and closes this step as well; any other result keeps this step open.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                Intent intent = new Intent();
                if (data != null) {
                    intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
                }
                setResult(1001, intent);
                finish();
                leftToRight();
            }
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prompt replays on every resume, including returns from the Wi-Fi settings or from
        // the third step.
        playAudio();

        //判断wifi是否打开
        if (!Utils.getWifiState(ConnectNetworkSecondStepActivity.this)) {

            // After 800 ms the activity may already be finishing or destroyed, so the popup is
            // shown only if it is still alive. isDestroyed needs API 17, hence the lint
            // suppression.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        showWIFIUnableDialog();
                    }
                }
            }, 800);


        } else {
            // Scanning waits until at least one location permission is granted. The request uses
            // code 1, and onRequestPermissionsResult resumes the scan.
            if (!Utils.selfPermissionGranted(ConnectNetworkSecondStepActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !Utils.selfPermissionGranted(ConnectNetworkSecondStepActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(ConnectNetworkSecondStepActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            // startScan is asynchronous, so the two calls below first use cached results; fresh
            // results arrive through the scan broadcast. getWifiList must run first because it
            // allocates the ssids list that getScanResultsInfo fills.
            wifiManager.startScan();
            getWifiList();
            getScanResultsInfo();
        }
    }

    /**
     * Maps a saved configuration to the currentType codes: PSK, EAP and 802.1X give 0; otherwise a
     * first WEP key gives 1 and no key gives 2.
     */
    private int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 0;
        } else if (config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 0;
        } else {
            // For example, a configuration with no key management flags set and wepKeys[0] == null
            // yields 2 (open).
            return (config.wepKeys[0] == null) ? 2 : 1;
        }
    }

    private void getWifiList() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
        currentType = -1;
        //wifiInfo.getSSID() 就是你当前连接的wifi
        currentSSID = wifiInfo.getSSID();
        if (null != wifiConfigList) {
            for (WifiConfiguration wifiConfig : wifiConfigList) {
                // Matching needs both the SSID and the network id. It runs before the quotes are
                // stripped, while currentSSID still has the quoted form that saved configurations
                // use.
                if (currentSSID != null && currentSSID.equals(wifiConfig.SSID) && wifiInfo.getNetworkId() == wifiConfig.networkId) {
                    currentType = getSecurity(wifiConfig);
                    break;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && currentSSID != null && currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
            // For example, "\"Home\"" becomes Home; an unquoted SSID is left as it is.
            currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
        }
        // A fresh empty list each pass; the adapter from the previous pass keeps the old list
        // until initWifi builds a new adapter.
        ssids = new ArrayList<>();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Four actions are registered, but onReceive acts only on scan results.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that case is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A completed scan rebuilds the connected-network info and the list from the new
            // results.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                getWifiList();
                getScanResultsInfo();
            }
        }
    };

    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int status) {
            Log.e("tyz123456", "onNetWorkChangeListener status = " + status);
            // Any status other than -1 counts as a change worth acting on.
            if (status != -1) {
                // wifi_dialog is not cleared after it is dismissed, so once it has been created,
                // later changes only call dismiss here.
                if (wifi_dialog != null) {
                    wifi_dialog.dismiss();
                } else {
                    wifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                }

            }
        }
    };

    /**
     * Turns scan results into ssids entries and then rebuilds the list UI through initWifi, which
     * runs even when the scan list is empty.
     */
    public void getScanResultsInfo() {
        List<ScanResult> list = wifiManager.getScanResults();

        ArrayList<ScanResult> newWifiList = (ArrayList<ScanResult>) list;

        Log.i("ScanResult", "WIFI：" + newWifiList.size());

        if (newWifiList != null && newWifiList.size() > 0) {
            ssids.clear();
            for (ScanResult scanResult : newWifiList) {
                synchronized (ssids) {
                    String ssidCapabilities = scanResult.capabilities;
                    int ssid_capabilities = -1;
                    if (!TextUtils.isEmpty(ssidCapabilities)) {
                        // Substring tests on the capability string: "[WPA2-PSK-CCMP][ESS]" gives
                        // 0, "[WEP][ESS]" gives 1 and "[ESS]" gives 2. An empty string keeps -1.
                        if (ssidCapabilities.contains("WPA") || ssidCapabilities.contains("wpa")) {
                            ssid_capabilities = 0;
                        } else if (ssidCapabilities.contains("WEP") || ssidCapabilities.contains("wep")) {
                            ssid_capabilities = 1;
                        } else {
                            ssid_capabilities = 2;
                        }
                    }

                    // The duplicate check uses SSID and type together, so one SSID scanned with
                    // two security types yields two entries. Hidden networks with an empty SSID
                    // are skipped.
                    if (!ssids.contains(scanResult.SSID + "#!#" + ssid_capabilities) && !TextUtils.isEmpty(scanResult.SSID)) {
                        // Keeps only 2.4 GHz channels: 2437 MHz is kept and 5180 MHz is dropped.
                        if (2400 < scanResult.frequency && scanResult.frequency < 2500) {
                            ssids.add(scanResult.SSID + "#!#" + ssid_capabilities);
                        }
                    }
                }
            }
        }
        initWifi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, leaves the screen as
                // it is.
                if (grantResults == null || grantResults.length == 0) {
                    return;
                }
                // The toast asks the user to enable location. The activity closes only when both
                // permissions are refused; if either is granted, scanning starts.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toaster.showShortToast(this, "请打开定位权限");
                    finish();
                } else {
                    wifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                }
                break;
        }
    }

    private void initWifi() {

        ivExpand.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);

        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password icon appears only while the password field holds text.
                if (s.length() > 0) {
                    ivShowPassword.setVisibility(View.VISIBLE);
                } else {
                    ivShowPassword.setVisibility(View.GONE);
                }
            }
        });

        layout_select_ssid.setOnClickListener(this);

        // Prefers the user's selection over the connected network. If both are empty, the field is
        // left unchanged.
        if (!TextUtils.isEmpty(select_ssid)) {
            text_wifi_ssid.setText(select_ssid);
        } else if (!TextUtils.isEmpty(currentSSID)) {
            text_wifi_ssid.setText(currentSSID);
        }

        // mTextWatcher applies the password-length rule to Next on every password edit.
        edit_wifi_passwd.addTextChangedListener(mTextWatcher);
        // Only enables Next here and never disables it; disabling is left to the watchers.
        if (!TextUtils.isEmpty(text_wifi_ssid.getText().toString().trim()) && isPlayComplete) {
            btn_next.setEnabled(true);
        }

        text_wifi_ssid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Before the prompt finishes, SSID edits leave Next alone; afterwards an empty
                // SSID disables it.
                if (isPlayComplete) {
                    if (charSequence.length() > 0) {
                        btn_next.setEnabled(true);
                    } else {
                        btn_next.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The label above the list shows the same choice as the SSID field.
        if (!TextUtils.isEmpty(select_ssid)) {
            text_ssid.setText(select_ssid);
        } else if (!TextUtils.isEmpty(currentSSID)) {
            text_ssid.setText(currentSSID);
        }


        // A new adapter is bound to the current ssids list object on every scan pass.
        adapter = new SSIDListAdapter();
        adapter.setData(ssids);

        list_ssid.setAdapter(adapter);
        list_ssid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries carry the "#!#type" suffix; getSSID strips it for display and selection.
                String ssid = adapter.ssids.get(position);
                text_wifi_ssid.setText(getSSID(ssid));
                select_ssid = getSSID(ssid);

                text_ssid.setText(getSSID(ssid));

                // The old password belonged to the previous network, so it is cleared, and the
                // list collapses after a pick.
                edit_wifi_passwd.setText("");

                isExpand = false;
                setWifiSelectedStatus(isExpand);
            }
        });
    }

    /**
     * Shows or hides the list and keeps both arrow icons' selected state in step with it.
     */
    private void setWifiSelectedStatus(boolean isExpand) {
        if (isExpand) {
            layout_select_wifi_list.setVisibility(View.VISIBLE);
            ivExpand.setSelected(true);
            ivExpand2.setSelected(true);
        } else {
            layout_select_wifi_list.setVisibility(View.GONE);
            ivExpand.setSelected(false);
            ivExpand2.setSelected(false);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            changeConnectButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Empty passwords are allowed for open networks; otherwise at least 8 characters after
     * trimming are needed. For example, "abc1234" disables Next and "abc12345" enables it. This
     * ignores the audio gate.
     */
    private void changeConnectButtonState() {
        if (TextUtils.isEmpty(edit_wifi_passwd.getText().toString().trim())) {
            btn_next.setEnabled(true);
        } else if (edit_wifi_passwd.getText().toString().trim().length() > 7) {
            btn_next.setEnabled(true);
        } else {
            btn_next.setEnabled(false);
        }
    }


    /**
     * Returns the part before the first "#!#": "Home#!#0" gives Home, and "#!#0" gives the empty
     * string.
     */
    private String getSSID(String ssid) {
        String strings[] = ssid.split("#!#");
        if (!TextUtils.isEmpty(strings[0])) {
            ssid = strings[0];
        } else {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Returns the type part as text: "Home#!#-1" gives "-1". It expects the separator to be
     * present, as it is in every entry built by getScanResultsInfo.
     */
    private String getSSIdCapabilities(String ssid) {
        String strings[] = ssid.split("#!#");
        if (!TextUtils.isEmpty(strings[1])) {
            ssid = strings[1];
        } else {
            ssid = "";
        }
        return ssid;
    }


    private void showWIFIUnableDialog() {
        // Any earlier popup is dismissed and dropped first, so at most one is showing.
        if (null != wifi_dialog) {
            if (wifi_dialog.isShowing()) {
                wifi_dialog.dismiss();
            }
            wifi_dialog = null;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);

        wifi_dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings. On return, onResume checks the Wi-Fi state
                // again.
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                leftToRight();
                wifi_dialog.dismiss();
            }
        });

        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifi_dialog.dismiss();
            }
        });


        // The full-screen popup closes on any touch on its content.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wifi_dialog.dismiss();
                return true;
            }
        });
        wifi_dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setTouchable(true);
        wifi_dialog.setFocusable(true);
        wifi_dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        wifi_dialog.setBackgroundDrawable(dw);
        // Anchored to the window's decor view and centred.
        wifi_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Refreshes the list only once initWifi has created an adapter.
     */
    public void updateAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_next:
                // Whatever is in the SSID field now, typed or picked, becomes the selection.
                select_ssid = text_wifi_ssid.getText().toString();
                for (int i = 0; (ssids != null && i < ssids.size()); i++) {
                    // The first scanned entry with this SSID decides the encoding. For example,
                    // Home with type "0" and password secret12 gives "Home#!#secret12"; type "2"
                    // or "-1" gives "Homesecret12".
                    if (getSSID(ssids.get(i)).equals(select_ssid)) {
                        if (getSSIdCapabilities(ssids.get(i)).equals("0")) {
                            ssidAndPassword = select_ssid + "#!#" + edit_wifi_passwd.getText().toString();
                        } else if (getSSIdCapabilities(ssids.get(i)).equals("1")) {
                            ssidAndPassword = select_ssid + "#$#" + edit_wifi_passwd.getText().toString();
                        } else {
                            ssidAndPassword = select_ssid + edit_wifi_passwd.getText().toString();
                        }
                        Intent next_intent = new Intent(this, ConnectNetworkThirdStepActivity.class);
                        next_intent.putExtra("ssidAndPassword", ssidAndPassword);
                        startActivityForResult(next_intent, 1000);
                        rightToLeft();
                        return;
                    }

                }
                // If the SSID was not scanned, the connected network's currentType picks the
                // separator: 1 uses "#$#", and every other value, including -1, uses "#!#". An
                // empty SSID shows a toast asking the user to pick a Wi-Fi network again.
                if (null != select_ssid && !select_ssid.equals("")) {
                    if (currentType == 0) {
                        ssidAndPassword = select_ssid + "#!#" + edit_wifi_passwd.getText().toString();
                    } else if (currentType == 1) {
                        ssidAndPassword = select_ssid + "#$#" + edit_wifi_passwd.getText().toString();
                    } else {
                        ssidAndPassword = select_ssid + "#!#" + edit_wifi_passwd.getText().toString();
                    }
                    Intent next_intent = new Intent(this, ConnectNetworkThirdStepActivity.class);
                    next_intent.putExtra("ssidAndPassword", ssidAndPassword);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                } else {
                    Toaster.showShortToast(this, "请重新选择wifi");
                }
                break;
            case R.id.ivExpand:
                isExpand = !isExpand;
                setWifiSelectedStatus(isExpand);
                break;
            case R.id.ivShowPassword:
                // Checks the current transformation against the shared instance to decide the
                // direction. The cursor is moved back to the end because changing the
                // transformation resets it.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    ivShowPassword.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    ivShowPassword.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.layout_select_ssid:
                // Tapping the SSID row only opens the list; the arrow is what toggles it.
                isExpand = true;
                setWifiSelectedStatus(isExpand);
                break;

        }
    }

    /**
     * setData makes the adapter use the activity's list object directly, so the activity's changes
     * to that list are what the adapter shows after notifyDataSetChanged.
     */
    public class SSIDListAdapter extends BaseAdapter {
        private ArrayList<String> ssids = new ArrayList<>();

        private void setData(ArrayList<String> list) {
            ssids = list;
        }

        @Override
        public int getCount() {
            return ssids.size();
        }

        @Override
        public Object getItem(int position) {
            return ssids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the holder stored in the view tag and shows only the
            // SSID part of each packed entry.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ConnectNetworkSecondStepActivity.this).inflate(R.layout.item_ssid, null);
                viewHolder.text_wifi_ssid = (TextView) convertView.findViewById(R.id.text_wifi_ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String ssid = ssids.get(position);

            if (!TextUtils.isEmpty(ssid)) {
                viewHolder.text_wifi_ssid.setText(getSSID(ssid));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView text_wifi_ssid;
        }
    }
}
