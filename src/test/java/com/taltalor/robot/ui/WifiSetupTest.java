/*
 * Robolectric tests that drive the Wi-Fi setup by sound, both through the four step activities and
 * through the one-screen ConnectNetworkActivity wizard, from login to the device-add screen. The
 * @Before method phone() runs before each test, which gets a fresh instance of these fields. It
 * registers the four prompt files with the fake media player, records every AudioTrack write into
 * played, and fakes a scan and a connection to "Home". hears() checks which prompt plays, heard()
 * decodes the recorded sound back into text, and listeners() counts threads running
 * ConnectFourFragment code. The last test sends setup frames through UDPMultiClient to a UDPServer
 * tied to the wizard's lifetime.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.udpsockct.UDPMultiClient;
import com.altemex.unikar.karlibrary.udpsockct.UDPServer;
import com.altemex.unikar.karlibrary.xconfig.Information;
import com.example.pcmcodedemo.WordsHandle;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.util.MediaPlayerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi setup by sound, in four screens and in one, and the UDP setup frames. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    /**
     * JUnit builds a new instance for each test method, so these fields, and the bytes collected
     * in played, never carry over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** The prompts miniu05_lwbz_01..04.mp3, as the media player knows them. */
    private final DataSource[] prompts = new DataSource[5];

    /** A phone on the 2.4 GHz network "Home" that sees a 5 GHz, a WEP and an open network too. */
    @Before
    public void phone() throws IOException {
        // the prompts are known to the media player by their place in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Indices 1 to 4 match the prompt file numbers, so prompts[i] is prompt i and slot 0 stays
        // null.
        for (int i = 1; i <= 4; i++) {
            AssetFileDescriptor fd = app.getAssets().openFd("miniu05_lwbz_0" + i + ".mp3"); // left open, as the app does
            // The transform makes the DataSource key "asset@" plus the start offset, so any
            // descriptor the app opens on the same asset gives an equal key; hears() depends on
            // this equality.
            prompts[i] = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The MediaInfo gives each prompt a 500 ms duration and no preparation delay, which is
            // why hears() idles 600 ms to reach completion.
            ShadowMediaPlayer.addMediaInfo(prompts[i], new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Every buffer that any AudioTrack writes during the test is appended here, in write
        // order; heard() decodes the whole stream.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        // Granting the permission up front means no permission request interrupts the screens that
        // read the scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<ScanResult> scan = new ArrayList<>();
        // "Home" appears twice, on 2412 and 2437 MHz, and "Fast" is only on 5180 MHz. The tests
        // expect the list Home, Old, Cafe, so a repeated name shows once and the 5 GHz network is
        // left out.
        scan.add(ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        scan.add(ShadowScanResult.newInstance("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437));
        scan.add(ShadowScanResult.newInstance("Fast", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -40, 5180));
        scan.add(ShadowScanResult.newInstance("Old", "02:00:00:00:00:04", "[WEP][ESS]", -50, 2462));
        scan.add(ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:05", "[ESS]", -70, 2437));
        shadowOf(wifi).setScanResults(scan);
        // The phone is connected to "Home", and step two is expected to preselect that name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Asserts that the shared prompt player plays prompt i, to its end. */
    private void hears(int i) {
        ShadowMediaPlayer player = shadowOf(MediaPlayerUtils.getInstance());
        assertEquals(prompts[i], player.getDataSource());
        // Idling 600 ms of main-looper time passes the 500 ms duration set in phone(), so a prompt
        // that started plays through to PLAYBACK_COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
    }

    /** The text that the robot hears in the sound played so far. */
    private String heard() {
        byte[] pcm = played.toByteArray();
        WordsHandle decoder = new WordsHandle(app);
        // The decoder is fed whole blocks of the size that prepare returns. A trailing partial
        // block is never written, and the loop stops at the first write that returns 2 and reads
        // the result then. If no write returns 2, the method gives null.
        int block = decoder.JNIdecoderPrepare(0, 16000);
        for (int at = 0; at + block <= pcm.length; at += block) {
            if (decoder.JNIdecoderWrite(Arrays.copyOfRange(pcm, at, at + block)) == 2) {
                return decoder.JNIgetDecordResult();
            }
        }
        return null;
    }

    private int volume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the distance of the music stream from its maximum. For example, a maximum of 15
        // and a current volume of 13 give 2, the value the send tests expect.
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** From the app's start: the story tab's add page, its Wi-Fi setup, and the first step's Next. */
    private ConnectNetworkSecondStepActivity stepTwo() {
        HomeActivity home = AppRun.login();
        View[] add = new View[1];
        // The one-element array lets the lambda keep the view it found. waitFor keeps polling
        // until a visible add button exists somewhere under the home screen's decor view.
        AppRun.waitFor(() -> (add[0] = shown(home.getWindow().getDecorView(), R.id.ivDeviceAdd)) != null);
        add[0].performClick();
        AddNewDeviceActivity addNew = AppRun.next(home, AddNewDeviceActivity.class);
        addNew.findViewById(R.id.btn_connect_wifi).performClick();
        ConnectNetworkFirstStepActivity one = AppRun.next(addNew, ConnectNetworkFirstStepActivity.class);
        // Each step's prompt is checked and played to its end before the test moves on, so the
        // next prompt check sees the next file.
        hears(1);
        one.findViewById(R.id.btn_next).performClick();
        ConnectNetworkSecondStepActivity two = AppRun.next(one, ConnectNetworkSecondStepActivity.class);
        hears(2);
        return two;
    }

    /** Step two's Next: the text it hands on. */
    private static Intent next(ConnectNetworkSecondStepActivity two, String password) {
        ((EditText) two.findViewById(R.id.edit_wifi_passwd)).setText(password);
        two.findViewById(R.id.btn_next).performClick();
        // The intent that step two started carries the joined "ssidAndPassword" text that the
        // tests compare.
        return AppRun.started(two);
    }

    /** The networks that a scan list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with no convert view and read as a TextView, so the list
            // reflects the adapter's own data rather than any recycled views.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    /** The first shown view with this id under root. */
    private static View shown(View root, int id) {
        // An invisible view hides its whole subtree, so a visible child under a hidden parent is
        // never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        // The instanceof check is part of the loop condition, so for a leaf view the loop ends at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = shown(((ViewGroup) root).getChildAt(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void fourStepsSendTheNetworkBySoundThenBind() {
        ConnectNetworkSecondStepActivity two = stepTwo();
        // Five scan entries become three rows: the second "Home" and the 5 GHz "Fast" are dropped.
        assertEquals(Arrays.asList("Home", "Old", "Cafe"), names(two.findViewById(R.id.list_ssid)));
        assertEquals("Home", ((TextView) two.findViewById(R.id.text_wifi_ssid)).getText().toString());
        Intent toThree = next(two, "secret123");
        // "Home" is a WPA2 network, so its name and password are joined with "#!#".
        assertEquals("Home#!#secret123", toThree.getStringExtra("ssidAndPassword"));
        ConnectNetworkThirdStepActivity three = AppRun.open(toThree, ConnectNetworkThirdStepActivity.class);
        hears(3);
        three.findViewById(R.id.btn_next).performClick();
        ConnectNetworkFourthStepActivity four = AppRun.next(three, ConnectNetworkFourthStepActivity.class);
        hears(4);

        four.findViewById(R.id.rl_send_waves).performClick();
        // Starting the send leaves the music stream two steps below its maximum.
        assertEquals(2, volume());
        AppRun.waitFor(() -> four.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE);
        // The sound played from step four decodes to the same text that step two handed on.
        assertEquals("Home#!#secret123", heard());
        four.findViewById(R.id.btn_success).performClick();
        AppRun.next(four, AddDeviceActivity.class);
    }

    @Test
    public void stepTwoJoinsNameAndPasswordByTheNetworksSecurity() {
        ConnectNetworkSecondStepActivity two = stepTwo();
        ListView list = two.findViewById(R.id.list_ssid);
        // Row 1 is "Old", the WEP network, whose name and password are joined with "#$#" instead.
        list.performItemClick(null, 1, 1);
        assertEquals("Old#$#wepkey12", next(two, "wepkey12").getStringExtra("ssidAndPassword"));
        list.performItemClick(null, 2, 2);
        // For the open network "Cafe", the empty password leaves only the name.
        assertEquals("Cafe", next(two, "").getStringExtra("ssidAndPassword"));
        // a name that the scan did not see: the connection's type is unknown, so WPA's form
        ((EditText) two.findViewById(R.id.text_wifi_ssid)).setText("Hidden");
        assertEquals("Hidden#!#hidden123", next(two, "hidden123").getStringExtra("ssidAndPassword"));

        ((EditText) two.findViewById(R.id.edit_wifi_passwd)).setText("short");
        // A five-character password keeps Next disabled, while the eight- and nine-character ones
        // in this test pass.
        assertFalse(two.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void wifiOffShowsItsDialog() {
        wifi.setWifiEnabled(false);
        ConnectNetworkSecondStepActivity two = stepTwo();
        // The dialog is checked only after a second of main-looper time has run, so any delayed
        // showing has happened by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        // With Wi-Fi off, the network list gets no adapter at all.
        assertNull(((ListView) two.findViewById(R.id.list_ssid)).getAdapter());
        // The dialog's button opens the system Wi-Fi settings and closes the dialog.
        dialog.getContentView().findViewById(R.id.btn_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, AppRun.started(two).getAction());
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(ConnectNetworkActivity.class).setup(); // the one-screen wizard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-screen wizard shows its own new popup, not the one step two left behind.
        assertTrue(shadowOf(app).getLatestPopupWindow() != dialog);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aFailureGoesBackToStepTwoAndAnExpiredLoginEndsTheWizard() {
        ConnectNetworkSecondStepActivity two = stepTwo();
        Intent toThree = next(two, "secret123");
        ConnectNetworkThirdStepActivity three = AppRun.open(toThree, ConnectNetworkThirdStepActivity.class);
        hears(3);
        three.findViewById(R.id.btn_next).performClick();
        Intent toFour = AppRun.started(three);
        ConnectNetworkFourthStepActivity four = AppRun.open(toFour, ConnectNetworkFourthStepActivity.class);
        hears(4);
        four.findViewById(R.id.rl_send_waves).performClick();
        AppRun.waitFor(() -> four.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE);
        four.findViewById(R.id.btn_fail).performClick();
        assertTrue(four.isFinishing());
        // Results between these separately opened activities are passed by hand. A failure in step
        // four finishes step three as well, and step two stays open for another try.
        shadowOf(three).receiveResult(toFour, shadowOf(four).getResultCode(), shadowOf(four).getResultIntent());
        assertTrue(three.isFinishing());
        shadowOf(two).receiveResult(toThree, shadowOf(three).getResultCode(), shadowOf(three).getResultIntent());
        assertFalse(two.isFinishing());

        // the login has run out: the robot is on the network, but binding waits for a new login
        app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit().putLong("flushToken_timestamp", 1).commit();
        ConnectNetworkFourthStepActivity again = AppRun.open(toFour, ConnectNetworkFourthStepActivity.class);
        hears(4);
        again.findViewById(R.id.rl_send_waves).performClick();
        AppRun.waitFor(() -> again.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btn_success).performClick();
        assertTrue(again.isFinishing());
        // With the expired login, success ends step four with result code 1001 and starts no
        // activity.
        assertEquals(1001, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** How many of step four's UDP listener threads run. */
    private static int listeners() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // startsWith also matches nested and anonymous classes such as
                // ConnectFourFragment$1. The break counts each thread once, however many of its
                // frames match.
                if (e.getClassName().startsWith(ConnectFourFragment.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Whether step four's UDP listener thread runs. */
    private static boolean listening() {
        return listeners() > 0;
    }

    private static View step(ConnectNetworkActivity wizard, int window) {
        // settle runs pending work first, so the lookup finds the step window the last click led
        // to.
        AppRun.settle();
        return wizard.findViewById(window);
    }

    @Test
    public void oneScreenWizardSendsTheNetworkBySoundThenBinds() {
        AppRun.login();
        ActivityController<ConnectNetworkActivity> screen = Robolectric.buildActivity(ConnectNetworkActivity.class).setup();
        ConnectNetworkActivity wizard = screen.get();
        step(wizard, R.id.layout_window1).findViewById(R.id.btn_next).performClick();
        View two = step(wizard, R.id.layout_window2);
        ListView list = two.findViewById(R.id.list_ssid);
        assertEquals(Arrays.asList("Home", "Old", "Cafe"), names(list));
        // Picking "Old" makes the sent text use the WEP form checked below.
        list.performItemClick(null, 1, 1);
        ((EditText) two.findViewById(R.id.edit_wifi_passwd)).setText("wepkey12");
        two.findViewById(R.id.btn_next).performClick();
        step(wizard, R.id.layout_window3).findViewById(R.id.btn_next).performClick();
        View four = step(wizard, R.id.layout_window4);
        // Step four's listener thread must be running before the send starts.
        AppRun.waitFor(WifiSetupTest::listening);
        assertEquals(2, volume());

        four.findViewById(R.id.btn_next).performClick();
        // The wait ends only when a popup containing the success button is shown.
        AppRun.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_succ) != null);
        assertEquals("Old#$#wepkey12", heard());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_succ).performClick();
        AppRun.next(wizard, AddDeviceActivity.class);

        screen.pause().stop().destroy();
        // Destroying the wizard must end every thread running ConnectFourFragment code.
        AppRun.waitFor(() -> !listening());
    }

    @Test
    public void stepTwoShowsTheNetworksOfALaterScan() {
        AppRun.login();
        ConnectNetworkActivity wizard = Robolectric.buildActivity(ConnectNetworkActivity.class).setup().get();
        step(wizard, R.id.layout_window1).findViewById(R.id.btn_next).performClick();
        ListView list = step(wizard, R.id.layout_window2).findViewById(R.id.list_ssid);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Attic", "02:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", -50, 2412))));
        // The broadcast makes the open list reload. Only "Attic" remains, so the earlier networks
        // are replaced, not kept.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppRun.settle();
        assertEquals(Arrays.asList("Attic"), names(list));
    }

    @Test
    public void aRetriedSendLeavesOneListener() {
        AppRun.login();
        ActivityController<ConnectNetworkActivity> screen = Robolectric.buildActivity(ConnectNetworkActivity.class).setup();
        ConnectNetworkActivity wizard = screen.get();
        step(wizard, R.id.layout_window1).findViewById(R.id.btn_next).performClick();
        for (int round = 0; round < 2; round++) {
            View two = step(wizard, R.id.layout_window2);
            ((EditText) two.findViewById(R.id.edit_wifi_passwd)).setText("secret123");
            two.findViewById(R.id.btn_next).performClick();
            step(wizard, R.id.layout_window3).findViewById(R.id.btn_next).performClick();
            step(wizard, R.id.layout_window4);
            // In both rounds exactly one listener must be running, so the listener from the failed
            // first send does not stay alongside the new one.
            AppRun.waitFor(() -> listeners() == 1);
            if (round == 0) {
                wizard.findViewById(R.id.layout_window4).findViewById(R.id.btn_next).performClick();
                AppRun.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                        && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_fail) != null);
                // The fail action of the popup leads back to window 2, where the second round
                // starts.
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_fail).performClick();
            }
        }
        screen.pause().stop().destroy();
        AppRun.waitFor(() -> !listening());
    }

    @Test
    public void aScreenLeftBeforeTheWifiOffPromptShowsNone() {
        wifi.setWifiEnabled(false);
        AppRun.login();
        // The latest popup is taken after login, so a popup shown during login does not count as
        // one from these screens.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        Robolectric.buildActivity(ConnectNetworkActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(ConnectNetworkSecondStepActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both screens are gone before the second passes, and no Wi-Fi-off prompt appears for
        // either.
        assertTrue(shadowOf(app).getLatestPopupWindow() == before);
    }

    @Test
    public void anInterruptedPermissionRequestKeepsTheWizard() {
        AppRun.login();
        ConnectNetworkActivity wizard = Robolectric.buildActivity(ConnectNetworkActivity.class).setup().get();
        // Empty permission and result arrays are how Android reports an interrupted request. The
        // wizard must treat this as neither a grant nor a denial and stay open.
        wizard.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void setupFramesGoToTheSetupAddressAsDatagramLengths() throws Exception {
        AppRun.login();
        ActivityController<ConnectNetworkActivity> screen = Robolectric.buildActivity(ConnectNetworkActivity.class).setup();
        // With the wizard activity as its context, the server stops by itself once that activity
        // is finishing or destroyed, checked at each 500 ms receive timeout.
        UDPServer server = new UDPServer(screen.get());
        Information frame = new Information(wifi, "secret123", "Home", "1234567812345678", "1");
        UDPMultiClient client = new UDPMultiClient();
        for (int length : frame.msg) {
            // Each frame value is sent as the length of a zero-filled datagram, so only the length
            // carries data. The server's 1024-byte buffer would truncate any longer datagram.
            client.send(new byte[length]);
            assertEquals(length, server.receive().getLength());
        }
        screen.pause().stop().destroy();
        // Destroying the activity makes getIsStop close the socket and report stopped.
        assertTrue(server.getIsStop());
        // A stopped server answers receive with its empty packet, whose length is 0.
        assertEquals(0, server.receive().getLength());
    }
}
