/*
 * Runs the push library under Robolectric against a local cloud server. A login through HttpUtils
 * yields an access token, CommonPushManager connects with it, and every listener callback becomes
 * a string in a blocking queue that next waits on. Messages published on the account's topic must
 * come back labelled by type, a sent message must arrive on the uplink topic, and a token the
 * server never issued must end in a disconnect. The second test drives HwPushClient through
 * registration and one pass-through message.
 */
package com.altemex.lib.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.hms.HwPushClient;
import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.intf.IpushListener;
import com.altemex.unikar.karlibrary.iot.IotMessageEnum;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.support.api.push.HuaweiPush;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Broker;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener on whatever thread calls it; the test thread reads it with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final IpushListener listener = new IpushListener() {
        @Override
        public void onChannelConnected() {
            events.add("connected");
        }

        @Override
        public void onChannelDisConnected(String msg) {
            events.add("disconnected " + msg);
        }

        @Override
        public void onReceivedMsg(IotMessageEnum type, Object obj, String msg) {
            // Each message event is recorded as the type's name followed by the message text, and
            // the assertions compare that string whole.
            events.add(type + " " + msg);
        }
    };

    /** Logs in the seeded user (karAccount 10001) and takes an access token, as the app does. */
    private String accessToken() throws Exception {
        // The flush token from the login is the input for the access-token request.
        String flushToken = result(call(cb -> HttpUtils.login(app, "push", "13800138000", "robot123", cb))).get("flushToken").getAsString();
        return result(call(cb -> HttpUtils.getAccessToken(flushToken, app, "push", cb))).get("accessToken").getAsString();
    }

    private static JsonObject result(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result");
    }

    private interface Send {
        void send(OkHttpUtils.OkCallBack cb);
    }

    /**
     * Turns an asynchronous HttpUtils call into a returned string. The callback fills a one-slot
     * array while the loop idles the main looper so posted callbacks can run. The loop gives up
     * after about 5 seconds (500 × 10 ms) and then returns null.
     */
    private static String call(Send request) throws InterruptedException {
        String[] reply = new String[1];
        request.send(new OkHttpUtils.OkCallBack() {
            public void onBefore(Request request, Object tag) {
            }

            public void onAfter(Object tag) {
            }

            public void onResponse(Object response, Object tag) {
                reply[0] = (String) response;
            }

            public void onError(Call call, Response response, Exception e, Object tag) {
                // Errors also become a string, so a failed request shows up in the parsing or an
                // assertion rather than as a hang.
                reply[0] = "error " + e;
            }
        });
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    private PushParam param(String token) {
        PushParam param = new PushParam();
        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setToken(token);
        // This udid is the client id that the uplink assertion below expects.
        param.setUdid("phone-1");
        param.setExtras("ka=10001");
        return param;
    }

    /**
     * Returns null after ten seconds without an event, which then fails the assertEquals it is
     * compared in.
     */
    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void channelConnectsSortsMessagesAndSends() throws Exception {
        CloudServer cloud = CloudServer.start();
        CommonPushManager push = CommonPushManager.getInstance();
        push.setListener(listener);
        push.initPushClient(app, param(accessToken()));
        // The connection must be reported before any message is published, or the broker's
        // messages could arrive before the client has subscribed.
        assertEquals("connected", next());

        cloud.broker.publish("kar/10001", "[{\"id\":1005,\"udid\":\"r1\",\"status\":1}]");
        // A bare JSON array is reported as NONE, with the payload passed on unchanged.
        assertEquals("NONE [{\"id\":1005,\"udid\":\"r1\",\"status\":1}]", next());
        cloud.broker.publish("kar/10001", "{\"MT\":\"IACT\",\"MB\":{\"DS\":{\"UNICMD\":[{\"CP\":\"music\",\"PT\":\"next\"}]}}}");
        // An IACT message is reported with only the PT value of its command as the message text.
        assertEquals("IACT next", next());
        cloud.broker.publish("kar/10001", "{\"MT\":\"DEVICESTATUS\",\"V\":\"1\"}");
        assertEquals("DEVICESTATUS {\"MT\":\"DEVICESTATUS\",\"V\":\"1\"}", next());

        push.sendMessage("{\"ka\":10001,\"ver\":\"1.1\"}");
        Broker.Published sent;
        // The inbox can hold other publishes from the client first, so it is read until the
        // payload sent here turns up. Ten seconds of silence fails the test.
        do {
            sent = cloud.broker.inbox.poll(10, TimeUnit.SECONDS);
            assertNotNull(sent);
        } while (!sent.payload.startsWith("{\"ka\""));
        assertArrayEquals(new String[]{"phone-1", "kar/10001/up"}, new String[]{sent.clientId, sent.topic});

        // Initialising the same singleton again with an unknown token must report a disconnect
        // whose message is token_error.
        push.initPushClient(app, param("a token the cloud never issued"));
        assertEquals("disconnected token_error", next());
    }

    @Test
    public void huaweiClientGetsTokenAndPassThroughMessage() throws Exception {
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        new HwPushClient().initHwPush(app, new IMsgCallBack() {
            public void onRegisterSuc(String registerType, Object param) {
                calls.add(registerType + " token " + param);
            }

            public void onRegisterFail(String registerType, Object errorCode) {
                calls.add(registerType + " fail " + errorCode);
            }

            public void onReceiverPusMsg(String registerType, String msg) {
                calls.add(registerType + " message " + msg);
            }
        });
        // The registration callback is posted to the main looper, so the looper is idled before
        // the queue is read without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        String token = calls.poll();
        // The token itself is the failure message, so a mismatch shows the value received. The
        // pattern needs the HUAWEI register type and at least 16 word characters.
        assertTrue(token, token != null && token.matches("HUAWEI token \\w{16,}"));

        // Hands the client a pass-through payload as raw UTF-8 bytes; it must come back to the
        // callback as the same text.
        HuaweiPush.passThrough(app, "{\"id\":1006}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HUAWEI message {\"id\":1006}", calls.poll());
    }
}
