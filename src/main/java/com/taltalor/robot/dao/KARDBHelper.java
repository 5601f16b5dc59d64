/*
 * Wraps a greenDAO database in a lazily created singleton that stores history-story and
 * tag-content rows. The first call to newInstance opens a writable database, creates one session
 * and caches its DAOs in static fields that every later method reads. Each query or write runs
 * inside try/catch: queries return null when they fail, and writes drop the failure without
 * telling the caller.
 */
package com.taltalor.robot.dao;

import android.content.Context;

import java.util.List;

public class KARDBHelper {
    /**
     * Database file name passed to the open helper; changing it opens a separate, empty database.
     */
    private static final String DB_NAME = "KAR_DB";
    private static KARDBHelper instance;
    private static AudiobooksListDao audiobooksListDao;
    private static HistoryStoryDao historyStoryDao;
    private static TagContentDBDao tagContentDBDao;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Private so that newInstance is the only way in; the DAO fields are set only here.
     */
    private KARDBHelper(Context context) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        audiobooksListDao = daoSession.getAudiobooksListDao();
        historyStoryDao = daoSession.getHistoryStoryDao();
        tagContentDBDao = daoSession.getTagContentDBDao();
    }

    /**
     * Only the first call uses its context; every later call returns the same instance and ignores
     * the argument.
     */
    public static KARDBHelper newInstance(Context context) {
        if (instance == null) {
            instance = new KARDBHelper(context);
        }
        return instance;
    }

    /**
     * Returns null for a null or empty name or when the query throws. Otherwise it returns that
     * user's rows with a non-empty N, newest ModifyTime first, capped at 20; a user with 30 rows
     * gets the latest 20.
     */
    public List<HistoryStory> queryAllHistoryStory(String name) {
        List<HistoryStory> listCache = null;
        try {
            if ((name == null) || (name.equals(""))) {
                return listCache;
            }
            listCache = historyStoryDao.queryBuilder()
                    .where(HistoryStoryDao.Properties.N.notEq(""), HistoryStoryDao.Properties.User.eq(name))
                    .orderDesc(HistoryStoryDao.Properties.ModifyTime)
                    .limit(20)
                    .list();
            return listCache;
        } catch (Exception e) {
        }
        return listCache;
    }

    /**
     * insertOrReplace overwrites any existing row that has the same key instead of adding a
     * duplicate.
     */
    public void insertHistoryStory(HistoryStory historyStory) {
        try {
            historyStoryDao.insertOrReplace(historyStory);
        } catch (Exception e) {
        }
    }

    public void insertTagContent(TagContentDB data) {
        try {
            tagContentDBDao.insertOrReplace(data);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the matching rows first, then deletes them in one transaction.
     */
    public void deleteTagContentByType(String type) {
        try {
            List<TagContentDB> listCache = tagContentDBDao.queryBuilder()
                    .where(TagContentDBDao.Properties.Type.eq(type))
                    .list();
            if (listCache != null) {
                tagContentDBDao.deleteInTx(listCache);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the whole list in one transaction.
     */
    public void insertTagContentList(List<TagContentDB> data) {
        try {
            tagContentDBDao.insertOrReplaceInTx(data);
        } catch (Exception e) {
        }
    }

    /**
     * The result is null only when the query throws.
     */
    public List<TagContentDB> queryTagContentByType(String type) {
        List<TagContentDB> listCache = null;
        try {
            listCache = tagContentDBDao.queryBuilder().where(TagContentDBDao.Properties.Type.eq(type)).list();
        } catch (Exception e) {
        }
        return listCache;
    }

    public List<TagContentDB> queryTagContentByCondition(String type, String parent_name) {
        List<TagContentDB> listCache = null;
        try {
            listCache = tagContentDBDao.queryBuilder().where(TagContentDBDao.Properties.Type.eq(type),
                    TagContentDBDao.Properties.ParentName.eq(parent_name)).list();
        } catch (Exception e) {
        }
        return listCache;
    }
}
