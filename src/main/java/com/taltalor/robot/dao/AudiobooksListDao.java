/*
 * Maps AudiobooksList objects to rows of the AUDIOBOOKS_LIST SQLite table for greenDAO's
 * AbstractDao base class. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement by position. The two readEntity methods read a cursor row back, either
 * into a new object or into an existing one. The positions in Properties, the CREATE TABLE column
 * order, the bind indexes and the cursor offsets follow one order, so a column that is added or
 * moved must change in all four places.
 */
package com.taltalor.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AUDIOBOOKS_LIST".
*/
public class AudiobooksListDao extends AbstractDao<AudiobooksList, Long> {

    /**
     * The table name without quotes; the SQL below wraps it in double quotes.
     */
    public static final String TABLENAME = "AUDIOBOOKS_LIST";

    /**
     * Properties of entity AudiobooksList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that the cursor reads use (offset + 0 for
         * FID). The true flag marks FID as the primary key.
         */
        public final static Property Fid = new Property(0, long.class, "fid", true, "FID");
        public final static Property Artist = new Property(1, String.class, "artist", false, "ARTIST");
        public final static Property Spell = new Property(2, String.class, "spell", false, "SPELL");
        public final static Property Ds = new Property(3, Integer.class, "ds", false, "DS");
        public final static Property N = new Property(4, String.class, "n", false, "N");
        public final static Property Letter = new Property(5, String.class, "letter", false, "LETTER");
        public final static Property Album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property Subfolder = new Property(7, String.class, "subfolder", false, "SUBFOLDER");
    }


    public AudiobooksListDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The DaoSession uses this constructor and passes itself, so the DAO belongs to that session.
     */
    public AudiobooksListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIOBOOKS_LIST\" (" + //
                "\"FID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fid
                "\"ARTIST\" TEXT," + // 1: artist
                "\"SPELL\" TEXT," + // 2: spell
                "\"DS\" INTEGER," + // 3: ds
                "\"N\" TEXT," + // 4: n
                "\"LETTER\" TEXT," + // 5: letter
                "\"ALBUM\" TEXT," + // 6: album
                "\"SUBFOLDER\" TEXT);"); // 7: subfolder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIOBOOKS_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AudiobooksList entity) {
        // Null fields below are skipped rather than bound. Without this clear, a statement reused
        // after an earlier entity would keep that entity's value in a skipped slot. After the
        // clear, a skipped slot counts as SQL NULL.
        stmt.clearBindings();
        // SQLite bind indexes start at 1, so column position k is bound at index k + 1. fid is
        // bound on every call because it is a primitive long.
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
            // The Integer is unboxed and widened to long; SQLite stores both as INTEGER.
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
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the read stays
        // correct when the row has other columns before it. A NULL key column gives null instead
        // of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AudiobooksList readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first so that NULL becomes null in the
        // entity. fid is read directly because its column is NOT NULL.
        AudiobooksList entity = new AudiobooksList( //
            cursor.getLong(offset + 0), // fid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // artist
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // spell
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ds
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // n
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // letter
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // subfolder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AudiobooksList entity, int offset) {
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
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AudiobooksList entity, long rowId) {
        // Returns the SQLite row id as the key without writing it into the entity. Because FID is
        // INTEGER PRIMARY KEY, the row id and FID are the same value.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AudiobooksList entity) {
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
