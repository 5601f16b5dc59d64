/*
 * Connects to Huawei Mobile Services push and reports results through an IMsgCallBack kept in a
 * static field. initHwPush stores the callback, builds a static HuaweiApiClient with this object
 * as its connection listener and connects; onConnected then requests a token. A token delivered to
 * onToken becomes onRegisterSuc with HUAWEI, pass-through bytes in onPushMsg are decoded as UTF-8
 * and sent to onReceiverPusMsg, and a failed connection becomes onRegisterFail with the error
 * code. Because client and callback are static, every instance of this class sees the ones set by
 * initHwPush, and unInitHwPush disconnects the client and clears the callback.
 */
package com.altemex.lib.push.hms;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.intf.IMsgCallBack;

/**
 * 华为消息推送客户端，接收到的token和透传消息通过IMsgCallBack回调
 */

public class HwPushClient extends PushReceiver
        implements HuaweiApiAvailability.OnUpdateListener, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    public static final String TAG = "HwPushClient";
    public static final int RECEIVE_PUSH_MSG = 0x0100;
    public static final int RECEIVE_TOKEN_MSG = 0x0101;
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 0x0102;
    public static final int RECEIVE_TAG_MSG = 0x0103;
    public static final int RECEIVE_STATUS_MSG = 0x0104;
    public static final int OTHER_MSG = 0x0105;

    public static final String NOTIFY_MSG_ENABLE = "notify_msg_enable";
    public static final String NORMAL_MSG_ENABLE = "normal_msg_enable";
    /**
     * Static, so isConnected and every instance share the client built by the latest initHwPush;
     * null until then.
     */
    public static HuaweiApiClient huaweiApiClient = null;
    /**
     * Static and cleared by unInitHwPush; each use checks for null, so callbacks after that are
     * dropped.
     */
    private static IMsgCallBack callBack;

    /**
     * 主动异步获取push状态，结果通过onPushState返回
     */
    private void getState() {
        // Without a live connection it returns early; the state query runs on a new thread and its
        // answer arrives later in onPushState.
        if (!isConnected()) {
            Log.d(TAG, "get push state failed, HMS is disconnect.");
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                HuaweiPush.HuaweiPushApi.getPushState(huaweiApiClient);
            }
        };
        thread.start();
    }

    /**
     * 主动异步请求获取token
     */
    private void getToken() {
        if (!isConnected()) {
            Log.d(TAG, "get token failed, HMS is disconnect.");
            return;
        }
        // The request is asynchronous; the result callback runs after this method has returned.
        final PendingResult<TokenResult> tokenResult =
                HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                result.getTokenRes().getToken();
            }
        });
    }

    /**
     * 判断是否连接成功
     *
     * @return 是否连接成功
     */
    public static boolean isConnected() {
        // Also false before initHwPush, when no client exists yet.
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

    /**
     * 打开/关闭，透传接收 开关
     *
     * @param isEnable
     */
    private void setPassByMsg(boolean isEnable) {
        // Uses the static client directly, with no connection check as getState and getToken make.
        HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient, isEnable);
    }

    /**
     * 初始化华为推送并连接HMS
     *
     * @param context
     * @param callback
     */
    public void initHwPush(Context context, IMsgCallBack callback) {
        HwPushClient.callBack = callback;
        // Each call builds a new client and replaces the static one; connect returns at once and
        // the outcome arrives in onConnected or onConnectionFailed.
        huaweiApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API) //添加push api
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        huaweiApiClient.connect();
    }

    @Override
    public void onConnected() {
        Log.i(TAG,
                "onConnected, IsConnected: " + huaweiApiClient.isConnected());
        // The token is requested only after connecting, since getToken returns early otherwise.
        getToken();
    }

    @Override
    public void onConnectionFailed(ConnectionResult isFailed) {
        Log.i(TAG, "onConnectionFailed, ErrorCode: "
                + isFailed.getErrorCode());
        // The ConnectionResult error code is passed on as the Object errorCode of a Huawei
        // registration failure.
        if (callBack != null) {
            callBack.onRegisterFail(CommonPushManager.HUAWEI, isFailed.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG,
                "onConnectionSuspended, cause: " + cause + ", IsConnected: "
                        + huaweiApiClient.isConnected());
    }

    /**
     * 处理通知栏消息的点击事件
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Both an opened notification and a button click cancel the notification whose id is in
        // "pushNotifyId"; the default 0 means no id, so nothing is cancelled. super.onEvent runs
        // for every event.
        if (Event.NOTIFICATION_OPENED.equals(event)
                || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            Log.d(TAG, "receive extented notification message: " + extras.getString("pushMsg"));
        }
        super.onEvent(context, event, extras);
    }

    /**
     * 透传消息
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle bundle) {
        try {
            // Decoding by charset name can throw UnsupportedEncodingException, which is caught
            // with any callback failure; the method returns false in every case.
            Log.d(TAG, "Receive a Push pass-by message\uff1a " + new String(msgBytes, "UTF-8"));
            if (callBack != null) {
                callBack.onReceiverPusMsg(CommonPushManager.HUAWEI
                        , new String(msgBytes, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, final boolean pushState) {
        try {
            Log.d(TAG, "The current push status\uff1a " + (pushState ? "Connected" : "Disconnected"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 华为获取token，通过callBack回调注册成功
     *
     * @param context
     * @param token
     * @param bundle
     */
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        // belongId is only logged; just the token goes to the callback, and a null bundle would
        // throw here before it is reported.
        String belongId = bundle.getString("belongId");
        String content = "get token and belongId successful, belongId = " + belongId;
        Log.d(TAG, content);
        if (callBack != null) {
            callBack.onRegisterSuc(CommonPushManager.HUAWEI, token);
        }
    }

    @Override
    public void onUpdateFailed(ConnectionResult isFailed) {
        Log.i(TAG, "onUpdateFailed, ErrorCode: "
                + isFailed.getErrorCode());
    }

    public void unInitHwPush(Context context) {
        // The static reference is kept after disconnecting, so isConnected then reports the
        // client's own connection state.
        if (huaweiApiClient != null) {
            huaweiApiClient.disconnect();
        }
        callBack = null;
    }

}
