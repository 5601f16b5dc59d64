/*
 * Exercises KARDBHelper against Robolectric's database for a plain Application. It covers tag
 * content rows, which are filtered by type and parent and deleted by type, and the per-user story
 * history. Every test writes first and then calls reopen, so the asserts read rows back from
 * storage. reopen depends on KARDBHelper holding its single instance in a static field named
 * instance.
 */
package com.taltalor.robot.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KARDBHelperTest {
    private KARDBHelper db;

    @Before
    public void setUp() throws Exception {
        db = reopen();
    }

    /**
     * Drops the one KARDBHelper, as a new start of the app does, so that what follows is read from
     * the database file and not from the session's cache of entities.
     */
    private static KARDBHelper reopen() throws Exception {
        Field instance = KARDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target object; clearing it makes newInstance build the
        // helper again.
        instance.set(null, null);
        return KARDBHelper.newInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tagCacheIsQueriedAndClearedByTypeAndParent() throws Exception {
        db.insertTagContentList(Arrays.asList(tag("banner1", "banner", ""), tag("story", "category", ""),
                tag("fairy", "category", "story")));
        db.insertTagContent(tag("song", "category", "music"));
        db = reopen();

        // The expected order is the order of insertion, across both the list insert and the single
        // insert. banner1 is left out because its type is banner.
        assertEquals(Arrays.asList("story", "fairy", "song"), names(db.queryTagContentByType("category")));
        // Type and parent must both match. Only fairy has the parent story, while story itself has
        // an empty parent.
        List<TagContentDB> fairy = db.queryTagContentByCondition("category", "story");
        assertEquals(Arrays.asList("fairy"), names(fairy));
        // These values come from the fixed arguments that tag() passes to the constructor.
        assertEquals("fairy shown", fairy.get(0).getDisplayName());
        assertEquals(Long.valueOf(42), fairy.get(0).getAlbumId());
        assertEquals(Integer.valueOf(3), fairy.get(0).getPosition());

        // Deleting by one type leaves rows of every other type in place.
        db.deleteTagContentByType("category");
        assertTrue(db.queryTagContentByType("category").isEmpty());
        assertEquals(Arrays.asList("banner1"), names(db.queryTagContentByType("banner")));
    }

    @Test
    public void historyIsTheUsersTwentyNewestAndAReplayMovesToTheTop() throws Exception {
        // Twenty-five plays by user 1001 use fids 0 to 24 with rising times 1000 to 1024. Then
        // comes one play by user 1002, and finally a replay of fid 3 at time 5000, newer than all
        // of user 1001's other plays.
        for (int i = 0; i < 25; i++) {
            db.insertHistoryStory(story(i, "1001", 1000 + i));
        }
        db.insertHistoryStory(story(100, "1002", 9000));
        db.insertHistoryStory(story(3, "1001", 5000));
        db = reopen();

        List<HistoryStory> history = db.queryAllHistoryStory("1001");
        // The list is capped at 20 and is newest first. Fid 3 at 5000 heads it, followed by fids
        // 24 down to 6 (19 entries). Fids 0, 1, 2, 4 and 5 fall out, and user 1002's story never
        // appears.
        assertEquals(20, history.size());
        assertEquals(3, history.get(0).getFid());
        assertEquals(24, history.get(1).getFid());
        assertEquals(6, history.get(19).getFid());
        // An empty user gives null, not an empty list.
        assertNull(db.queryAllHistoryStory(""));
    }

    private static TagContentDB tag(String name, String type, String parent) {
        // The fifth argument is read back as position 3 and the last one as album id 42. The
        // display name is the name plus " shown".
        return new TagContentDB(name, "http://127.0.0.1/" + name, type, parent, 3, 12, name + " shown", 42L);
    }

    private static HistoryStory story(long fid, String user, long time) {
        HistoryStory story = new HistoryStory(fid);
        story.setN("story " + fid);
        story.setModifyTime(time);
        story.setUser(user);
        return story;
    }

    private static List<String> names(List<TagContentDB> tags) {
        List<String> names = new ArrayList<>();
        for (TagContentDB tag : tags) {
            names.add(tag.getName());
        }
        return names;
    }
}
