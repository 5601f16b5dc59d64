/*
 * Drives the app's robot screens under Robolectric against the cloud reached by AppRun.cloud(),
 * whose robot records the tests change directly. Each test logs in through AppRun and moves
 * through the home carousel and the screens it opens. It then waits on the main looper until the
 * cloud or the shared preferences show the action, and asserts. A finally block puts back every
 * robot field the test changed. The helpers at the bottom chain together: carousel waits for the
 * story tab's robot fragment, page and find locate a carousel page by its shown name, settings and
 * bindScreen open screens from it, and later moves the looper clock while waiting.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.view.PopupWindowFromBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.Groups;
import standin.cloud.Robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The robot carousel, binding by code, robot settings, child profile, push status. */
@RunWith(RobolectricTestRunner.class)
public class RobotsTest {

    /**
     * ONE is the robot that is current right after login (the udId preference); TWO appears in the
     * carousel only when a test gives it the logged-in owner.
     */
    private static final String ONE = "KAR0000000001";
    private static final String TWO = "KAR0000000002";

    /**
     * The app's preferences file, opened by name so assertions read the same keys the app writes:
     * udId, device_appkey, user_udid, device_status, userinfo, phone_id, tk and select_program.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    /**
     * The cloud's record for this udid; tests set its fields to shape what the app gets back and
     * read them to check what the app sent.
     */
    private static Robots.Robot robot(String udid) {
        return AppRun.cloud().robots.get(udid);
    }

    @Test
    public void carouselShowsTheRobotsAndSetsTheCurrentOne() {
        // Owner 10001 is the logged-in account, as the bind test asserts, so TWO gets a second
        // page in the carousel.
        robot(TWO).owner = 10001;
        try {
            HomeActivity home = AppRun.login();
            carousel(home);
            // revisit makes the story tab ask for status again, and that answer is what gives the
            // first page the icon_battery8 drawable.
            MyDeviceFragment robots = carousel(revisit(home));
            later(() -> find(robots, "Kar One") != null && drawn(find(robots, "Kar One").findViewById(R.id.iv_battery)) == R.drawable.icon_battery8);
            assertEquals(ONE, prefs().getString("udId", ""));
            // rl_set on a page makes that robot current, so udId and device_appkey are both
            // rewritten for TWO.
            page(robots, "Kar Two").findViewById(R.id.rl_set).performClick();
            assertEquals(TWO, prefs().getString("udId", ""));
            assertEquals("robot-app-key-2", prefs().getString("device_appkey", ""));
        } finally {
            robot(TWO).owner = 0;
        }
    }

    @Test
    public void bindsARobotByItsCode() {
        try {
            // The bind screen is reached from the carousel's add page, through
            // AddNewDeviceActivity.
            AddDeviceActivity bind = bindScreen(AppRun.login());
            // Code 820003 belongs to the unowned KAR0000000003, and a successful bind starts that
            // robot's settings screen with its udid as an extra.
            AppRun.type(bind, R.id.edit_code, "820003");
            bind.findViewById(R.id.btn_bind).performClick();
            // The bind answer arrives asynchronously, so the looper clock is moved until an
            // activity start is queued.
            later(() -> shadowOf(bind).peekNextStartedActivity() != null);
            DeviceInfoActivity info = AppRun.next(bind, DeviceInfoActivity.class);
            assertEquals("KAR0000000003", info.getIntent().getStringExtra("udid"));
            assertEquals(10001, robot("KAR0000000003").owner);
            // user_udid holds the account's robots as JSON, and the new entry must carry the
            // robot's app key next to its udid.
            assertTrue(prefs().getString("user_udid", "").contains("\"udid\":\"KAR0000000003\",\"dAppkey\":\"robot-app-key-3\""));
            // Binding also puts the robot into a cloud group owned by the user, and that group's
            // chat conversation must end with a message whose type attribute is cmd_cg; get()
            // throws if no group holds the robot.
            Groups.Group group = AppRun.cloud().groups.byId.values().stream().filter(g -> g.robots.contains("KAR0000000003")).findFirst().get();
            assertEquals(10001, group.owner);
            assertEquals("cmd_cg", EMClient.getInstance().chatManager().getConversation(group.groupId).getLastMessage().getStringAttribute("type", ""));
        } finally {
            robot("KAR0000000003").owner = 0;
        }
    }

