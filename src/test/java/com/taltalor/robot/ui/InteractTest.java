/*
 * Robolectric tests of the interact tab on the home screen and of the usage-report page it opens,
 * run against the data held by AppRun.cloud(). Each test logs in, opens the tab through
 * interactTab, waits for lists to fill, then uses drag for pull gestures and checks rows, popups,
 * toasts and started intents. Tests change the shared cloud data before starting, such as report
 * read flags and the moments list. One test restores the moments list in a finally block so the
 * tests after it still see the full feed.
 */
package com.taltalor.robot.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.model.UdidMoment;
import com.taltalor.robot.model.UseAnalysisModel;
import com.taltalor.robot.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.cloud.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interaction feed and the usage reports of the bound robot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractTest {

    /**
     * Udid of the robot whose reports the tests reset and check; PlayingTest uses the same value
     * for its robot.
     */
    private static final String ONE = "KAR0000000001";

    @Test
    public void feedShowsTheNewestMomentsAndOlderOnesOnPullDown() {
        // The first report is made unread before login, so the badge checked further down has an
        // unread report to reflect.
        AppRun.cloud().users.reports.get(ONE).get(0).read = false;
        HomeActivity home = AppRun.login();
        View tab = interactTab(home).getView();
        ListView list = tab.findViewById(R.id.listView);
        // The first page holds ten moments: row 0 is the newest request and row 9 the oldest one
        // on that page.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        assertEquals("Sing a song", moment(list, 0).getReq());
        assertEquals("Good night", moment(list, 9).getReq());
        // a day's first row shows the day
        View row = list.getAdapter().getView(4, null, list);
        // Row 4 is built fresh through the adapter rather than taken from the screen, so its
        // tv_day comes only from the adapter's own rule.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_day).getVisibility());
        assertEquals(Utils.longToDateStr(moment(list, 4).getTime()), ((TextView) row.findViewById(R.id.tv_day)).getText().toString());
        ImageView badge = tab.findViewById(R.id.img_right);
        // The badge is compared by the drawable resource it was created from, which is how the
        // unread state shows.
        AppRun.waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.use_analysis2);

        // The list is put at its top before the downward drag, so the gesture is a pull at the
        // head of the list.
        list.setSelection(0);
        AppRun.settle();
        drag(tab.findViewById(R.id.custom_view), 300);
        // Two more moments arrive ahead of the ten: row 0 changes while the former row 9 is now
        // row 11.
        AppRun.waitFor(() -> list.getCount() == 12);
        assertEquals("What is the moon made of?", moment(list, 0).getReq());
        assertEquals("Good night", moment(list, 11).getReq());

        // a cut-off answer opens in full on a tap, a short one does not
        TextView story = answer(list, 4);
        // After the pull, row 4 holds a long story answer; its start is checked so the popup below
        // is compared against that item.
        assertTrue(story.getText().toString().startsWith("Once upon a time"));
        story.performClick();
        PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must show the moment's whole resp, not the cut-off text shown in the row.
        assertEquals(moment(list, 4).getResp(), ((TextView) full.getContentView().findViewById(R.id.tv_anwser)).getText().toString());
        full.dismiss();
        // Row 5's answer is short, so tapping it opens no popup and the latest popup stays the one
        // dismissed above.
        answer(list, 5).performClick();
        assertSame(full, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        tab.findViewById(R.id.btn_add).performClick();
        assertEquals(AddNewDeviceActivity.class.getName(), AppRun.started(home).getComponent().getClassName());
    }

    @Test
    public void aFeedThatCameEmptyShowsTheMomentsOfItsNextLoad() {
        // The server's moments list is emptied through reflection, with a copy kept, so the first
        // feed load comes back with nothing.
        List<Object> moments = ReflectionHelpers.getField(AppRun.cloud().users, "moments");
        List<Object> all = new ArrayList<>(moments);
        moments.clear();
        try {
            // Logging in by hand here lets the test keep a controller for the home screen, so it
            // can pause and resume it below.
            LoginActivity login = AppRun.launch();
            AppRun.type(login, R.id.edit_account, AppRun.PHONE);
            AppRun.type(login, R.id.edit_password, AppRun.PASSWORD);
            login.findViewById(R.id.btn_login).performClick();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppRun.started(login)).setup();
            View tab = interactTab(home.get()).getView();
            ListView list = tab.findViewById(R.id.listView);
            AppRun.waitFor(() -> list.getAdapter() != null);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_nothing).getVisibility());

            // The moments are put back and the home screen is paused and resumed; the list must
            // then reach ten, so the empty state does not stick.
            moments.addAll(all);
            home.pause().resume();
            AppRun.waitFor(() -> list.getCount() == 10);
        } finally {
            // The list is rebuilt from the copy in any case, so a failed assertion leaves the full
            // feed for the other tests.
            moments.clear();
            moments.addAll(all);
        }
    }

    @Test
    public void showsTheServersMessageWhenItRefuses() {
        HomeActivity home = AppRun.login();
        // The stored tk value is overwritten after login, so the tab's requests go out with a
        // token the server refuses.
        home.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit().putString("tk", "expired").commit();
        interactTab(home);
        // Once at least two toasts have shown, the server's own message must be among them and the
        // generic request_error text must not.
        AppRun.waitFor(() -> toasts().size() >= 2);
        assertTrue(toasts().toString(), toasts().contains("access token invalid"));
        assertFalse(toasts().toString(), toasts().contains(home.getString(R.string.request_error)));
    }

    @Test
    public void reportsComeTenAPageAndTheSeenOnesAreMarkedReadOnLeaving() {
        List<Users.Report> reports = AppRun.cloud().users.reports.get(ONE);
        for (Users.Report r : reports) {
            r.read = false;
        }
        HomeActivity home = AppRun.login();
        View tab = interactTab(home).getView();
        ImageView badge = tab.findViewById(R.id.img_right);
        AppRun.waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.use_analysis2);
        badge.performClick();
        ActivityController<UseAnalysisMsgActivity> controller =
                Robolectric.buildActivity(UseAnalysisMsgActivity.class, AppRun.started(home)).setup();
        UseAnalysisMsgActivity page = controller.get();
        ListView list = page.findViewById(R.id.list);
        // Reports come ten to a page, so the first load shows ten rows.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        AppRun.settle();
        // Ids of the rows on screen after the first page settles; the set grows as the list
        // scrolls and is what must be marked read later.
        Set<String> seen = shown(list);
        assertTrue(seen.contains(reports.get(0).id));

        list.setSelection(list.getCount() - 1);
        AppRun.settle();
        // The list is put at its last row first, so the upward drag asks for the next page.
        drag(page.findViewById(R.id.custom_view), -300);
        AppRun.waitFor(() -> list.getCount() == 12);
        AppRun.settle();
        seen.addAll(shown(list));
        // Row 11 must hold report 11's title, so the second page keeps the server's order after
        // the first ten.
        assertEquals(reports.get(11).title, ((UseAnalysisModel.Records) list.getItemAtPosition(11)).getTitle());

        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        Intent web = AppRun.started(page);
        assertEquals(UseAnalysisWebActivity.class.getName(), web.getComponent().getClassName());
        // The web page gets the address from the kar.report system property as its web_url extra.
        assertEquals(System.getProperty("kar.report"), web.getStringExtra("web_url"));

        // Opening and scrolling marks nothing read; all flags stay false while the page is alive.
        for (Users.Report r : reports) {
            assertFalse(r.read);
        }
        controller.pause().stop().destroy();
        // After the page is destroyed, each report's read flag must equal whether its id was seen:
        // shown reports are read and all others stay unread.
        AppRun.waitFor(() -> {
            for (Users.Report r : reports) {
                if (r.read != seen.contains(r.id)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Opens the interact tab and gives its fragment. */
    private static InteractFragment interactTab(HomeActivity home) {
        home.findViewById(R.id.btn_interact).performClick();
        AppRun.settle();
        // Only a visible InteractFragment counts, so the tab just selected is returned and a
        // hidden instance is skipped.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof InteractFragment && !f.isHidden()) {
                return (InteractFragment) f;
            }
        }
        throw new AssertionError("no interact tab");
    }

    private static UdidMoment moment(ListView list, int position) {
        return (UdidMoment) list.getItemAtPosition(position);
    }

    /** The answer view of the row at this position, scrolled into view. */
    private static TextView answer(ListView list, int position) {
        list.setSelection(position);
        AppRun.settle();
        // Child indexes count from the first visible row: with position 4 and first visible
        // position 2, the row is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.tv_anwser);
    }

    /** The ids of the reports whose rows the list shows now. */
    private static Set<String> shown(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child maps to the adapter position first visible plus i: with first visible 3
            // and five children, that is positions 3 to 7.
            ids.add(((UseAnalysisModel.Records) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getId());
        }
        return ids;
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast with no view adds null, so the list still has one entry per toast shown.
            texts.add(t.getView() == null ? null : String.join(" ", AppRun.texts(t.getView())));
        }
        return texts;
    }

    /** A drag down (dy > 0) or up over the refresh view. */
    private static void drag(XRefreshView refresh, int dy) {
        // All three events share the down time t; the move goes half of dy and the up ends at 200
        // plus dy, so dy 300 gives y 200, 350, 500.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }
}
