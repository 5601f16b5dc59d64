/*
 * Turns ChannelParams into an MQTT session and keeps at most one live client. createChannel runs
 * on the caller's thread: it tears down the current client, builds a fresh MqttClientParam and
 * queues connect on the single connector thread. clientParam is set under the lock and marks which
 * request is current, so a stale connect either skips or throws its client away. connect blocks
 * through connect, subscribe and the online announcement before it stores the client for sendData.
 * Paho then calls connectionLost and messageArrived on its own thread, and both go straight to the
 * listener.
 */
package com.altemex.lib.push.mqtt;

import android.content.Context;
import android.util.Log;

import com.altemex.lib.push.constant.MiConstant;
import com.altemex.lib.push.mqtt.bean.ChannelParams;
import com.altemex.lib.push.mqtt.bean.ClientInfo;
import com.altemex.lib.push.mqtt.bean.MqttClientParam;
import com.altemex.lib.push.mqtt.bean.MqttMsgConstant;
import com.altemex.lib.push.mqtt.bean.OnlineMessage;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's MQTT push channel (Paho). It logs in with the app key as user name and the access
 * token as password, listens on its account's topic "kar/{ka}" (ka from the extras "ka={ka}",
 * else the udid) and publishes on "kar/{ka}/up", where it first announces itself online; the
 * broker sends the offline message as its will when the link drops.
 */
public class MqttTransportChannel implements MqttCallback {
    private static final String TAG = "MqttTransportChannel";
    /** The channelType reported with every received message. */
    public static final int CHANNEL_MQTT = 0;

    /**
     * Read without a lock from the connector thread and Paho's callback thread; set it before
     * createChannel, or early outcomes reach no one.
     */
    private ChannelListener listener;
    /**
     * Identity of the newest createChannel request; connect compares it by reference, so two
     * requests with equal values still count as different.
     */
    private MqttClientParam clientParam;
    /**
     * Stays null from createChannel until a connect has subscribed and announced itself, so
     * sendData drops data during that window.
     */
    private MqttAsyncClient client;
    /**
     * Connects one at a time: a replaced connect that was still under way would otherwise take the
     * client id from the newer one at the broker, which then drops the newer link.
     */
    private final ExecutorService connector = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    public void setChannelListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Closes any earlier connection and connects anew on the connector thread; the outcome reaches
     * the listener as onChannelConnected or onChannelConnectFail ("token_error" when the broker
     * refuses the token).
     */
    public synchronized void createChannel(Context context, ChannelParams params) {
        // Runs before the new request is recorded; a connect still under way has not stored its
        // client yet, so the checks inside connect catch it instead.
        close();
        String extras = params.getExtras();
        // Example: extras "ka=42" gives account "42", so the client subscribes to "kar/42" and
        // publishes to "kar/42/up"; null extras or "x=1" fall back to the udid.
        String account = extras != null && extras.startsWith("ka=") ? extras.substring(3) : params.getUdid();
        final MqttClientParam param = new MqttClientParam();
        param.setConnectUrl(ParamConfig.getServerUrl());
        param.setClientid(params.getUdid());
        param.setUserName(params.getAppKey());
        param.setPassWord(params.getToken());
        param.setSubscribe(new String[]{"kar/" + account});
        param.setPublish("kar/" + account + "/up");
        final ClientInfo info = new ClientInfo();
        info.setAppKey(params.getAppKey());
        info.setUdid(params.getUdid());
        info.setExtras(extras);
        // Assigned under the method's lock before the task is queued, so the queued connect always
        // sees either this request or a newer one.
        clientParam = param;
        connector.execute(new Runnable() {
            @Override
            public void run() {
                connect(param, info);
            }
        });
    }

