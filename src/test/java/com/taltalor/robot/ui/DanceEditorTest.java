/*
 * Tests MotionEditingActivity, the dance editor. It covers building and reordering moves by taps
 * and touch gestures, the music dialog, sending to the robot, the guards that refuse a send,
 * saving, and the saved-dance list. What reaches the robot is read from the cloud's dances.sent
 * log for UDID. Each entry carries an actionProgram command, with the dance as JSON text in
 * extraValue. Saved dances are read back from the actionname preference, which holds a JSON array
 * of objects with a name.
 */
package com.taltalor.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.model.Motion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.cloud.Robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dance editor, opened from home's group button. */
@RunWith(RobolectricTestRunner.class)
public class DanceEditorTest {

    /** The seeded user's robot, online. */
    private static final String UDID = "KAR0000000001";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    /** Logs in; the home makes the user's robot current once it has their robots. */
    private static HomeActivity home() {
        HomeActivity home = AppRun.login();
        // Tests that send wait for this, since sending goes to the robot stored under udId.
        AppRun.waitFor(() -> UDID.equals(prefs().getString("udId", "")));
        return home;
    }

    /** Taps home's group button. */
    private static MotionEditingActivity editor(HomeActivity home) {
        home.findViewById(R.id.btn_group).performClick();
        MotionEditingActivity editor = AppRun.next(home, MotionEditingActivity.class);
        AppRun.settle();
        return editor;
    }

    private static void tap(MotionEditingActivity editor, int... ids) {
        for (int id : ids) {
            editor.findViewById(id).performClick();
        }
        // Idling after all the clicks lets their posted work run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The English names of the moves in the editor's list, in order. */
    private static List<String> moves(MotionEditingActivity editor) {
        ListView list = editor.findViewById(R.id.lv_motion_add_content);
        List<String> moves = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            moves.add(((Motion) list.getItemAtPosition(i)).getActionEG());
        }
        return moves;
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event whose down time and event time are both now; it is recycled once
        // it has been dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** What the robot has been sent so far. */
    private static List<JsonObject> sent() {
        List<JsonObject> sent = AppRun.cloud().dances.sent.get(UDID);
        // The log is copied at call time, and no entry yet for the robot reads as empty.
        return sent == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(sent);
    }

    /** Taps send and waits for the robot to get the dance: its Actions JSON. */
    private static JsonObject send(MotionEditingActivity editor) {
        // Counting before the tap and waiting for the log to grow picks out this send's entry.
        // extraValue is itself JSON text, so it is parsed a second time.
        int before = sent().size();
        tap(editor, R.id.send_motion_server);
        AppRun.waitFor(() -> sent().size() > before);
        JsonObject data = sent().get(before);
        assertEquals("actionProgram", data.get("command").getAsString());
        return JsonParser.parseString(data.get("extraValue").getAsString()).getAsJsonObject();
    }

    /** The actions of a dance as sent: "forward/1000,...". */
    private static String actions(JsonObject dance) {
        List<String> actions = new ArrayList<>();
        // Each actionSeq entry gives its action and condition.duration, so forward with 1000
        // becomes forward/1000.
        dance.getAsJsonArray("actionSeq").forEach(a -> actions.add(a.getAsJsonObject().get("action").getAsString()
                + "/" + a.getAsJsonObject().getAsJsonObject("condition").get("duration").getAsString()));
        return String.join(",", actions);
    }

    private static String music(JsonObject dance) {
        // The music id as sent: "-1" when none was picked, otherwise the position of the picked
        // song.
        return dance.getAsJsonObject("option").get("backGroudAudioURL").getAsString();
    }

    /** Saves the edit under this name through the save dialog. */
    private static void save(MotionEditingActivity editor, String name) {
        tap(editor, R.id.ib_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hz_content_value)).setText(name);
        dialog.findViewById(R.id.btn_finsh).performClick();
    }

    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        // A missing preference reads as an empty array.
        String json = prefs().getString("actionname", "[]");
        JsonParser.parseString(json).getAsJsonArray().forEach(d -> names.add(d.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    /** Opens "my dances" (the list button, then its my-dance button) and gives the list dialog. */
    private static ListView myDances(MotionEditingActivity editor) {
        tap(editor, R.id.ib_list);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dance).performClick();
        // The my_dance click opens a second dialog, so getLatestDialog is asked again for the
        // list.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_dance);
    }

    private static View row(ListView dances, int position) {
        // A fresh row view is built from the adapter, not taken from a drawn child, so a dialog
        // list needs no layout first.
        return dances.getAdapter().getView(position, null, dances);
    }

    @Test
    public void buildsADance() {
        MotionEditingActivity editor = editor(AppRun.login());
        tap(editor, R.id.rl_forward, R.id.rl_backward, R.id.rl_towards_left, R.id.rl_towards_right,
                R.id.rl_turn_left, R.id.rl_turn_right);
        // The tap order maps the buttons to moves, so rl_towards_left gives turnLeft and
        // rl_turn_left gives rotationLeft.
        assertEquals(Arrays.asList("forward", "backward", "turnLeft", "turnRight", "rotationLeft", "rotationRight"),
                moves(editor));

        // drag the first move down two rows
        ListView list = editor.findViewById(R.id.lv_motion_add_content);
        float x = list.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + 5);
        // The list starts dragging only after the press has been held for a second. Moving past
        // two row tops and releasing puts forward at position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(1).getTop() + 5);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2).getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 5);
        assertEquals(Arrays.asList("backward", "turnLeft", "forward", "turnRight", "rotationLeft", "rotationRight"),
                moves(editor));

        // slide the second one aside
        float y = list.getChildAt(1).getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // A 300 px horizontal swipe in 20 px steps along row 1 removes turnLeft.
        for (int dx = 20; dx <= 300; dx += 20) {
            touch(list, MotionEvent.ACTION_MOVE, 10 + dx, y);
        }
        touch(list, MotionEvent.ACTION_UP, 310, y);
        assertEquals(Arrays.asList("backward", "forward", "turnRight", "rotationLeft", "rotationRight"), moves(editor));

        for (int i = 0; i < 30; i++) {
            tap(editor, R.id.rl_forward);
        }
        // Thirty more forwards would make 35 moves. The editor stops short of that and shows its
        // limit toast.
        assertTrue(moves(editor).size() < 35);
        assertEquals("已超出舞蹈限制", AppRun.toast());
    }

