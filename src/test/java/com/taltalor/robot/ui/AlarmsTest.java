/*
 * Drives the alarm screens under Robolectric. Each test logs in, reaches the robot's settings
 * through RobotsTest.settings, seeds the cloud's alarms for UDID and opens AlarmClockMgActivity.
 * From there it works the list, the editor and the ring picker by clicks. A screen that a caller
 * starts is opened by hand with AppRun.open from the intent the caller started, and back() hands
 * that screen's result to the caller through receiveResult. Results are checked both on the drawn
 * rows, via AppRun.texts, and on the alarms the cloud kept, via kept().
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.cloud.Alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A robot's alarms, from its settings: list, switch, delete, add, edit, ring. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * The robot whose alarms kept() reads and open() seeds.
     */
    private static final String UDID = "KAR0000000001";
    /**
     * Weekday texts indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday. The list rows
     * show these for an alarm's weekday.
     */
    private static final String[] DAYS = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * The format of Alarm.expireTime in the JVM's local zone. Asserts compare formatted strings,
     * not dates.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void listsAlarmsWithACountdownThatUpdates() throws Exception {
        DeviceInfoActivity settings = settings();
        // Tea rings four seconds from now; Lunch rings in two days at 12:30.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.SECOND, 4);
        Calendar later = at(2, 12, 30);
        AlarmClockMgActivity list = open(settings, alarm("Tea", soon, 1), alarm("Lunch", later, 1));

        // A row's texts in order are the time, a fixed day-part text, the weekday from DAYS, the
        // label, the countdown and the repeat text. Lunch is more than a day away.
        assertEquals(Arrays.asList("12:30", "下午", DAYS[later.get(Calendar.DAY_OF_WEEK) - 1], "Lunch",
                "Rings in more than a day", "只响一次"), AppRun.texts(row(list, 1)));
        // With about four seconds left, the countdown may read 0 or 1 min, so the regex accepts
        // either and does not depend on how seconds are rounded.
        assertTrue(AppRun.texts(row(list, 0)).get(4).matches("Rings in [01] min"));
        assertSwitch(true, row(list, 0));

        // The ring time was taken from the wall clock, so real time must pass it. There is a 100
        // ms margin, and Math.max keeps the sleep from going negative, which Thread.sleep rejects,
        // when setup ran slow.
        Thread.sleep(Math.max(0, soon.getTimeInMillis() - System.currentTimeMillis() + 100));
        // Five seconds of the paused main looper let the list's countdown update run, which turns
        // the one-off alarm off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Off", AppRun.texts(row(list, 0)).get(4));
        assertSwitch(false, row(list, 0));
    }

    @Test
    public void showsTheEmptyViewAndAddsAnAlarmForSunday() {
        AlarmClockMgActivity list = open(settings());
        // With no alarms, the list is replaced by the no-data layout and its own add button.
        assertEquals(Arrays.asList("No alarm yet", "Add alarm"), AppRun.texts(list.findViewById(R.id.ll_alarm_no_data)));
        list.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
        Intent request = AppRun.started(list);
        AlarmClockEditerActivity editor = AppRun.open(request, AlarmClockEditerActivity.class);
        // The editor loads its default ring asynchronously. Waiting for the ring's name keeps
        // later steps from racing that load.
        AppRun.waitFor(() -> "Morning birds".equals(text(editor, R.id.tv_alarm_clock_edite_bell_name)));

        TimePicker time = editor.findViewById(R.id.tp_alarm_clock_edit);
        time.setHour(7);
        time.setMinute(45);
        editor.findViewById(R.id.rl_alarm_clock_edite).performClick();
        // The weekday picker is a popup window, so it is reached through the application's latest
        // popup and not through the activity's views.
        ListView days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_alarm_content_edit);
        // Sunday's position in the picker, which this formula treats as starting at today's
        // weekday. Today is DAY_OF_WEEK-1, so on a Wednesday (4) it gives (7-3)%7 = 4, and on a
        // Sunday it gives (7-0)%7 = 0.
        int sunday = (7 - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) % 7;
        days.getAdapter().getView(sunday, null, days).findViewById(R.id.iv_alarm_edit_pop_item).performClick();
        // The editor's day summary uses a different text from the DAYS entry that the list rows
        // show for Sunday.
        assertEquals("星期日", text(editor, R.id.tv_alarm_clock_edite_time));
        AppRun.type(editor, R.id.et_alarm_clock_edite_maker, "Swim");
        editor.findViewById(R.id.text_right).performClick();
        back(list, request, editor);
        AppRun.waitFor(() -> rows(list) == 1);

        // The expected expireTime is the first Sunday at 7:45 that is strictly after now. If today
        // is Sunday and 7:45 has passed, the loop moves on a week.
        Calendar next = at(0, 7, 45);
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || !next.after(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }
        Alarms.Alarm swim = kept().get(0);
        assertEquals(TIME.format(next.getTime()), swim.expireTime);
        // weekList holds weekday indexes with 0 for Sunday, the same scheme that alarm() uses.
        assertEquals(Collections.singletonList(0), swim.weekList);
        // The default ring is id 1, and isOpen 1 means the alarm is switched on.
        assertEquals(Arrays.asList(1, "Morning birds", "Swim", 1), Arrays.asList(swim.ringAudioId, swim.ringAudioName, swim.label, swim.isOpen));
        assertEquals(Arrays.asList("7:45", "上午", "星期天", "Swim"), AppRun.texts(row(list, 0)).subList(0, 4));
    }

    @Test
    public void switchesOneOffAndDeletesOneInManageMode() {
        Calendar lastYear = at(1, 10, 0);
        // An alarm one year in the past, still stored with isOpen 1.
        lastYear.add(Calendar.YEAR, -1);
        AlarmClockMgActivity list = open(settings(), alarm("Nap", at(2, 14, 0), 1), alarm("Walk", at(3, 9, 0), 1),
                alarm("Old", lastYear, 1));
        // Its time has passed, so the row shows Off whatever isOpen says.
        assertEquals("Off", AppRun.texts(row(list, 2)).get(4));

        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        AppRun.waitFor(() -> "Off".equals(AppRun.texts(row(list, 0)).get(4)));
        // The switch tap reached the cloud: Nap's isOpen is now 0 while Walk keeps 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(kept().get(0).isOpen, kept().get(1).isOpen));

        // img_right turns on manage mode, which gives each row its delete control.
        list.findViewById(R.id.img_right).performClick();
        row(list, 0).findViewById(R.id.ll_delete).performClick();
        AppRun.waitFor(() -> rows(list) == 2);
        // Nap is gone from the cloud, and the remaining alarms keep their order.
        assertEquals(Arrays.asList("Walk", "Old"), Arrays.asList(kept().get(0).label, kept().get(1).label));
        assertEquals("Walk", AppRun.texts(row(list, 0)).get(3));
    }

    @Test
    public void editsAndDeletesFromTheEditor() {
        AlarmClockMgActivity list = open(settings(), alarm("Read", at(2, 20, 15), 1), alarm("Bath", at(3, 19, 0), 1));
        // The id is kept so the edit can be shown to update the same alarm and not create a new
        // one.
        int read = kept().get(0).alarmClockId;
        Intent request = edit(list, 0);
        AlarmClockEditerActivity editor = AppRun.open(request, AlarmClockEditerActivity.class);
        AppRun.type(editor, R.id.et_alarm_clock_edite_maker, "Read more");
        editor.findViewById(R.id.text_right).performClick();
        back(list, request, editor);
        AppRun.waitFor(() -> "Read more".equals(AppRun.texts(row(list, 0)).get(3)));
        assertEquals(read, kept().get(0).alarmClockId);
        // Changing only the label leaves the stored time unchanged. This comparison works because
        // at() zeroes the seconds, so both sides format identically.
        assertEquals(TIME.format(at(2, 20, 15).getTime()), kept().get(0).expireTime);

        request = edit(list, 0);
        AlarmClockEditerActivity again = AppRun.open(request, AlarmClockEditerActivity.class);
        again.findViewById(R.id.btn_alarm_clock_delete).performClick();
        back(list, request, again);
        AppRun.waitFor(() -> rows(list) == 1);
        assertEquals("Bath", kept().get(0).label);
        // the switch of the row left acts on its own alarm
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        AppRun.waitFor(() -> kept().get(0).isOpen == 0);
    }

    @Test
    public void picksARingWithItsPreviewAndShowsTheNoRingScreen() {
        AlarmClockMgActivity list = open(settings(), alarm("Tea", at(2, 16, 0), 1));
        Intent request = edit(list, 0);
        AlarmClockEditerActivity editor = AppRun.open(request, AlarmClockEditerActivity.class);
        editor.findViewById(R.id.rl_alarm_clock_bell).performClick();
        Intent pick = AppRun.started(editor);
        AlarmClockEditerMusicActivity rings = AppRun.open(pick, AlarmClockEditerMusicActivity.class);
        ListView ringList = rings.findViewById(R.id.lv_alarm_music_edit);
        // The ring list is filled from the cloud asynchronously. settle then lets its rows be laid
        // out before their texts are read.
        AppRun.waitFor(() -> ringList.getAdapter() != null);
        AppRun.settle();
        assertEquals(Arrays.asList("Morning birds", "Little bell", "Drum roll"), AppRun.texts(ringList));

        Alarms.Ring bell = AppRun.cloud().alarms.rings.get(1);
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; here that is a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.audioUrl), new ShadowMediaPlayer.MediaInfo(500, 0));
        ringList.getChildAt(1).findViewById(R.id.iv_alarm_edit_music_item).performClick();
        // The preview player is read from the activity's private mediaPlayer field.
        MediaPlayer player = ReflectionHelpers.getField(rings, "mediaPlayer");
        AppRun.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(bell.audioUrl), shadowOf(player).getDataSource());
        rings.findViewById(R.id.text_right).performClick();
        back(editor, pick, rings);
        assertEquals("Little bell", text(editor, R.id.tv_alarm_clock_edite_bell_name));
        editor.findViewById(R.id.text_right).performClick();
        back(list, request, editor);
        // Little bell, at index 1 of the cloud's rings, is stored as ringAudioId 2.
        AppRun.waitFor(() -> kept().get(0).ringAudioId == 2);
        assertEquals("Little bell", kept().get(0).ringAudioName);

        // the "add alarm" row under the list; no rings lead to the no-ring screen
        List<Alarms.Ring> all = new ArrayList<>(AppRun.cloud().alarms.rings);
        AppRun.cloud().alarms.rings.clear();
        try {
            AppRun.waitFor(() -> rows(list) == 1);
            ListView rowsView = list.findViewById(R.id.lv_alarm_content);
            // Row 1 is the footer under the single alarm, and its only text is the add label.
            assertEquals(Collections.singletonList("Add alarm"), AppRun.texts(row(list, 1)));
            // A click on the footer position starts the editor for a new alarm and passes along
            // the robot's udid.
            rowsView.performItemClick(row(list, 1), 1, 1);
            Intent add = AppRun.started(list);
            assertEquals(UDID, add.getStringExtra("udid"));
            AlarmClockEditerActivity create = AppRun.open(add, AlarmClockEditerActivity.class);
            create.findViewById(R.id.rl_alarm_clock_bell).performClick();
            // With no rings, the picker forwards to the no-ring screen and finishes itself.
            AlarmClockEditerMusicActivity none = AppRun.next(create, AlarmClockEditerMusicActivity.class);
            AlarmClockEditerMusicNoDataActivity noRing = AppRun.next(none, AlarmClockEditerMusicNoDataActivity.class);
            assertTrue(none.isFinishing());
            noRing.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
            assertEquals(UDID, AppRun.started(noRing).getStringExtra("udid"));

            // a new alarm is dropped by its delete button, with nothing sent
            create.findViewById(R.id.btn_alarm_clock_delete).performClick();
            assertTrue(create.isFinishing());
            AppRun.settle();
            // Only Tea is still kept.
            assertEquals(1, kept().size());
        } finally {
            AppRun.cloud().alarms.rings.addAll(all);
        }
    }

    /** An alarm on the day of when, at its time, for that weekday, that rings once. */
    private static Alarms.Alarm alarm(String label, Calendar when, int open) {
        Alarms.Alarm a = new Alarms.Alarm();
        a.label = label;
        a.expireTime = TIME.format(when.getTime());
        // A mutable list holding one weekday index, with 0 for Sunday.
        a.weekList = new ArrayList<>(Collections.singletonList(when.get(Calendar.DAY_OF_WEEK) - 1));
        a.ringAudioId = 1;
        a.repeatTimes = 1;
        a.isOpen = open;
        return a;
    }

    /** Days from today, at this hour and minute. */
    private static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so two calls with the same arguments on the same
        // day give the same formatted string.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The robot's alarms in the stand-in cloud. */
    private static List<Alarms.Alarm> kept() {
        return AppRun.cloud().alarms.of(UDID);
    }

    /** From the app's start to the robot's settings: login, the story tab's robot page, its settings. */
    private static DeviceInfoActivity settings() {
        return RobotsTest.settings(AppRun.login(), "Kar One");
    }

    /** Gives the robot these alarms, then opens its "alarm clock" and waits for the list. */
    private static AlarmClockMgActivity open(DeviceInfoActivity settings, Alarms.Alarm... alarms) {
        // Removes alarms left by earlier tests before seeding.
        kept().clear();
        for (Alarms.Alarm a : alarms) {
            AppRun.cloud().alarms.add(UDID, a);
        }
        settings.findViewById(R.id.rl_alarm_clock_mg).performClick();
        AlarmClockMgActivity list = AppRun.next(settings, AlarmClockMgActivity.class);
        // With no alarms, the no-data layout being shown means loading is done; otherwise the row
        // count must reach the number seeded.
        AppRun.waitFor(() -> alarms.length == 0 ? list.findViewById(R.id.ll_alarm_no_data).isShown() : rows(list) == alarms.length);
        return list;
    }

    /** The alarm rows of the list (the "add alarm" row under them is not one). */
    private static int rows(AlarmClockMgActivity list) {
        ListView rows = list.findViewById(R.id.lv_alarm_content);
        // Once footers exist, ListView wraps its adapter and the count includes them, so the
        // footers are subtracted.
        return rows.getAdapter().getCount() - rows.getFooterViewsCount();
    }

    /** The list's row at this position, as drawn. */
    private static View row(AlarmClockMgActivity list, int position) {
        ListView rows = list.findViewById(R.id.lv_alarm_content);
        // Idling 20 ms lets pending layout and adapter updates run, so the children reflect the
        // current data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // getChildAt takes an index among the views on screen, so the first visible position is
        // subtracted. A row that is off screen gives null.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** Manage mode, then a tap on the row: the editor's intent. */
    private static Intent edit(AlarmClockMgActivity list, int position) {
        list.findViewById(R.id.img_right).performClick();
        ((ListView) list.findViewById(R.id.lv_alarm_content)).performItemClick(row(list, position), position, position);
        return AppRun.started(list);
    }

    /** Waits for the screen to close and hands its result to the one that started it with this intent. */
    private static void back(Activity caller, Intent request, Activity done) {
        AppRun.waitFor(done::isFinishing);
        // Waiting for isFinishing first ensures the screen has set its result. receiveResult then
        // passes that code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertSwitch(boolean on, View row) {
        ImageView sw = row.findViewById(R.id.iv_alarm_switch);
        // The switch image is identified by the drawable resource it was created from.
        assertEquals(on ? R.drawable.btn_lock_on : R.drawable.btn_lock_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
    }
}