    /**
     * Blocking body that runs only on the connector thread: build the client, connect, subscribe,
     * announce online, then store the client and tell the listener; any MqttException on the way
     * ends in onChannelConnectFail.
     */
    private void connect(MqttClientParam param, ClientInfo info) {
        synchronized (this) {
            if (clientParam != param) { // a newer createChannel came before this one's turn
                return;
            }
        }
        MqttAsyncClient c = null;
        try {
            c = new MqttAsyncClient(param.getConnectUrl(), param.getClientid(), new MemoryPersistence());
            c.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1); // no 3.1 retry: its 23-character id limit hides a refused token
            options.setUserName(param.getUserName());
            // A null token becomes an empty password rather than a NullPointerException.
            options.setPassword(param.getPassWord() == null ? new char[0] : param.getPassWord().toCharArray());
            // QoS 1, not retained: the broker publishes the offline message on the up topic only
            // if this link ends without a normal disconnect.
            options.setWill(param.getPublish(), onlineMessage(param, info, MqttMsgConstant.MESSAGE_EVENT_TYPE_OFFLINE), 1, false);
            // waitForCompletion blocks the connector thread and throws the broker's refusal as an
            // MqttException, whose reason code is read below.
            c.connect(options).waitForCompletion();
            int[] qos = new int[param.getSubscribe().length];
            Arrays.fill(qos, 1);
            c.subscribe(param.getSubscribe(), qos).waitForCompletion();
            // Not awaited: the announcement may still be in flight when the listener hears
            // onChannelConnected.
            c.publish(param.getPublish(), onlineMessage(param, info, MqttMsgConstant.MESSAGE_EVENT_TYPE_ONLINE), 1, false);
            synchronized (this) {
                if (clientParam != param) { // a newer createChannel replaced this one
                    // The stale client is torn down here because the newer request's close ran
                    // before this client was stored.
                    c.disconnectForcibly(0, 1000);
                    c.close();
                    return;
                }
                client = c;
            }
            // Runs after the lock is released, so a createChannel from another thread is not held
            // up by the listener.
            if (listener != null) {
                listener.onChannelConnected();
            }
        } catch (MqttException e) {
            // A partly built client is shut down and closed, each step's own failure ignored, so a
            // failed attempt leaves no open client behind.
            Log.e(TAG, "connect failed: " + e);
            if (c != null) {
                try {
                    c.disconnectForcibly(0, 1000);
                } catch (MqttException ignored) {
                }
                try {
                    c.close();
                } catch (MqttException ignored) {
                }
            }
            // Example: a wrong token gives REASON_CODE_FAILED_AUTHENTICATION or
            // REASON_CODE_NOT_AUTHORIZED, so the listener gets TOKEN_ERROR; an unreachable broker
            // gives the exception text, or "null" when it has none.
            int code = e.getReasonCode();
            if (listener != null) {
                listener.onChannelConnectFail(code == MqttException.REASON_CODE_FAILED_AUTHENTICATION
                        || code == MqttException.REASON_CODE_NOT_AUTHORIZED ? MiConstant.TOKEN_ERROR : String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Builds the JSON for both the will and the online announcement, so the two differ only in
     * eventType.
     */
    private static byte[] onlineMessage(MqttClientParam param, ClientInfo info, int eventType) {
        OnlineMessage message = new OnlineMessage();
        message.setClientId(param.getClientid());
        message.setClientInfo(info);
        message.setEventType(eventType);
        return new Gson().toJson(message).getBytes(StandardCharsets.UTF_8);
    }

    /** Publishes on the channel's topic; dropped (and logged) while the channel is not connected. */
    public void sendData(String data) {
        MqttAsyncClient c = client;
        MqttClientParam param = clientParam;
        if (c == null || !c.isConnected()) {
            Log.e(TAG, "sendData: channel not connected");
            return;
        }
        try {
            // QoS 1, not retained, on the up topic of the current clientParam; a publish failure
            // is only logged, so the caller gets no signal.
            c.publish(param.getPublish(), data.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            Log.e(TAG, "sendData failed: " + e);
        }
    }

    private void close() {
        // Clears the field before shutting down, so a sendData arriving meanwhile sees null
        // instead of a closing client.
        MqttAsyncClient c = client;
        client = null;
        if (c != null) {
            try {
                // Quiesce time 0 skips waiting for work in progress; up to 1000 ms is spent on the
                // disconnect itself.
                c.disconnectForcibly(0, 1000);
                c.close();
            } catch (MqttException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A dropped link arrives as onChannelConnectFail with the cause's text; client keeps the
        // dead client until the next createChannel, and sendData refuses it because isConnected is
        // false.
        if (listener != null) {
            listener.onChannelConnectFail(String.valueOf(cause.getMessage()));
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        if (listener != null) {
            // The topic is ignored and the payload decoded as UTF-8; every message is tagged
            // CHANNEL_MQTT.
            listener.onReceivedMsg(CHANNEL_MQTT, new String(message.getPayload(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
