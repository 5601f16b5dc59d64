/*
 * Groups the four DAOs of this schema over one SQLiteDatabase. For each DAO, the constructor
 * clones the configuration from the shared map, gives the copy an identity scope of the requested
 * type, builds the DAO on it and registers the DAO under its entity class. clear empties those
 * identity scopes. The getters hand out the DAOs created once in the constructor.
 */
package com.taltalor.robot.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so the identity scope set on them does not reach the configurations held
     * in the shared map.
     */
    private final DaoConfig audiobooksListDaoConfig;
    private final DaoConfig historyStoryDaoConfig;
    private final DaoConfig tagContentDBDaoConfig;
    private final DaoConfig musicItemDaoConfig;

    private final AudiobooksListDao audiobooksListDao;
    private final HistoryStoryDao historyStoryDao;
    private final TagContentDBDao tagContentDBDao;
    private final MusicItemDao musicItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone has to come before initIdentityScope so the scope lands on this session's
        // copy. If the map lacks one of the four DAO classes, get returns null and this line
        // throws a NullPointerException.
        audiobooksListDaoConfig = daoConfigMap.get(AudiobooksListDao.class).clone();
        audiobooksListDaoConfig.initIdentityScope(type);

        historyStoryDaoConfig = daoConfigMap.get(HistoryStoryDao.class).clone();
        historyStoryDaoConfig.initIdentityScope(type);

        tagContentDBDaoConfig = daoConfigMap.get(TagContentDBDao.class).clone();
        tagContentDBDaoConfig.initIdentityScope(type);

        musicItemDaoConfig = daoConfigMap.get(MusicItemDao.class).clone();
        musicItemDaoConfig.initIdentityScope(type);

        audiobooksListDao = new AudiobooksListDao(audiobooksListDaoConfig, this);
        historyStoryDao = new HistoryStoryDao(historyStoryDaoConfig, this);
        tagContentDBDao = new TagContentDBDao(tagContentDBDaoConfig, this);
        musicItemDao = new MusicItemDao(musicItemDaoConfig, this);

        // Registration links each entity class to its DAO, so the base session's generic entity
        // calls reach the right DAO.
        registerDao(AudiobooksList.class, audiobooksListDao);
        registerDao(HistoryStory.class, historyStoryDao);
        registerDao(TagContentDB.class, tagContentDBDao);
        registerDao(MusicItem.class, musicItemDao);
    }
    
    public void clear() {
        // Drops the entities cached in each scope, so later loads read from the database again.
        audiobooksListDaoConfig.getIdentityScope().clear();
        historyStoryDaoConfig.getIdentityScope().clear();
        tagContentDBDaoConfig.getIdentityScope().clear();
        musicItemDaoConfig.getIdentityScope().clear();
    }

    public AudiobooksListDao getAudiobooksListDao() {
        return audiobooksListDao;
    }

    public HistoryStoryDao getHistoryStoryDao() {
        return historyStoryDao;
    }

    public TagContentDBDao getTagContentDBDao() {
        return tagContentDBDao;
    }

    public MusicItemDao getMusicItemDao() {
        return musicItemDao;
    }

}
