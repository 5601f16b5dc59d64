/*
 * Checks the story tab's catalogue under Robolectric after AppRun.login: the recommend fragment's
 * banners, modules and sections, the category and album lists, the help pages and the tab's search
 * and playing icons. loaded waits until the recommend fragment has its section adapter and both
 * module buttons, so each test starts from a filled page. Tests then click through and wait on
 * adapters or started intents. The cloud's robot records and broker, reached through
 * AppRun.cloud(), supply playback state, and KARDBHelper is read to check what the catalogue
 * cached.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.andview.refreshview.XRefreshView;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.dao.KARDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.cloud.Robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story catalogue from the app's start: recommend page, categories, albums, help pages. */
@RunWith(RobolectricTestRunner.class)
public class StoryCatalogueTest {

    @Test
    public void recommendPageShowsTheCatalogueAndItsCache() {
        HomeActivity home = AppRun.login();
        View page = loaded(home);
        AutoScrollViewPager banners = page.findViewById(R.id.home_viewpager);
        ListView sections = page.findViewById(R.id.lv_album);
        // Three banners and two modules; the section texts run title then albums, Popular with
        // three and New with two.
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(Arrays.asList("Stories", "Songs"), AppRun.texts(page.findViewById(R.id.ll_module)));
        assertEquals(Arrays.asList("Popular", "Bedtime Stories for Little Ones", "Fables", "Nursery Rhymes",
                "New", "Journey to the West", "Nursery Rhymes"), AppRun.texts(sections));
        // The banners and categories are also cached in the database, three rows and two rows.
        KARDBHelper db = KARDBHelper.newInstance(home);
        assertEquals(3, db.queryTagContentByType("banner").size());
        assertEquals(2, db.queryTagContentByType("category").size());

        // a network change reloads the sections
        ListAdapter before = sections.getAdapter();
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A new adapter object, rather than new contents, shows that the sections reloaded.
        AppRun.waitFor(() -> sections.getAdapter() != before);

        // the cache shows while the cloud refuses (a stale token): banners and categories, no sections
        prefs().edit().putString("tk", "stale").commit();
        // A second home screen built from scratch starts with the spoiled token, so what it shows
        // comes from the database cache.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View cached = recommend(again).getView();
        AppRun.settle();
        assertEquals(3, ((AutoScrollViewPager) cached.findViewById(R.id.home_viewpager)).getAdapter().getCount());
        assertEquals(Arrays.asList("Stories", "Songs"), AppRun.texts(cached.findViewById(R.id.ll_module)));
        // Sections are not cached, so without the cloud the list never gets an adapter.
        assertEquals(null, ((ListView) cached.findViewById(R.id.lv_album)).getAdapter());
        // the push channel refuses the stale token too: after its retries the screen asks for a new login
        assertTrue(AppRun.started(again).getBooleanExtra("logout", false));
    }

