/*
 * Drives the account calls of HttpUtils under Robolectric against a local cloud server, checking
 * the returnCode strings it answers with. Every call goes through reply, which blocks the test
 * thread while idling the main looper until the callback posted there fills a one-slot array. The
 * Accounts handle lets tests read the code issued to a phone number and shift the server clock.
 * The last test uses a raw socket instead, to check that a cancelled call stays silent.
 */
package com.altemex.unikar.karlibrary.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Accounts;
import standin.cloud.CloudServer;

/** The account jobs of HttpUtils against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {
    private static final String USER = "13800138000"; // seeded in cloud.json, password robot123
    /**
     * Static so the counter keeps rising across the test instances JUnit creates, giving each
     * registration a number not yet used in this run.
     */
    private static int cells;
    private Context context;
    private Accounts accounts;

    @Before
    public void setUp() throws Exception {
        // The account store on the server side; tests read issued codes from it and set its clock
        // offset.
        accounts = CloudServer.start().accounts;
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs one request and waits, idling the main looper, for the reply that OkHttpUtils posts there. */
    private static String reply(Consumer<OkHttpUtils.OkCallBack> request) throws InterruptedException {
        final String[] reply = new String[1];
        request.accept(new OkHttpUtils.OkCallBack() {
            public void onBefore(Request r, Object tag) {
            }

            public void onAfter(Object tag) {
            }

            public void onResponse(Object response, Object tag) {
                // toString rather than a cast, so a reply of any type becomes text to parse.
                reply[0] = response.toString();
            }

            public void onError(Call call, Response response, Exception e, Object tag) {
                reply[0] = "error " + e;
            }
        });
        // Waits about 10 seconds at most (1000 × 10 ms). A reply still null then fails in whatever
        // reads it next.
        for (int i = 0; reply[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    private static JsonObject json(Consumer<OkHttpUtils.OkCallBack> request) throws InterruptedException {
        return JsonParser.parseString(reply(request)).getAsJsonObject();
    }

    private static String code(Consumer<OkHttpUtils.OkCallBack> request) throws InterruptedException {
        // returnCode is a string and is compared whole: uc_0000 is success for the New calls, 0000
        // for the older ones.
        return json(request).get("returnCode").getAsString();
    }

    private String newCell() {
        // Zero-padding to four digits keeps every number at eleven digits; the first call gives
        // 13900000001.
        return "1390000" + String.format("%04d", ++cells);
    }

    /** A flush token, then an access token, for this login. */
    private String accessToken(String account, String password) throws InterruptedException {
        JsonObject login = json(cb -> HttpUtils.login(context, "t", account, password, cb));
        String flush = login.getAsJsonObject("result").get("flushToken").getAsString();
        JsonObject token = json(cb -> HttpUtils.getAccessToken(flush, context, "t", cb));
        return token.getAsJsonObject("result").get("accessToken").getAsString();
    }

    private int karAccount(String accessToken) throws InterruptedException {
        JsonObject kar = json(cb -> HttpUtils.queryKar(accessToken, context, "t", cb));
        // The account number when err is 0, otherwise -1. The tests expect -1 for a token that no
        // longer works.
        return kar.get("err").getAsInt() == 0 ? kar.get("account").getAsInt() : -1;
    }

    @Test
    public void registersWithTheSmsCodeOnly() throws Exception {
        String cell = newCell();
        assertEquals("uc_0000", code(cb -> HttpUtils.getVeriCodeNew(-1, "86", cell, context, "t", cb)));
        String sent = accounts.phoneCode(cell);
        // Picks a code different from the one issued, whatever that code is, so the rejection
        // below is certain.
        String wrong = sent.equals("000000") ? "111111" : "000000";
        // A wrong code must be refused with uc_0207 before the right code registers the number.
        assertEquals("uc_0207", code(cb -> HttpUtils.registAccountNew(-1, "86", cell, wrong, "secret1", context, "t", cb)));
        assertEquals("uc_0000", code(cb -> HttpUtils.registAccountNew(-1, "86", cell, sent, "secret1", context, "t", cb)));
        // The password chosen at registration must log in.
        assertEquals("0000", code(cb -> HttpUtils.login(context, "t", cell, "secret1", cb)));

        String cell1 = newCell();
        // The same flow through the older calls, on a second fresh number.
        assertEquals("0000", code(cb -> HttpUtils.getVeriCode(cell1, context, "t", cb)));
        String sent1 = accounts.phoneCode(cell1);
        assertEquals("0000", code(cb -> HttpUtils.registAccount(cell1, sent1, "secret2", context, "t", cb)));
        assertEquals("0000", code(cb -> HttpUtils.login(context, "t", cell1, "secret2", cb)));
    }

    @Test
    public void logsInAndGetsAndRefreshesTheAccessToken() throws Exception {
        assertEquals("0202", code(cb -> HttpUtils.login(context, "t", USER, "wrong", cb)));
        JsonObject login = json(cb -> HttpUtils.login(context, "t", USER, "robot123", cb));
        JsonObject result = login.getAsJsonObject("result");
        assertEquals("0000", login.get("returnCode").getAsString());
        // expireTime is in milliseconds and must lie in the future.
        assertTrue(result.get("expireTime").getAsLong() > System.currentTimeMillis());

        String flush = result.get("flushToken").getAsString();
        JsonObject token = json(cb -> HttpUtils.getAccessToken(flush, context, "t", cb));
        String access = token.getAsJsonObject("result").get("accessToken").getAsString();
        assertEquals(10001, karAccount(access));

        JsonObject refreshed = json(cb -> HttpUtils.refreshAccessToken(flush, access, context, "t", cb));
        String access2 = refreshed.getAsJsonObject("result").get("accessToken").getAsString();
        // Refreshing must issue a different access token and make the old one stop working, which
        // karAccount reports as -1.
        assertNotEquals(access, access2);
        assertEquals(10001, karAccount(access2));
        assertEquals(-1, karAccount(access));
    }

    @Test
    public void givesTheKarAccountOfALoginAndOfAThirdPartyLogin() throws Exception {
        String access = accessToken(USER, "robot123");
        // getKar looks the account up by login name plus access token, while karAccount uses
        // queryKar with the token alone; both must give 10001.
        JsonObject kar = json(cb -> HttpUtils.getKar(access, USER, context, "t", cb));
        assertEquals(0, kar.get("err").getAsInt());
        assertEquals(10001, kar.get("account").getAsInt());
        assertEquals(10001, karAccount(access));

        // A third-party login yields a flush token just as a normal login does. The kar account
        // behind it must exist and differ from the seeded user's.
        JsonObject login = json(cb -> HttpUtils.thirdPartyLogin(2, "wx-user-1", "{}", context, "t", cb));
        String flush = login.getAsJsonObject("result").get("flushToken").getAsString();
        JsonObject token = json(cb -> HttpUtils.getAccessToken(flush, context, "t", cb));
        int third = karAccount(token.getAsJsonObject("result").get("accessToken").getAsString());
        assertNotEquals(-1, third);
        assertNotEquals(10001, third);
    }

    @Test
    public void checksAnAccountAndResetsItsPassword() throws Exception {
        String cell = newCell();
        // 0000 for a number not yet registered; 0206 once it is.
        assertEquals("0000", code(cb -> HttpUtils.checkAccount(cell, context, "t", cb)));
        code(cb -> HttpUtils.getVeriCode(cell, context, "t", cb));
        String sent = accounts.phoneCode(cell);
        code(cb -> HttpUtils.registAccount(cell, sent, "first1", context, "t", cb));
        assertEquals("0206", code(cb -> HttpUtils.checkAccount(cell, context, "t", cb)));

        // Passes an empty country code; the reset below still has to succeed with the code this
        // request issues.
        code(cb -> HttpUtils.getVeriCodeNew(-1, "", cell, context, "t", cb));
        String sent2 = accounts.phoneCode(cell);
        assertEquals("uc_0000", code(cb -> HttpUtils.resetPasswordNew(-1, "", cell, sent2, "second2", context, "t", cb)));
        // After the reset the old password is refused with 0202.
        assertEquals("0202", code(cb -> HttpUtils.login(context, "t", cell, "first1", cb)));
        assertEquals("0000", code(cb -> HttpUtils.login(context, "t", cell, "second2", cb)));

        code(cb -> HttpUtils.getVeriCode(cell, context, "t", cb));
        String sent3 = accounts.phoneCode(cell);
        // The same reset through the older calls, with a third code.
        assertEquals("0000", code(cb -> HttpUtils.resetPassword(cell, sent3, "third3", context, "t", cb)));
        assertEquals("0000", code(cb -> HttpUtils.login(context, "t", cell, "third3", cb)));
    }

    /** A phone whose clock is an hour behind signs with the server's time once it knows the difference. */
    @Test
    public void signsWithTheServerTimeDifference() throws Exception {
        // Puts the server clock 3600 seconds away from the phone's, so requests signed with the
        // phone's own time are refused with 0003.
        accounts.clockOffset = 3600;
        try {
            assertEquals("0003", code(cb -> HttpUtils.checkAccount(USER, context, "t", cb)));
            long server = Long.parseLong(reply(cb -> HttpUtils.getServerTimestamp(context, "t", cb)).trim());
            // Stores phone time minus server time, in seconds (about 3600 in size here). The calls
            // that follow must now pass: 0206 because USER exists, and uc_0000 for the code
            // request.
            SharedPreferencesHelper.setTimeDifference(context, System.currentTimeMillis() / 1000 - server);
            assertEquals("0206", code(cb -> HttpUtils.checkAccount(USER, context, "t", cb)));
            assertEquals("uc_0000", code(cb -> HttpUtils.getVeriCodeNew(-1, "", USER, context, "t", cb)));
        } finally {
            // Put back even when an assertion fails, so the offset cannot outlast this test.
            accounts.clockOffset = 0;
        }
    }

    /** A call that cancelTag stops while its reply is still being read gives no callback. */
    @Test
    public void aCallCancelledWhileItsReplyIsReadGivesNoCallback() throws Exception {
        // Port 0 lets the system pick a free port; loopback with a backlog of 1 keeps the server
        // to this single local connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Promises a 100-byte body but sends only its first byte, then holds the
                    // connection open, so the client stays blocked reading the body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
                    Thread.sleep(5000);
                } catch (Exception ignored) {
                }
            }).start();
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
            String[] reply = new String[1];
            OkHttpUtils.getInstance().getAsyn(context, "slow", url, new OkHttpUtils.OkCallBack() {
                public void onBefore(Request r, Object tag) {
                }

                public void onAfter(Object tag) {
                    // onAfter counts as a callback too, so any callback at all after the cancel
                    // shows up in reply.
                    reply[0] = "after";
                }

                public void onResponse(Object response, Object tag) {
                    reply[0] = response.toString();
                }

                public void onError(Call call, Response response, Exception e, Object tag) {
                    reply[0] = "error " + e;
                }
            });
            Thread.sleep(500); // the headers are in, the body is awaited
            // Cancels by the tag given to getAsyn while the body read is still blocked.
            OkHttpUtils.getInstance().cancelTag("slow");
            Thread.sleep(500);
            // Runs anything the cancelled call posted to the main looper, so a null reply
            // afterwards means no callback was posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(reply[0]);
        }
    }
}
