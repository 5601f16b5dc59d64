/*
 * Collects push messages into one listener through a single shared instance that owns an MQTT
 * transport channel and registers itself as that channel's listener. initPushClient stores the
 * context, copies a PushParam into the shared channelParams and creates the channel. Messages
 * arriving over MQTT are parsed as IotBaseProtocol JSON and delivered as raw, intent-action or
 * device-status callbacks, while vendor push messages are forwarded raw on the main thread. When a
 * vendor client reports a successful registration, its token and an OS type are added to the same
 * channelParams and the channel is created again on the main thread. setListener should be called
 * early, because each listener callback is skipped while the listener is null.
 */
package com.altemex.lib.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.hms.HwPushClient;
import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.intf.IpushListener;
import com.altemex.lib.push.mqtt.ChannelListener;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.lib.push.mqtt.bean.ChannelParams;
import com.altemex.lib.push.xiaomi.MiMsgPushClient;
import com.altemex.unikar.karlibrary.iot.IotBaseProtocol;
import com.altemex.unikar.karlibrary.iot.IotIntentActionProtocol;
import com.altemex.unikar.karlibrary.iot.IotMessageEnum;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;

import java.util.List;

/**
 * 消息推送Manager，负责初始化MqttChannel并将收到的消息统一回调给IpushListener。
 * 小米或华为推送注册成功后，会把返回的token设置到ChannelParams中，再重新初始化MqttChannel。
 */

public final class CommonPushManager implements IMsgCallBack, ChannelListener {
    private final static String TAG = "CommonPushManager";

    public static final String HUAWEI = "HUAWEI";
    public static final String XIAOMI = "Xiaomi";
    public static final String PROTOCOL_MQTT = "Mqtt";

    private static final int BRAND_OTHER = 0;      // 默认
    private static final int BRAND_MI = 1;         // 小米手机
    private static final int BRAND_HUAWEI = 2;     // 华为手机


    private MiMsgPushClient miMsgPushClient;
    private HwPushClient hwPushClient;
    private MqttTransportChannel mqttTransportChannel;

    /**
     * One object shared by setChannelParams and onRegisterSuc, so the device id and OS type added
     * after registration sit alongside the key, secret and token copied in by initPushClient.
     */
    ChannelParams channelParams = new ChannelParams();
    private Context context;

    /**
     * Package-private and possibly null; every callback that forwards to it checks for null first.
     */
    IpushListener listener;

    /**
     * The transport is created once here, so each later initMqttChannel call reuses the same
     * channel object.
     */
    CommonPushManager() {
        mqttTransportChannel = new MqttTransportChannel();
        mqttTransportChannel.setChannelListener(this);
    }

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialisation runs only once, so all callers share one manager.
     */
    private static class PushInstance {
        public static CommonPushManager instance = new CommonPushManager();
    }

    public static CommonPushManager getInstance() {
        return PushInstance.instance;
    }


    /**
     * Exact, case-sensitive match on Build.MANUFACTURER, e.g. "Xiaomi" gives BRAND_MI (1),
     * "xiaomi" gives BRAND_OTHER (0).
     */
    private int checkBrand() {
        String brand = Build.MANUFACTURER;
        Log.d(TAG, "checkBrand brand:" + brand);

        if (HUAWEI.equals(brand)) {
            return BRAND_HUAWEI;
        }
        if (XIAOMI.equals(brand)) {
            return BRAND_MI;
        }
        return BRAND_OTHER;
    }


    /**
     * 初始化mqtt服务器连接
     *
     * @param channelParams
     */
    final void initMqttChannel(ChannelParams channelParams) {
        // Null params are logged and ignored; otherwise the channel is created with the context
        // stored by initPushClient, which is still null if that method has not run.
        if (channelParams == null) {
            Log.e(TAG,
                    "initMqttChannel has exception param is null");
            return;
        }
        Log.d(TAG, "initMqttChannel param:" + channelParams);

        mqttTransportChannel.createChannel(this.context,
                channelParams);
    }

    /**
     * 需要初始化Mqtt的参数
     *
     * @param param
     */
    private void setChannelParams(PushParam param) {
        // Only these five fields are written, so tcDeviceId and appOsType set by onRegisterSuc
        // stay in place when initPushClient runs again.
        channelParams.setAppKey(param.getAppKey());
        channelParams.setAppSecret(param.getAppSecret());
        channelParams.setToken(param.getToken());
        channelParams.setUdid(param.getUdid());
        channelParams.setExtras(param.getExtras());
    }