    @Test
    public void aCategoryListsItsSubCategoriesAndOpensAnAlbum() {
        HomeActivity home = AppRun.login();
        View page = loaded(home);
        AppRun.click(page.findViewById(R.id.ll_module), "Stories");
        StorySortListActivity sort = AppRun.next(home, StorySortListActivity.class);
        ListView list = sort.findViewById(R.id.listView);
        // Stories has three subcategories, and each row gives two texts, a name and a count.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        AppRun.settle();
        assertEquals("Stories", ((TextView) sort.findViewById(R.id.text_title)).getText().toString());
        assertEquals(Arrays.asList("Bedtime Stories for Little Ones", "3首", "Fables", "2首", "Journey to the West", "25首"),
                AppRun.texts(list));
        // The subcategories are cached under the type subcategory with the parent name as the
        // condition.
        assertEquals(3, KARDBHelper.newInstance(sort).queryTagContentByCondition("subcategory", "Stories").size());
        // Row 2 is Journey to the West, the third name in the texts above, which opens album id
        // 104.
        shadowOf(list).performItemClick(2);
        Intent album = AppRun.started(sort);
        assertEquals(StoryContentListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("104", album.getStringExtra("albumId"));

        // a section's title lists that section's albums
        AppRun.click(page.findViewById(R.id.lv_album), "New");
        // A section title opens the same list screen, titled with the section's name.
        StorySortListActivity section = AppRun.next(home, StorySortListActivity.class);
        ListView albums = section.findViewById(R.id.listView);
        AppRun.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        assertEquals("New", ((TextView) section.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void anAlbumPagesItsItemsAndHighlightsThePlayingOne() {
        HomeActivity home = AppRun.login();
        // Waits until a current robot is stored; the play report pushed below names KAR0000000001.
        AppRun.waitFor(() -> !SharedPreferencesHelper.getUdId(home).isEmpty());
        View page = loaded(home);
        AppRun.click(page.findViewById(R.id.home_viewpager), "Journey to the West");
        // The album gets its own controller from the intent the banner click started, so it can be
        // paused and resumed below.
        ActivityController<StoryContentListActivity> front = Robolectric.buildActivity(StoryContentListActivity.class, AppRun.started(home)).setup();
        StoryContentListActivity album = front.get();
        ListView list = album.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null);
        // The first page holds 20 of the album's 25 items.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("25首", ((TextView) album.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("Journey to the West", ((TextView) album.findViewById(R.id.tvName)).getText().toString());

        // pulled up at the end of the list, it loads the last 5
        pullUp(album.findViewById(R.id.custom_view), list);
        // 25 is the first page's 20 plus the 5 loaded by the pull.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 25);

        // the robot reports that it plays episode 3: stored as select_program, its row is highlighted when the album opens.
        // Home stays resumed under Robolectric and takes the pushes: the album comes to the front again. The robot
        // repeats its report until the phone's channel, which connects anew after the login, has subscribed.
        front.pause().resume();
        // fileID 104003 is episode 3 of album 104; the publishing stops once that id lands in
        // select_program.
        AppRun.waitFor(() -> {
            AppRun.cloud().broker.publish("kar/10001", "{\"id\":1003,\"udid\":\"KAR0000000001\",\"fileID\":104003,"
                    + "\"name\":\"Journey to the West 3\",\"artist\":\"Mei Chen\"}");
            return prefs().getString("select_program", "").contains("104003");
        });
        // A fresh album screen reads select_program when it opens, and row 2 (episode 3, counting
        // rows from 0) must be drawn in the highlight colour.
        StoryContentListActivity again = AppRun.open(album.getIntent(), StoryContentListActivity.class);
        ListView first = again.findViewById(R.id.listView);
        AppRun.waitFor(() -> first.getAdapter() != null);
        assertTrue(highlighted(first, 2));

        // the header icon opens the player for the bound, online robot
        album.findViewById(R.id.img_right).performClick();
        // The started intent must be for MusicActivity.
        assertEquals(MusicActivity.class.getName(), AppRun.started(album).getComponent().getClassName());
    }

    @Test
    public void helpPagesOpenFromTheBannerAndTheHelpRow() {
        HomeActivity home = AppRun.login();
        View page = loaded(home);
        AutoScrollViewPager banners = page.findViewById(R.id.home_viewpager);
        // Jumps to banner 0 without animation, then settles so the pager's children exist; only
        // the child whose image was made from banner_local is clicked.
        banners.setCurrentItem(0, false);
        AppRun.settle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            ImageView image = banners.getChildAt(i).findViewById(R.id.iv_advert);
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.banner_local) {
                banners.getChildAt(i).performClick();
            }
        }
        AppRun.next(home, LocalHelpActivity.class);

        page.findViewById(R.id.rl_help).performClick();
        WebActivity web = AppRun.next(home, WebActivity.class);
        ViewGroup body = web.findViewById(R.id.rl_body);
        // The web view is taken as the last child of rl_body, where the screen adds it.
        WebView view = (WebView) body.getChildAt(body.getChildCount() - 1);
        // Checks the address the web view last loaded, which is the tips page.
        assertEquals("http://support.example/page/user/tips/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void searchIconAndPlayingIconOfTheStoryTab() {
        HomeActivity home = AppRun.login();
        home.findViewById(R.id.iv_search).performClick();
        AppRun.next(home, SearchActivity.class);

        Robots.Robot robot = AppRun.cloud().robots.get("KAR0000000001");
        // playing 1 on the robot record must make the status icon an AnimationDrawable once the
        // tab asks again; 2 must stop that.
        robot.playing = 1;
        try {
            AppRun.waitFor(() -> !SharedPreferencesHelper.getUdId(home).isEmpty());
            // Coming back to the story tab makes it ask for the robot's status again.
            reshow(home);
            ImageView status = home.findViewById(R.id.iv_status);
            AppRun.waitFor(() -> status.getDrawable() instanceof AnimationDrawable);

            robot.playing = 2;
            reshow(home);
            AppRun.waitFor(() -> !(status.getDrawable() instanceof AnimationDrawable));
        } finally {
            robot.playing = 0;
        }
    }

    /**
     * Builds a fresh row view through the adapter and compares its title colour with color_yellow.
     */
    private static boolean highlighted(ListView list, int row) {
        TextView title = list.getAdapter().getView(row, null, list).findViewById(R.id.title);
        return title.getCurrentTextColor() == list.getResources().getColor(R.color.color_yellow);
    }

    /** Leaves the story tab and comes back to it. */
    private static void reshow(HomeActivity home) {
        // btn_interact leaves the story tab, and settling lets the switch finish before the
        // return.
        home.findViewById(R.id.btn_interact).performClick();
        AppRun.settle();
        home.findViewById(R.id.btn_story).performClick();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    /** The recommend page once the catalogue has arrived. */
    private static View loaded(HomeActivity home) {
        AppRun.waitFor(() -> {
            // Holds only once the section list has an adapter and the module bar has exactly its
            // two buttons.
            View v = find(home) == null ? null : find(home).getView();
            return v != null && ((ListView) v.findViewById(R.id.lv_album)).getAdapter() != null
                    && ((LinearLayout) v.findViewById(R.id.ll_module)).getChildCount() == 2;
        });
        return find(home).getView();
    }

    private static StoryRecommendFragment recommend(HomeActivity home) {
        // Needs only the fragment's view, not its catalogue, so it also works when the cloud
        // refuses.
        AppRun.waitFor(() -> find(home) != null && find(home).getView() != null);
        return find(home);
    }

    private static StoryRecommendFragment find(HomeActivity home) {
        // Searches the support fragment manager, whereas RobotsTest.story searches the framework
        // one.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoryRecommendFragment) {
                return (StoryRecommendFragment) f;
            }
        }
        return null;
    }

    /** A drag up with the list scrolled to its end. */
    private static void pullUp(XRefreshView refresh, ListView list) {
        // Scrolls to the last row first, so the drag below happens at the list's end.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.settle();
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to 200 at 50 ms, up at 100 at 100 ms: a 300 px upward drag stamped
        // on the uptime clock.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
