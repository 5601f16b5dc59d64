/*
 * Robolectric tests of playback: picking items from the search, album, favourites and history
 * pages, driving the robot from MusicActivity, and playing on the phone through MusicPlayService.
 * Before each test, every catalogue item's media address is given to ShadowMediaPlayer as 60
 * seconds long. A real MusicPlayService is then created and handed to bindService, so the app
 * binds to the same instance that playing() inspects. Tests set the robot's Player.Deck and robot
 * entry in AppRun.cloud() directly, then check the deck, the local history database, the
 * select_program preference and on-screen text. robotStops resets the robot's playing field after
 * each test.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.service.MusicPlayService;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.andview.refreshview.XRefreshView;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.dao.KARDBHelper;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.LineFeedLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.Catalogue;
import standin.cloud.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing on the robot and on the phone, the player screen, search, favourites, history. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    /**
     * Udid of the robot whose deck and state the tests set and read.
     */
    private static final String ROBOT = "KAR0000000001";

    /**
     * The single service instance the app binds to. playing() reads its mediaPlayer, so it must
     * exist before any screen starts playback on the phone.
     */
    private MusicPlayService service;

    /** The host binds the player's service: Robolectric hands bindService this real one's binder. */
    @Before
    public void serviceBinds() {
        for (long fid : AppRun.cloud().catalogue.items.keySet()) {
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so each item
            // prepares at once and lasts exactly a minute.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media(fid)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        service = Robolectric.setupService(MusicPlayService.class);
        // The binder comes from onBind on the test's own instance, so the app's bindService for
        // this component gets the very service the test inspects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class), service.onBind(null));
    }

    @After
    public void robotStops() {
        // Reset after each test, so a playing value of 1 or 2 set by one test does not carry into
        // the next.
        AppRun.cloud().robots.get(ROBOT).playing = 0;
    }

    @Test
    public void searchFindsByHotWordAndKeyAndPlaysARow() {
        HomeActivity home = loggedIn();
        home.findViewById(R.id.iv_search).performClick();
        SearchActivity search = AppRun.next(home, SearchActivity.class);
        LineFeedLinearLayout tags = search.findViewById(R.id.lfyt_tag);
        // The search screen first loads five hot-word tags, and one of them is Fables.
        AppRun.waitFor(() -> tags.getChildCount() == 5);
        assertTrue(AppRun.texts(tags).contains("Fables"));
        ListView list = search.findViewById(R.id.listView);

        // Tapping a tag both fills edit_search with the word and runs the search, which finds two
        // items.
        AppRun.click(tags, "Fables");
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Fables", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());

        searchFor(search, "zebra");
        // A word that finds nothing shows the no_search_data toast and leaves the adapter empty.
        AppRun.waitFor(() -> search.getString(R.string.no_search_data).equals(AppRun.toast()));
        assertEquals(0, list.getAdapter().getCount());

        searchFor(search, "journey");
        // The first page of results holds 20 rows; the pull-up adds the remaining 5, for 25 in
        // all.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 20);
        pullUp(search.findViewById(R.id.custom_view), list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 25);

        // Row 21 is the 22nd result. The checks tie it to fid 104022 in the intent's plType, the
        // deck, the newest history row for 10001 and select_program.
        shadowOf(list).performItemClick(21);
        MusicActivity player = AppRun.next(search, MusicActivity.class);
        assertEquals(7, player.getIntent().getIntExtra("plType", -1));
        assertEquals(104022, KARDBHelper.newInstance(search).queryAllHistoryStory("10001").get(0).getFid());
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        assertEquals(7, deck.plType);
        assertEquals(104022, deck.current().fid);
        assertTrue(prefs().getString("select_program", "").contains("104022"));
        AppRun.waitFor(() -> "Journey to the West 22".equals(text(player, R.id.text_title)));
    }

    @Test
    public void anAlbumRowPlaysOnTheRobot() {
        HomeActivity home = loggedIn();
        // The recommend fragment's lv_album lists sections by name; tapping Fables opens that
        // album.
        ListView sections = fragment(home, StoryRecommendFragment.class).getView().findViewById(R.id.lv_album);
        AppRun.waitFor(() -> sections.getAdapter() != null);
        AppRun.click(sections, "Fables");
        StoryContentListActivity album = AppRun.next(home, StoryContentListActivity.class);
        ListView list = album.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Row 1 is the album's second item. The deck then holds both album items with index 1, and
        // the robot's playing becomes 1.
        shadowOf(list).performItemClick(1);
        MusicActivity player = AppRun.next(album, MusicActivity.class);
        assertEquals(5, player.getIntent().getIntExtra("plType", -1));
        assertEquals(102002, KARDBHelper.newInstance(album).queryAllHistoryStory("10001").get(0).getFid());
        assertTrue(prefs().getString("select_program", "").contains("102002"));
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        assertEquals(5, deck.plType);
        assertEquals(Arrays.asList(102001L, 102002L), fids(deck.list()));
        assertEquals(1, deck.index);
        assertEquals(102002, deck.history.get(0).fid);
        assertEquals(1, AppRun.cloud().robots.get(ROBOT).playing);
        AppRun.waitFor(() -> "The Tortoise and the Hare".equals(text(player, R.id.text_title)));
    }

    @Test
    public void thePlayerDrivesTheRobot() {
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        // The deck is set before login, with no favourites, plType 1 and index 31, so the screen
        // opens on a known item that is not starred.
        deck.favourites.clear();
        deck.plType = 1;
        deck.index = 31;
        AppRun.cloud().robots.get(ROBOT).playing = 1;
        HomeActivity home = loggedIn();
        home.findViewById(R.id.iv_status).performClick();
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class, AppRun.started(home)).setup();
        MusicActivity player = screen.get();
        // what the robot plays comes as the phone says it watches (1002): 1003, then 1008 loads its page
        AppRun.waitFor(() -> "Journey to the West 25".equals(text(player, R.id.text_title)));
        // While the robot plays, the play button shows the start selector.
        assertEquals(R.drawable.icon_music_start_selector, icon(player, R.id.icon_music_stop));
        // later() lets the delayed status handling run before the playlist is opened, so the popup
        // below sees the loaded state.
        later();

        player.findViewById(R.id.img_right).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView rows = popup.findViewById(R.id.lv_music);
        // The popup opens with two rows; the downward drag loads the rest, 32 in all, and the
        // title reports that count.
        AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        drag(popup.findViewById(R.id.custom_view), 300);
        AppRun.waitFor(() -> rows.getAdapter().getCount() == 32);
        assertEquals("播放列表（32首）：", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString().trim());
        // An upward drag loads nothing more, so the count stays 32.
        drag(popup.findViewById(R.id.custom_view), -300);
        AppRun.settle();
        assertEquals(32, rows.getAdapter().getCount());

        // Tapping row 3's rl_context plays that row on the robot and moves the deck's index to 3.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.rl_context).performClick();
        AppRun.waitFor(() -> "The Fox and the Grapes".equals(text(player, R.id.text_title)));
        assertEquals(3, deck.index);

        player.findViewById(R.id.icon_music_next).performClick();
        AppRun.waitFor(() -> "The Tortoise and the Hare".equals(text(player, R.id.text_title)));
        AppRun.waitFor(() -> "已切换到下一首".equals(AppRun.toast()));
        player.findViewById(R.id.icon_music_prev).performClick();
        AppRun.waitFor(() -> "The Fox and the Grapes".equals(text(player, R.id.text_title)));
        int volume = deck.volume;
        player.findViewById(R.id.icon_music_vol_big).performClick();
        AppRun.waitFor(() -> "音量已增大".equals(AppRun.toast()));
        player.findViewById(R.id.icon_music_vol_small).performClick();
        AppRun.waitFor(() -> "音量已减小".equals(AppRun.toast()));
        // One volume step up and one down must leave the deck's volume where it started.
        assertEquals(volume, deck.volume);
        player.findViewById(R.id.icon_music_stop).performClick();
        // The same button toggles the robot: the first tap sets playing to 2 and the second sets
        // it back to 1.
        AppRun.waitFor(() -> AppRun.cloud().robots.get(ROBOT).playing == 2);
        player.findViewById(R.id.icon_music_stop).performClick();
        AppRun.waitFor(() -> AppRun.cloud().robots.get(ROBOT).playing == 1);

        // the star follows what the robot plays
        player.findViewById(R.id.iv_fav).performClick();
        AppRun.waitFor(() -> icon(player, R.id.iv_fav) == R.drawable.icon_music_fav_select);
        // The star adds the robot's current item, 102001, as the deck's only favourite; a second
        // tap removes it.
        assertEquals(Arrays.asList(102001L), fids(deck.favourites));
        player.findViewById(R.id.iv_fav).performClick();
        AppRun.waitFor(() -> icon(player, R.id.iv_fav) == R.drawable.icon_music_fav);
        assertTrue(deck.favourites.isEmpty());

        // the robot stopped by itself: the player shows it when it comes back
        AppRun.cloud().robots.get(ROBOT).playing = 2;
        // Pausing and resuming the screen makes it read the robot's state again, so the stop icon
        // shows the value set behind its back.
        screen.pause().resume();
        AppRun.waitFor(() -> icon(player, R.id.icon_music_stop) == R.drawable.icon_music_stop_selector);
    }

    private static void searchFor(SearchActivity search, String word) {
        EditText edit = search.findViewById(R.id.edit_search);
        // The edit box is made the activity's current focus before the IME search action is sent,
        // as a user typing there would leave it.
        shadowOf(search).setCurrentFocus(edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void choosingThePhonePlaysTheListHere() throws InterruptedException {
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        deck.plType = 1;
        deck.index = 31;
        AppRun.cloud().robots.get(ROBOT).playing = 1;
        HomeActivity home = loggedIn();
        // a user of 201 robots, this one the last: it is asked about in a batch of its own
        List<DeviceUniqueInfo> robots = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            DeviceUniqueInfo robot = new DeviceUniqueInfo();
            // The first 200 entries are filler udids with the key "key"; the 201st is ROBOT with
            // its own app key.
            robot.setUdid(i < 200 ? "KAR9" + i : ROBOT);
            robot.setdAppkey(i < 200 ? "key" : "robot-app-key-1");
            robots.add(robot);
        }
        AppRun.settle();
        // The list of 201 robots is written as the user's udids after the screen settles, so later
        // requests work from this list.
        SharedPreferencesUtils.setUserUdid(home, JsonParseUtil.object2Json(robots));
        home.findViewById(R.id.iv_status).performClick();
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class, AppRun.started(home)).setup();
        MusicActivity player = screen.get();
        AppRun.waitFor(() -> "Journey to the West 25".equals(text(player, R.id.text_title)));
        later();
        player.findViewById(R.id.img_right).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The playlist is opened, waited on until it has two rows, then closed with tvCancel, so
        // its load is done before switching targets.
        AppRun.waitFor(() -> ((ListView) list.findViewById(R.id.lv_music)).getCount() == 2);
        list.findViewById(R.id.tvCancel).performClick();

        player.findViewById(R.id.iv_play_type).performClick();
        ListView targets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_device);
        // The target list puts the phone first and the robot's name second; tapping row 0 moves
        // playback to the phone.
        assertEquals(Arrays.asList("手机播放", "Kar One"), Arrays.asList(name(targets, 0), name(targets, 1)));
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.rl_info).performClick();
        // The phone takes over the robot's current item, 104025, through the bound service.
        AppRun.waitFor(() -> playing(104025));
        player.findViewById(R.id.icon_music_next).performClick();
        // Next on the phone moves from 104025 to 104024, and the title follows.
        AppRun.waitFor(() -> playing(104024));
        assertEquals("Journey to the West 24", text(player, R.id.text_title));
        deck.favourites.clear();
        player.findViewById(R.id.iv_fav).performClick();
        // While the phone plays, the star still adds the phone's current item to the deck's
        // favourites.
        AppRun.waitFor(() -> !deck.favourites.isEmpty());
        assertEquals(Arrays.asList(104024L), fids(deck.favourites));
        player.findViewById(R.id.icon_music_prev).performClick();
        AppRun.waitFor(() -> playing(104025));

        // the robot goes off while the phone plays: the play button keeps to the phone
        AppRun.cloud().robots.get(ROBOT).online = false;
        screen.pause().resume();
        // The device status preference must record "online":2 after the resume; the robot is then
        // set online again for the rest of the test.
        AppRun.waitFor(() -> SharedPreferencesUtils.getDeviceStatus(player).contains("\"online\":2"));
        AppRun.cloud().robots.get(ROBOT).online = true;

        // paused, the notification shows; its buttons play, go on and close
        player.findViewById(R.id.icon_music_stop).performClick();
        // The stop button pauses the service itself, not the robot.
        assertFalse(service.isMusicPlay());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification's RemoteViews are inflated into a real view against the player, so
        // their buttons can be clicked like normal views.
        View bar = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(player, null);
        bar.findViewById(R.id.iv_muisc_pause).performClick();
        AppRun.settle();
        // The iv_muisc_pause button plays again after the pause.
        assertTrue(service.isMusicPlay());
        bar.findViewById(R.id.id_muisc_next).performClick();
        AppRun.waitFor(() -> playing(104024));
        // at the end of an item, the next one plays
        Thread.sleep(1100); // a real second: the service takes no end within one of a start
        // Advancing the main looper 60 seconds matches the 60000 ms length given in serviceBinds,
        // so the shadow player reaches the end of 104024 and the service moves on to 104025.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRun.waitFor(() -> playing(104025));
        bar.findViewById(R.id.id_muisc_cancle).performClick();
        AppRun.settle();
        // The id_muisc_cancle button removes the notification, leaving none.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        screen.pause().stop().destroy();
        // Destroying the player screen stops MusicPlayService, which must be the next service
        // stopped.
        assertEquals(MusicPlayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void favouritesPageAndARowPlays() {
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        deck.favourites.clear();
        // The first 17 catalogue items become favourites: one full page of 16 and one item on a
        // second page.
        deck.favourites.addAll(new ArrayList<>(AppRun.cloud().catalogue.items.values()).subList(0, 17));
        ActivityController<HomeActivity> app = reopened();
        app.get().findViewById(R.id.tv_collection).performClick();
        CollectionFragment tab = fragment(app.get(), CollectionFragment.class);
        ListView list = tab.getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        pullUp(tab.getView().findViewById(R.id.custom_view), list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 17);

        // Row 16, the only one on the second page, plays with plType 3. The deck holds all 17
        // favourites with index 16, and that item heads the local history.
        shadowOf(list).performItemClick(16);
        MusicActivity player = AppRun.next(app.get(), MusicActivity.class);
        assertEquals(3, player.getIntent().getIntExtra("plType", -1));
        assertEquals(3, deck.plType);
        assertEquals(16, deck.index);
        assertEquals(17, deck.list().size());
        assertEquals(deck.favourites.get(16).fid, KARDBHelper.newInstance(player).queryAllHistoryStory("10001").get(0).getFid());

        // none left: the empty view
        deck.favourites.clear();
        // With no favourites left, a resume reloads the tab and shows rl_nothing.
        app.pause().resume();
        AppRun.waitFor(() -> tab.getView().findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFavouriteRowsMenuRemovesItOrPlaysItOnThePhone() {
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        deck.favourites.clear();
        List<Catalogue.Item> items = new ArrayList<>(AppRun.cloud().catalogue.items.values());
        deck.favourites.addAll(items.subList(0, 17));
        ActivityController<HomeActivity> app = reopened();
        // select_program is set to item 2's fid, and the resume makes the tab read it, so that row
        // shows as playing.
        prefs().edit().putString("select_program", "{\"fID\":" + items.get(2).fid + "}").commit();
        app.pause().resume();
        app.get().findViewById(R.id.tv_collection).performClick();
        CollectionFragment tab = fragment(app.get(), CollectionFragment.class);
        ListView list = tab.getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        // paging ends at the first page that brings nothing, though it names the robot
        pullUp(tab.getView().findViewById(R.id.custom_view), list);
        // The second page brings the 17th favourite.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 17);
        pullUp(tab.getView().findViewById(R.id.custom_view), list);
        AppRun.settle();
        // The third pull brings nothing, and only then is an 18th favourite added; the fourth pull
        // must not load it, so the count stays 17.
        deck.favourites.add(items.get(20));
        pullUp(tab.getView().findViewById(R.id.custom_view), list);
        AppRun.settle();
        assertEquals(17, list.getAdapter().getCount());

        // removing a row above the playing one keeps the highlight on the playing item
        assertEquals(items.get(2).n, highlighted(list));
        // Removing row 0 (item 0) shifts the playing item from row 2 to row 1, yet the highlight
        // must still name item 2.
        menu(list, 0).findViewById(R.id.ll_collect).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals(items.get(2).n, highlighted(list));
        assertFalse(deck.favourites.contains(items.get(0)));

        // Row 0 is now item 1. Its menu's ll_play opens the player, and the phone, not the robot,
        // plays that item.
        menu(list, 0).findViewById(R.id.ll_play).performClick();
        MusicActivity player = AppRun.next(app.get(), MusicActivity.class);
        AppRun.waitFor(() -> playing(items.get(1).fid));
        assertEquals(items.get(1).n, text(player, R.id.text_title));
    }

    @Test
    public void historyPagesAndARowPlays() {
        Player.Deck deck = AppRun.cloud().player.deck(ROBOT);
        deck.history.clear();
        // The first 31 catalogue items become the history: a full page of 30 and one more.
        deck.history.addAll(new ArrayList<>(AppRun.cloud().catalogue.items.values()).subList(0, 31));
        HomeActivity home = loggedIn();
        home.findViewById(R.id.tv_history).performClick();
        HistoryFragment tab = fragment(home, HistoryFragment.class);
        ListView list = tab.getView().findViewById(R.id.lv_history);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        pullUp(tab.getView().findViewById(R.id.custom_view), list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 31);

        // The item is taken before the tap because playing it moves it to the head of
        // deck.history.
        Catalogue.Item item = deck.history.get(30);
        shadowOf(list).performItemClick(30);
        MusicActivity player = AppRun.next(home, MusicActivity.class);
        // History rows play with plType 4 at index 30, and the played item becomes history's first
        // entry.
        assertEquals(4, player.getIntent().getIntExtra("plType", -1));
        assertEquals(4, deck.plType);
        assertEquals(30, deck.index);
        assertEquals(item, deck.history.get(0));
        assertEquals(item.fid, KARDBHelper.newInstance(player).queryAllHistoryStory("10001").get(0).getFid());
        AppRun.waitFor(() -> item.n.equals(text(player, R.id.text_title)));
    }

    /** Logged in, with the bound robot current and the push channel up. */
    private static HomeActivity loggedIn() {
        HomeActivity home = AppRun.login();
        String phone = Utils.getPhoneID(home);
        // The robot's udid is stored before any screen asks for it, and the broker has a packet
        // from this phone's id, so pushes can reach the app.
        AppRun.waitFor(() -> !SharedPreferencesHelper.getUdId(home).isEmpty());
        AppRun.waitFor(() -> AppRun.cloud().broker.inbox.stream().anyMatch(p -> phone.equals(p.clientId)));
        return home;
    }

    /** The app opened again later (logged in, the robot current): its home screen. */
    private static ActivityController<HomeActivity> reopened() {
        loggedIn();
        // The second home screen is built without an intent, as a fresh launch would start it.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        // Up to 500 settle rounds are tried, since the fragment and its view appear only after the
        // screen's own loading; only a fragment with a view counts.
        for (int i = 0; i < 500; i++) {
            AppRun.settle();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return type.cast(f);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row's menu (its "more" button), open. */
    private static View menu(ListView list, int row) {
        // The row is built fresh, and its iv_more tap shows a popup; the latest popup is that
        // menu.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The title of the highlighted row. */
    private static String highlighted(ListView list) {
        // Every row is built fresh from the adapter, and the first whose imPlayIcon is visible
        // gives the title; null means no row is highlighted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.imPlayIcon).getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.title)).getText().toString();
            }
        }
        return null;
    }

    /** Lets the player's delayed handling of a status report (1008) run. */
    private static void later() {
        // Advancing 600 ms of main-looper time runs anything posted with a delay up to that;
        // settle then runs what follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRun.settle();
    }

    private static List<Long> fids(List<Catalogue.Item> items) {
        List<Long> fids = new ArrayList<>();
        for (Catalogue.Item it : items) {
            fids.add(it.fid);
        }
        return fids;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** Whether the phone's player has prepared and plays this item's media address. */
    private boolean playing(long fid) {
        // All three must hold: the service has a media player, it reports playing, and the
        // shadow's data source is this item's address.
        return service.mediaPlayer != null && service.isMusicPlay()
                && shadowOf(service.mediaPlayer).getDataSource().equals(DataSource.toDataSource(media(fid)));
    }

    private static String media(long fid) {
        // The same address that serviceBinds registers, so registration and the playing() check
        // always agree.
        return AppRun.cloud().base + "/media/" + fid + ".wav";
    }

    private static int icon(Activity a, int id) {
        // The drawable's source resource id, for comparison with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The same preference file InteractTest writes tk to, where select_program is kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    /** A drag up (dy < 0) or down over the refresh view. */
    private static void drag(XRefreshView refresh, int dy) {
        // The drag runs from y 400 through 400 plus half of dy to 400 plus dy, so dy -300 gives
        // 400, 250, 100.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    private static void pullUp(XRefreshView refresh, ListView list) {
        // The list is put at its last row and settled, so the upward drag asks for the next page
        // rather than scrolling.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.settle();
        drag(refresh, -300);
    }
}
