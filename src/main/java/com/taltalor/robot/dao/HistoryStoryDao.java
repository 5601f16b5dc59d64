/*
 * Maps HistoryStory objects to rows of the HistoryStory SQLite table for greenDAO's AbstractDao
 * base class. createTable and dropTable manage the schema. bindValues writes an entity into a
 * prepared statement by position. The readEntity pair reads a cursor row into a new or an existing
 * object. Properties positions, the CREATE TABLE column order, the bind indexes (position + 1) and
 * the cursor offsets all follow one order from 0 to 10, so any column change must be made in each
 * place. Unlike AudiobooksListDao, an insert writes the row id back into the entity.
 */
package com.taltalor.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HistoryStory".
*/
public class HistoryStoryDao extends AbstractDao<HistoryStory, Long> {

    /**
     * The table name as written, mixed case included; the SQL below wraps it in single quotes.
     */
    public static final String TABLENAME = "HistoryStory";

    /**
     * Properties of entity HistoryStory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position read at offset + position. The true flag marks
         * FID as the primary key.
         */
        public final static Property Fid = new Property(0, long.class, "fid", true, "FID");
        public final static Property Artist = new Property(1, String.class, "artist", false, "ARTIST");
        public final static Property Spell = new Property(2, String.class, "spell", false, "SPELL");
        public final static Property Ds = new Property(3, Integer.class, "ds", false, "DS");
        public final static Property N = new Property(4, String.class, "n", false, "N");
        public final static Property Letter = new Property(5, String.class, "letter", false, "LETTER");
        public final static Property Album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property Subfolder = new Property(7, String.class, "subfolder", false, "SUBFOLDER");
        /**
         * Declared as Boolean here but stored in an INTEGER column, because SQLite has no boolean
         * type.
         */
        public final static Property IsCollection = new Property(8, Boolean.class, "isCollection", false, "IS_COLLECTION");
        public final static Property ModifyTime = new Property(9, Long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property User = new Property(10, String.class, "user", false, "USER");
    }


    public HistoryStoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The DaoSession uses this constructor and passes itself, so the DAO belongs to that session.
     */
    public HistoryStoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Identifiers are quoted with single quotes. FID as INTEGER PRIMARY KEY makes it the
        // SQLite rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "'HistoryStory' (" + //
                "'FID' INTEGER PRIMARY KEY NOT NULL ," + // 0: fid
                "'ARTIST' TEXT," + // 1: artist
                "'SPELL' TEXT," + // 2: spell
                "'DS' INTEGER," + // 3: ds
                "'N' TEXT," + // 4: n
                "'LETTER' TEXT," + // 5: letter
                "'ALBUM' TEXT," + // 6: album
                "'SUBFOLDER' TEXT," + // 7: subfolder
                "'IS_COLLECTION' INTEGER," + // 8: isCollection
                "'MODIFY_TIME' INTEGER," + // 9: modifyTime
                "'USER' TEXT);"); // 10: user
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HistoryStory'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryStory entity) {
        // Null fields below are skipped rather than bound. Clearing first stops a reused statement
        // from keeping an earlier entity's value in a skipped slot; a cleared slot counts as SQL
        // NULL.
        stmt.clearBindings();
        // Bind indexes start at 1, so column position k goes to index k + 1. fid is bound on every
        // call because it is a primitive long.
        stmt.bindLong(1, entity.getFid());
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(2, artist);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(3, spell);
        }
 
        Integer ds = entity.getDs();
        if (ds != null) {
            stmt.bindLong(4, ds);
        }
 
        String n = entity.getN();
        if (n != null) {
            stmt.bindString(5, n);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(6, letter);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }
 
        String subfolder = entity.getSubfolder();
        if (subfolder != null) {
            stmt.bindString(8, subfolder);
        }
 
        Boolean isCollection = entity.getIsCollection();
        if (isCollection != null) {
            // true is stored as 1 and false as 0. readEntity reads any nonzero value back as true,
            // so a stored 2 would also become true.
            stmt.bindLong(9, isCollection ? 1L: 0L);
        }
 
        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(10, modifyTime);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(11, user);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the nullable columns, the key is read without an isNull check, so the result is
        // never null.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryStory readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so that NULL becomes null. fid is read
        // directly because its column is NOT NULL.
        HistoryStory entity = new HistoryStory( //
            cursor.getLong(offset + 0), // fid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // artist
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // spell
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ds
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // n
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // letter
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subfolder
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isCollection
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // modifyTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // user
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryStory entity, int offset) {
        // Overwrites every field of the given instance; a field whose column is NULL is set to
        // null rather than left as it was.
        entity.setFid(cursor.getLong(offset + 0));
        entity.setArtist(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSpell(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDs(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setN(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLetter(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubfolder(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsCollection(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setModifyTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistoryStory entity, long rowId) {
        // Stores the SQLite row id in fid, so after an insert the entity carries the key the
        // database used. Because FID is INTEGER PRIMARY KEY, the row id and FID are the same
        // value.
        entity.setFid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryStory entity) {
        // A null entity gives a null key instead of an exception. Otherwise the long fid is boxed,
        // so an unset key comes back as 0.
        if(entity != null) {
            return entity.getFid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows from these entities.
        return true;
    }
    
}