    @Test
    public void picksTheMusic() {
        MotionEditingActivity editor = editor(home());
        tap(editor, R.id.ib_music);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView songs = dialog.findViewById(R.id.lv_dialog_content);
        // The music dialog lists five songs.
        assertEquals(5, songs.getCount());
        // Picking position 2 closes the dialog, shows the title, and is later sent as music "2".
        songs.performItemClick(row(songs, 2), 2, 2);
        assertFalse(dialog.isShowing());
        TextView title = editor.findViewById(R.id.tv_music_title);
        assertEquals("彩虹的约定", title.getText().toString());
        assertTrue(editor.findViewById(R.id.rl_music_title_display).isShown());

        tap(editor, R.id.rl_forward);
        assertEquals("2", music(send(editor)));

        // a saved dance brings its own music back, for the title and for what is sent
        View button = editor.findViewById(R.id.send_motion_server);
        // The send button is clickable again once the send has been handled.
        AppRun.waitFor(button::isClickable);
        save(editor, "A");
        tap(editor, R.id.ib_music);
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_content);
        // Picking position 4 after saving lets the test show that the loaded dance's music
        // replaces it.
        again.performItemClick(row(again, 4), 4, 4);
        tap(editor, R.id.send_motion_server); // stops what the robot runs
        int before = sent().size();
        row(myDances(editor), 0).findViewById(R.id.rl_lv_item).performClick();
        // Picking the saved dance sends it; the editor's private isplayMusicStop flag must also be
        // true before the checks go on.
        AppRun.waitFor(() -> sent().size() > before && ReflectionHelpers.<Boolean>getField(editor, "isplayMusicStop"));
        assertEquals("彩虹的约定", title.getText().toString());
        tap(editor, R.id.send_motion_server);
        // The title and the sent music are the saved dance's song, not the one picked after
        // saving.
        assertEquals("2", music(send(editor)));
    }

    @Test
    public void sendsTheDanceToTheCurrentRobot() {
        HomeActivity home = home();
        // the user looks at another tab and back: the story tab caches the robot's status
        home.findViewById(R.id.btn_user).performClick();
        AppRun.settle();
        home.findViewById(R.id.btn_story).performClick();
        // The story tab caches the status as text in device_status, which must mention the robot's
        // udid.
        AppRun.waitFor(() -> prefs().getString("device_status", "").contains(UDID));
        MotionEditingActivity editor = editor(home);

        tap(editor, R.id.send_motion_server);
        // An empty dance is refused with a toast before anything is sent.
        assertEquals("数据不能为空", AppRun.toast());
        tap(editor, R.id.rl_forward, R.id.rl_turn_left);
        JsonObject dance = send(editor);
        // Each move is sent with duration 1000, and no picked music is sent as "-1".
        assertEquals("forward/1000,rotationLeft/1000", actions(dance));
        assertEquals("-1", music(dance));

        // while the robot runs it, a tap asks to stop it first; the next one sends again
        View button = editor.findViewById(R.id.send_motion_server);
        AppRun.waitFor(button::isClickable);
        int count = sent().size();
        tap(editor, R.id.send_motion_server);
        assertEquals("正在执行动作，请先暂停", AppRun.toast());
        AppRun.settle();
        // The refused tap added nothing to the log.
        assertEquals(count, sent().size());
        send(editor);

        // the robot goes off: the cloud tells the app, which then refuses to send
        Robots.Robot robot = AppRun.cloud().robots.get(UDID);
        AppRun.cloud().robots.setOnline(robot, false);
        try {
            // Setting the robot offline reaches the app, and device_status then holds an online
            // value of 2.
            AppRun.waitFor(() -> prefs().getString("device_status", "").contains("\"online\":2"));
            tap(editor, R.id.send_motion_server);
            assertEquals(editor.getString(R.string.device_off_line), AppRun.toast());
            AppRun.settle();
            // Only the send made just before going offline is in the log; the offline tap sent
            // nothing.
            assertEquals(count + 1, sent().size());
        } finally {
            AppRun.cloud().robots.setOnline(robot, true);
        }
    }

    @Test
    public void sendsNothingWithoutARobot() {
        Robots.Robot robot = AppRun.cloud().robots.get(UDID);
        // Owner 0 takes the robot from account 10001 for this test only, and finally gives it
        // back.
        robot.owner = 0;
        try {
            HomeActivity home = AppRun.login();
            AppRun.settle();
            MotionEditingActivity editor = editor(home);
            tap(editor, R.id.rl_forward, R.id.send_motion_server);
            assertEquals("请先绑定设备", AppRun.toast());
        } finally {
            robot.owner = 10001;
        }
    }

    @Test
    public void aStaleLoginLogsOut() {
        MotionEditingActivity editor = editor(home());
        // commit writes at once, so the next request reads the stale token.
        prefs().edit().putString("tk", "stale").commit();
        tap(editor, R.id.rl_forward, R.id.send_motion_server);
        AppRun.waitFor(() -> "控制失效，需重新登录。".equals(AppRun.toast()));
        assertFalse(editor.isFinishing());
        // The toast comes first; the editor finishes only after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(editor.isFinishing());
        // The "?" defaults make a missing key fail, so these keys must be present but empty.
        assertEquals("", prefs().getString("flushToken", "?"));
        assertEquals("", prefs().getString("udId", "?"));
        LoginActivity login = AppRun.next(editor, LoginActivity.class);
        assertEquals(AppRun.PHONE, ((EditText) login.findViewById(R.id.edit_account)).getText().toString());
    }

    @Test
    public void savesListsReplaysAndDeletesDances() {
        MotionEditingActivity editor = editor(home());
        tap(editor, R.id.ib_save);
        // Saving with no moves is refused with a toast.
        assertEquals("小主人，您还没有添加动作哟！", AppRun.toast());
        tap(editor, R.id.rl_forward);
        save(editor, "A");
        tap(editor, R.id.rl_backward);
        save(editor, "B");
        tap(editor, R.id.rl_towards_left);
        save(editor, "A");
        // The list is newest first, and saving an existing name replaces that entry and moves it
        // to the front. The second A therefore leads and holds forward, backward and turnLeft.
        assertEquals(Arrays.asList("A", "B"), saved());

        // delete A, then pick B (now first): the robot gets B and the editor loads it
        ListView dances = myDances(editor);
        assertEquals(2, dances.getCount());
        View a = row(dances, 0);
        a.findViewById(R.id.item_image).performClick();
        // Tapping item_image and then textname_shi on row 0 removes A from the preference.
        a.findViewById(R.id.textname_shi).performClick();
        assertEquals(Collections.singletonList("B"), saved());
        int before = sent().size();
        row(dances, 0).findViewById(R.id.rl_lv_item).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRun.waitFor(() -> sent().size() > before);
        JsonObject dance = JsonParser.parseString(sent().get(before).get("extraValue").getAsString()).getAsJsonObject();
        assertEquals("forward/1000,backward/1000", actions(dance));
        // Picking B closes the dialog, sends B's moves to the robot and loads them into the
        // editor.
        assertEquals(Arrays.asList("forward", "backward"), moves(editor));

        // a new dance of five moves is kept as "my dance 1" when the list is opened
        tap(editor, R.id.ib_list);
        // add_dance clears the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_dance).performClick();
        assertEquals(0, moves(editor).size());
        tap(editor, R.id.rl_forward, R.id.rl_forward, R.id.rl_backward, R.id.rl_backward, R.id.rl_turn_left);
        assertEquals(2, myDances(editor).getCount());
        // Opening the list keeps the unsaved five-move edit at the front, under the generated name
        // the assert expects.
        assertEquals(Arrays.asList("我的舞蹈1", "B"), saved());
    }

    @Test
    public void keepsAtMostTwentyDances() {
        MotionEditingActivity editor = editor(AppRun.login());
        tap(editor, R.id.rl_forward);
        for (int i = 1; i <= 20; i++) {
            save(editor, "d" + i);
        }
        // Twenty saves fill the list. A 21st save is refused with a toast, and d20 stays newest.
        save(editor, "d21");
        assertEquals("舞蹈程序列表已满！", AppRun.toast());
        List<String> names = saved();
        assertEquals(20, names.size());
        assertEquals("d20", names.get(0));
        // Resaving d5 moves it to the front while the count stays at 20.
        save(editor, "d5");
        names = saved();
        assertEquals(20, names.size());
        assertEquals(Arrays.asList("d5", "d20"), names.subList(0, 2));
    }

    @Test
    public void leavesOnlyWhenConfirmed() {
        MotionEditingActivity editor = editor(AppRun.login());
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its text, Back.
        editor.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        // btn_dialogright keeps the editor open, while btn_dialogleft lets it finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogright).performClick();
        assertFalse(editor.isFinishing());
        back.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogleft).performClick();
        assertTrue(editor.isFinishing());
    }
}
