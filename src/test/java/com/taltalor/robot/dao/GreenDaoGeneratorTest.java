/*
 * Runs GreenDaoGenerator.main with a fresh temporary folder as its only argument, then inspects
 * the source tree it writes. Under the com/example/altemex/test/dao path there must be an entity
 * class and a Dao class for each of the three entities, a DaoMaster that creates the TagContentDB
 * table, and a DaoSession.
 */
package com.taltalor.robot.dao;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GreenDaoGeneratorTest {
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    @Test
    public void writesTheDaoSourcesOfItsSchema() throws Exception {
        GreenDaoGenerator.main(new String[]{out.getRoot().getPath()});

        File dir = new File(out.getRoot(), "com/example/altemex/test/dao");
        for (String name : new String[]{"HistoryStory", "TagContentDB", "MusicItem"}) {
            assertTrue(name, new File(dir, name + ".java").isFile());
            assertTrue(name + "Dao", new File(dir, name + "Dao.java").isFile());
        }
        // The generated sources are read as UTF-8 text, and checks look only for substrings, so
        // formatting changes in the generator don't break them.
        String master = new String(Files.readAllBytes(new File(dir, "DaoMaster.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(master.contains("TagContentDBDao.createTable"));
        String tagDao = new String(Files.readAllBytes(new File(dir, "TagContentDBDao.java").toPath()), StandardCharsets.UTF_8);
        // The TagContentDB entity is stored under the table name TagContent, and its Dao must
        // carry DISPLAY_NAME and ALBUM_ID properties.
        assertTrue(tagDao.contains("\"TagContent\""));
        assertTrue(tagDao.contains("DISPLAY_NAME") && tagDao.contains("ALBUM_ID"));
        assertTrue(new File(dir, "DaoSession.java").isFile());
    }
}