    @Test
    public void bindShowsWhyACodeIsRefused() {
        // Owner 10002 is another account, so TWO's code draws the "bound to another user" refusal
        // rather than the wrong-code one.
        robot(TWO).owner = 10002;
        try {
            AddDeviceActivity bind = bindScreen(AppRun.login());
            // 829999 matches no robot; refusals are read from the latest popup's texts, not from a
            // toast.
            AppRun.type(bind, R.id.edit_code, "829999");
            bind.findViewById(R.id.btn_bind).performClick();
            AppRun.waitFor(() -> popupTexts().contains("wrong bind code"));
            AppRun.type(bind, R.id.edit_code, "820002");
            bind.findViewById(R.id.btn_bind).performClick();
            AppRun.waitFor(() -> popupTexts().contains("bound to another user"));
            // A refused bind leaves the robot's owner and the stored robot list as they were.
            assertEquals(10002, robot(TWO).owner);
            assertFalse(prefs().getString("user_udid", "").contains(TWO));
        } finally {
            robot(TWO).owner = 0;
        }
    }

    @Test
    public void robotSettingsRenameSleepVoiceAndEntries() {
        try {
            DeviceInfoActivity info = settings(AppRun.login(), "Kar One");
            // The body text comes from the robot's status answer, so it is waited for before the
            // storage text is checked.
            AppRun.waitFor(() -> AppRun.texts(info.findViewById(R.id.rl_body)).contains("设备电量\n剩余80%"));
            assertTrue(AppRun.texts(info.findViewById(R.id.rl_body)).contains("存储卡（7.4G）3.2G可用"));

            info.findViewById(R.id.rl_device_sleep).performClick();
            ListView times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_time);
            // Row 3 of the sleep-time popup list is built through the adapter and clicked, and the
            // robot record's idle time must become 30.
            times.getAdapter().getView(3, null, times).findViewById(R.id.rl_info).performClick();
            AppRun.waitFor(() -> robot(ONE).sleepIdleTime == 30);

            info.findViewById(R.id.rl_change_tts_model_mg).performClick();
            TtsChangeActivity voices = AppRun.next(info, TtsChangeActivity.class);
            ListView list = voices.findViewById(R.id.lvTtsModelList);
            // Three voices are listed; picking row 2 and saving with text_right stores voice 3 on
            // the record.
            assertEquals(3, list.getAdapter().getCount());
            list.getAdapter().getView(2, null, list).performClick();
            voices.findViewById(R.id.text_right).performClick();
            later(voices::isFinishing);
            assertEquals(3, robot(ONE).voice);

            // btn_complete sends the new name, and the screen finishes only after that, so the
            // name is checked after isFinishing.
            AppRun.type(info, R.id.edit_device_nick_name, "Kar Uno");
            info.findViewById(R.id.btn_complete).performClick();
            later(info::isFinishing);
            assertEquals("Kar Uno", robot(ONE).name);

            // The last three rows only start other screens; AppRun.started returns the intent each
            // click started.
            info.findViewById(R.id.rl_alarm_clock_mg).performClick();
            assertEquals(AlarmClockMgActivity.class.getName(), AppRun.started(info).getComponent().getClassName());
            info.findViewById(R.id.rl_modify_wifi).performClick();
            assertEquals(ConnectNetworkFirstStepActivity.class.getName(), AppRun.started(info).getComponent().getClassName());
            info.findViewById(R.id.rlSolution).performClick();
            assertEquals(HelpActivity.class.getName(), AppRun.started(info).getComponent().getClassName());
        } finally {
            // Resets the three fields this test changed on ONE.
            robot(ONE).name = "Kar One";
            robot(ONE).sleepIdleTime = -1;
            robot(ONE).voice = 0;
        }
    }

    @Test
    public void unbindingTheCurrentRobotClearsIt() {
        robot(TWO).owner = 10001;
        try {
            HomeActivity home = AppRun.login();
            MyDeviceFragment robots = carousel(home);
            // TWO is made current first, so unbinding it has to clear the current-robot keys.
            page(robots, "Kar Two").findViewById(R.id.rl_set).performClick();
            DeviceInfoActivity info = settings(home, "Kar Two");
            info.findViewById(R.id.rl_ubind).performClick();
            // Confirms the unbind through btn_set in the popup that rl_ubind opened.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_set).performClick();
            later(info::isFinishing);
            assertEquals(0, robot(TWO).owner);
            // The default "x" makes a missing key fail: both keys must still exist and hold empty
            // strings.
            assertEquals("", prefs().getString("udId", "x"));
            assertEquals("", prefs().getString("device_appkey", "x"));
        } finally {
            robot(TWO).owner = 0;
        }
    }

    @Test
    public void uploadsACoverFromTheGallery() throws IOException {
        try {
            // revisit first, because the cover upload files the picture under the loaded user
            // profile.
            DeviceInfoActivity info = settings(revisit(AppRun.login()), "Kar One");
            pickCover(info, R.id.rl_modify_cover);
            AppRun.waitFor(() -> "设备封面成功".equals(AppRun.toast()));
            // Both the cover path and the avatars map key are built from the segment 2 followed by
            // the udid.
            assertTrue(robot(ONE).cover.contains("/files/avatar/2/" + ONE));
            assertTrue(AppRun.cloud().robots.avatars.get("2/" + ONE).length > 0);
        } finally {
            robot(ONE).cover = "";
        }
    }

    @Test
    public void childProfileIsShownAndSaved() {
        try {
            DeviceInfoActivity info = settings(AppRun.login(), "Kar One");
            info.findViewById(R.id.rl_bb).performClick();
            DeviceBBInfoActivity child = AppRun.next(info, DeviceBBInfoActivity.class);
            AppRun.waitFor(() -> AppRun.texts(child.findViewById(R.id.rl_body)).contains("Lily"));
            assertTrue(AppRun.texts(child.findViewById(R.id.rl_body)).contains("小公主"));

            AppRun.type(child, R.id.edit_bb_nick_name, "Mia");
            child.findViewById(R.id.rl_sex).performClick();
            // tvMan in the gender popup must store the value 男.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvMan).performClick();
            child.findViewById(R.id.rl_bb_birthday).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // updateDate takes a 0-based month, and the saved birthday carries it plus one: month
            // 0 is stored as 1.
            date.updateDate(2019, 0, 2);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dialog's callback fill the birthday field before text_right saves the form.
            AppRun.settle();
            child.findViewById(R.id.text_right).performClick();
            later(child::isFinishing);
            assertEquals("Mia", robot(ONE).bbName);
            assertEquals("男", robot(ONE).gender);
            assertEquals("2019-1-2", robot(ONE).birthday);
        } finally {
            robot(ONE).bbName = "Lily";
            robot(ONE).gender = "女";
            robot(ONE).birthday = "2018-5-3";
        }
    }

    @Test
    public void childCoverRefusedByTheCloudReadsAsAFailure() throws IOException {
        robot(TWO).owner = 10001;
        try {
            DeviceInfoActivity info = settings(revisit(AppRun.login()), "Kar Two");
            info.findViewById(R.id.rl_bb).performClick();
            DeviceBBInfoActivity child = AppRun.next(info, DeviceBBInfoActivity.class);
            // Ownership moves to another account after the screen is open, so the cloud refuses
            // the upload itself.
            robot(TWO).owner = 10002;
            pickCover(child, R.id.rl_modify_cover);
            AppRun.waitFor(() -> "设备封面失败".equals(AppRun.toast()));
            // The refused upload leaves no avatar stored under TWO's key.
            assertFalse(AppRun.cloud().robots.avatars.containsKey("2/" + TWO));
        } finally {
            robot(TWO).owner = 0;
        }
    }

    @Test
    public void myDevicesLoadsTheRobotsAndSavesAnEdit() {
        robot(TWO).owner = 10001;
        try {
            AppRun.login();
            // MyDeviceActivity is opened directly with an intent, not from the carousel.
            MyDeviceActivity my = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity.class), MyDeviceActivity.class);
            // A size of 2 means ONE and TWO, the two robots owned by 10001.
            AppRun.waitFor(() -> my.devInfoList != null && my.devInfoList.size() == 2);
            assertTrue(prefs().getString("user_udid", "").startsWith("[{\"udid\":"));

            // The result with codes 1000 and 1002 and a bind_udid of TWO selects TWO as the robot
            // the edit form saves to.
            my.onActivityResult(1000, 1002, new Intent().putExtra("bind_udid", TWO));
            my.edit_device_nick_name.setText("Kar Deux");
            my.edit_bb_nick_name.setText("Tom");
            my.edit_bb_birthday.setText("2017-2-3");
            // rl_boy is saved as gender 男.
            my.rl_boy.performClick();
            my.btn_complete.performClick();
            AppRun.waitFor(() -> "Kar Deux".equals(robot(TWO).name));
            assertEquals("Tom", robot(TWO).bbName);
            assertEquals("男", robot(TWO).gender);
        } finally {
            robot(TWO).owner = 0;
            robot(TWO).name = "Kar Two";
            robot(TWO).bbName = null;
            robot(TWO).gender = null;
            robot(TWO).birthday = null;
        }
    }

    @Test
    public void bindManagementScreensShowTheirTitlesAndGoBack() {
        AppRun.login();
        // Both screens use the same title and back-button ids, so one loop checks each screen
        // against its own title string.
        for (Class<? extends Activity> type : Arrays.asList(BindManagerChangeActivity.class, BindUserManageActivity.class)) {
            Activity screen = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), type), type);
            String title = ((TextView) screen.findViewById(R.id.text_title)).getText().toString();
            assertEquals(screen.getString(type == BindManagerChangeActivity.class ? R.string.bind_manager_change_title : R.string.bind_user_manage_title), title);
            screen.findViewById(R.id.btn_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void pushedStatusReachesThePrefsAndTheCarousel() {
        try {
            HomeActivity home = AppRun.login();
            MyDeviceFragment robots = carousel(home);
            // phone_id is the client id the app's push connection uses with the broker.
            String phone = prefs().getString("phone_id", "");
            // The app must publish from that client both a payload with ka 10001 and one with MT
            // ULInfo; the first is waited on, and the second is then checked.
            AppRun.waitFor(() -> AppRun.cloud().broker.inbox.stream().anyMatch(p -> p.clientId.equals(phone) && p.payload.contains("\"ka\":10001")));
            assertTrue(AppRun.cloud().broker.inbox.stream().anyMatch(p -> p.clientId.equals(phone) && p.payload.contains("\"MT\":\"ULInfo\"")));
            revisit(home);
            // device_status holds the pushed robot status as JSON; here online 2 means offline and
            // 1 means online.
            AppRun.waitFor(() -> prefs().getString("device_status", "").contains(ONE));

            AppRun.cloud().robots.setOnline(robot(ONE), false);
            AppRun.waitFor(() -> prefs().getString("device_status", "").contains("\"online\":2"));
            // An offline robot's page shows view_offline.
            later(() -> find(robots, "Kar One") != null && find(robots, "Kar One").findViewById(R.id.view_offline).getVisibility() == View.VISIBLE);

            AppRun.cloud().robots.setOnline(robot(ONE), true);
            AppRun.waitFor(() -> prefs().getString("device_status", "").contains("\"online\":1"));
            // playing 1 has to reach both the preferences and the story fragment's status icon,
            // shown as the home_music_playing drawable.
            AppRun.cloud().robots.setPlaying(robot(ONE), 1);
            AppRun.waitFor(() -> prefs().getString("device_status", "").contains("\"playing\":1"));
            later(() -> drawn(story(home).getView().findViewById(R.id.iv_status)) == R.drawable.home_music_playing);
        } finally {
            robot(ONE).online = true;
            robot(ONE).playing = 0;
        }
    }

    @Test
    public void aRefusedPushTokenIsRetriedThenLogsOut() {
        // Logs in by hand instead of through AppRun.login, so the token can be spoiled between the
        // login and the start of the home screen.
        LoginActivity login = AppRun.launch();
        AppRun.type(login, R.id.edit_account, AppRun.PHONE);
        AppRun.type(login, R.id.edit_password, AppRun.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Intent toHome = AppRun.started(login);
        // commit writes synchronously, so the home screen started next already reads the expired
        // token.
        prefs().edit().putString("tk", "expired").commit();
        HomeActivity home = AppRun.open(toHome, HomeActivity.class);
        AppRun.waitFor(() -> "token失效，请重新登录".equals(AppRun.toast()));
        // The home screen may start other activities first, so started intents are drained until
        // one carries the logout flag; that intent must target HomeActivity itself.
        Intent logout = shadowOf(home).getNextStartedActivity();
        while (!logout.getBooleanExtra("logout", false)) {
            logout = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), logout.getComponent().getClassName());
    }

    @Test
    public void carouselAsksForEveryRobotInBatchesOfAHundred() {
        Robots cloud = AppRun.cloud().robots;
        // Adds 200 robots owned by the user, with udids KARB000000000 to KARB000000199 because the
        // format pads the number to nine digits.
        for (int i = 0; i < 200; i++) {
            Robots.Robot r = new Robots.Robot();
            r.udid = String.format("KARB%09d", i);
            r.appKey = "batch";
            r.owner = 10001;
            cloud.byUdid.put(r.udid, r);
        }
        try {
            MyDeviceFragment robots = carousel(AppRun.login());
            // 201 counts the 200 added robots plus ONE, so it is only reached once every requested
            // batch has been answered.
            AppRun.waitFor(() -> robots.devInfoList.size() == 201);
        } finally {
            // Removes every added robot even when the wait fails, since all their udids start with
            // KARB.
            cloud.byUdid.keySet().removeIf(udid -> udid.startsWith("KARB"));
        }
    }

    /**
     * Opens the user tab (it loads the profile that the cover screens file pictures under) and comes back to the
     * story tab (it asks for the robots' status again).
     */
    static HomeActivity revisit(HomeActivity home) {
        // The user tab fills userinfo in the preferences, and waiting on it makes sure the profile
        // is loaded before the story tab returns.
        home.findViewById(R.id.btn_user).performClick();
        AppRun.waitFor(() -> !prefs().getString("userinfo", "").isEmpty());
        home.findViewById(R.id.btn_story).performClick();
        AppRun.settle();
        return home;
    }

    /** Picks a picture from the gallery for the screen's cover and crops it, as the pick and crop screens answer. */
    static void pickCover(Activity screen, int coverRow) throws IOException {
        // The storage permission is granted before the cover row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(coverRow).performClick();
        PopupWindowFromBottom menu = (PopupWindowFromBottom) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // textView2 is the menu entry that leads to a gallery pick, which the next line checks by
        // the intent's action.
        menu.textView2.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        write(picture);
        // Answers the pick with a real PNG file, so the app has a picture to pass on to the crop.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop target is the file named by the crop intent's EXTRA_OUTPUT, and it is written
        // before the crop is answered so the app finds a picture there.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Writes a blank 345 by 375 ARGB_8888 PNG at quality 100, creating the parent folders first.
     */
    private static void write(File png) throws IOException {
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(345, 375, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the latest popup (the app's progress and result popups). */
    static List<String> popupTexts() {
        // Before any popup has been shown this is null, and it is read as no texts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? Collections.<String>emptyList() : AppRun.texts(popup.getContentView());
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the app's result popups wait 2 s). */
    static void later(BooleanSupplier condition) {
        // Each poll idles the main looper for 100 ms of fake time and then tests the condition, so
        // delayed posts such as the 2 s result popups do run; AppRun.waitFor decides how long to
        // keep polling.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Opens the bind-by-code screen from the carousel's add page. */
    static AddDeviceActivity bindScreen(HomeActivity home) {
        // The add page is the carousel page whose name text is 添加新设备.
        page(carousel(home), "添加新设备").findViewById(R.id.ivDeviceAdd).performClick();
        AddNewDeviceActivity add = AppRun.next(home, AddNewDeviceActivity.class);
        add.findViewById(R.id.btn_bind).performClick();
        return AppRun.next(add, AddDeviceActivity.class);
    }

    /** Opens the settings of the robot of this name from the carousel's set button. */
    static DeviceInfoActivity settings(HomeActivity home, String name) {
        // iv_set opens a robot's settings, while rl_set on the same page makes that robot current.
        page(carousel(home), name).findViewById(R.id.iv_set).performClick();
        return AppRun.next(home, DeviceInfoActivity.class);
    }

    static StoryHomeFragment story(HomeActivity home) {
        // Searches the framework fragment manager and returns null while no story fragment is
        // attached.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof StoryHomeFragment) {
                return (StoryHomeFragment) f;
            }
        }
        return null;
    }

    /** The story tab's robot page, once its robots have loaded. */
    static MyDeviceFragment carousel(HomeActivity home) {
        MyDeviceFragment robots = story(home).myDeviceFragment;
        // Waits for the fragment's view and a non-empty robot list, then settles so the pager has
        // laid out its pages.
        AppRun.waitFor(() -> robots.getView() != null && robots.devInfoList != null && !robots.devInfoList.isEmpty());
        AppRun.settle();
        return robots;
    }

    /** The carousel page that shows this name, once it is there (a data change rebuilds the pages on a layout pass). */
    static View page(MyDeviceFragment robots, String name) {
        // The clock has to move, because after a data change the pages are rebuilt on a layout
        // pass.
        later(() -> find(robots, name) != null);
        return find(robots, name);
    }

    /** The drawable resource an image view shows, 0 for none. */
    static int drawn(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Returns 0 when the view has no drawable; otherwise returns the resource id Robolectric
        // records for a drawable made from a resource.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static View find(MyDeviceFragment robots, String name) {
        // Only pages the pager has created as children are searched, so a page it has not built
        // yet gives null.
        ViewPager pager = robots.getView().findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.tvDeviceName)).getText().toString())) {
                return page;
            }
        }
        return null;
    }
}