    /**
     * 判断当前进程是否是主进程
     *
     * @param context
     * @return
     */
    private boolean shouldInit(Context context) {
        // Returns true only when a running process has this pid and a name equal to the package
        // name, so a process named like "pkg:push" gives false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 初始化消息推送客户端
     *
     * @param context
     * @param param
     */
    public void initPushClient(Context context, PushParam param) {
        // Kept for every later channel creation, including the one onRegisterSuc triggers.
        this.context = context;
        setChannelParams(param);

        Log.d(TAG, "initPushClient brand:" + BRAND_OTHER);

        this.initMqttChannel(channelParams);
    }


    @Override
    public void onChannelConnectFail(String msg) {
        // A failed connection is reported to the listener as a disconnect, carrying the channel's
        // message text.
        if (listener != null) {
            listener.onChannelDisConnected(msg);
        }
    }

    @Override
    public void onChannelConnected() {
        if (listener != null) {
            listener.onChannelConnected();
        }
    }

    @Override
    public void onReceivedMsg(int channelType, String msg) {
        Log.d(TAG, "onReceivedMsg registerType:" + PROTOCOL_MQTT + ",msg:" + msg);

        if (listener != null) {
            // The payload is parsed first as the base protocol only to read MT, which decides the
            // branch below.
            IotBaseProtocol iotBaseProtocol = JsonParseUtil
                    .json2Object(msg, IotBaseProtocol.class);
            if (iotBaseProtocol == null
                    || iotBaseProtocol.getMT() == null) {//发送的信息不是云管易产定义的实体类，callback rawmsg
                listener.onReceivedMsg(IotMessageEnum.NONE, null, msg);
                return;
            }

            // For MT equal to the name of IACT the text is parsed again as IotIntentActionProtocol
            // and only the PT of the first UNICMD entry is delivered; if MB, DS or UNICMD is
            // missing or the list is empty, nothing is delivered. Any other MT is delivered as
            // DEVICESTATUS with the full raw JSON.
            if (iotBaseProtocol.getMT().equals(IotMessageEnum.IACT.name())) {
                //本地意图
                IotIntentActionProtocol actionProtocol = JsonParseUtil
                        .json2Object(msg, IotIntentActionProtocol.class);

                if (actionProtocol != null
                        && actionProtocol.getMB() != null
                        && actionProtocol.getMB().getDS() != null
                        && actionProtocol.getMB().getDS().getUNICMD() != null
                        && actionProtocol.getMB().getDS().getUNICMD().size() > 0) {
                    listener.onReceivedMsg(IotMessageEnum.IACT
                            , iotBaseProtocol
                            , actionProtocol.getMB().getDS().getUNICMD()
                                    .get(0).getPT());
                }

            } else {
                //设备状态信息
                listener.onReceivedMsg(IotMessageEnum.DEVICESTATUS
                        , iotBaseProtocol
                        , msg);
            }
        }
    }

    @Override
    public void onReceiverPusMsg(final String registerType, final String msg) {
        Log.d(TAG, "onReceiverPusMsg registerType:"
                + registerType + ",msg:" + msg);

        // Posted to the main looper, so the listener is read when the task runs, not when the
        // message arrives; the listener always gets NONE, a null protocol and the raw text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    IotBaseProtocol iotBaseProtocol = JsonParseUtil
                            .json2Object(msg, IotBaseProtocol.class);
                    listener.onReceivedMsg(IotMessageEnum.NONE, null, msg);
                }
            }
        });
    }

    @Override
    public void onRegisterFail(String registerType, Object errorCode) {
        // Failures are only logged; the listener is not told and the channel is not rebuilt.
        Log.d(TAG, "onRegisterFail registerType:"
                + registerType + ",errorCOde:" + errorCode);
    }

    @Override
    public void onRegisterSuc(String registerType, Object param) {
        Log.d(TAG, "onRegisterSuc registerType:"
                + registerType);
        // Xiaomi gives appOsType 1 and Huawei 2; the param is cast to String, so any other type
        // throws ClassCastException here. Other register types change nothing but still lead to a
        // new channel below.
        if (XIAOMI.equals(registerType)) {
            channelParams.setTcDeviceId((String) param);
            channelParams.setAppOsType(1);
        } else if (HUAWEI.equals(registerType)) {
            channelParams.setTcDeviceId((String) param);
            channelParams.setAppOsType(2);
        }

        // Channel creation is posted to the main thread, so it runs after this callback returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initMqttChannel(channelParams);
            }
        });

    }

    public void sendMessage(String message) {
        // The transport is always set by the constructor; the message is logged and then handed to
        // sendData.
        if (mqttTransportChannel != null) {
            Log.d(TAG, message);
            mqttTransportChannel.sendData(message);
        }
    }

    public void setListener(IpushListener listener) {
        this.listener = listener;
    }

    public void unInitPushClient(Context context) {
        // Each vendor client is released only when its field is set; the MQTT channel is not
        // touched here.
        if (hwPushClient != null) {
            hwPushClient.unInitHwPush(context);
        }

        if (miMsgPushClient != null) {
            miMsgPushClient.unRegisterPush(context);
        }
    }
}
