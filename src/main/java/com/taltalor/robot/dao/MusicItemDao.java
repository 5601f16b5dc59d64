/*
 * Maps MusicItem objects to the MusicItem table for greenDAO, keyed by the long id. Properties,
 * createTable, bindValues and readEntity must list the columns in one order. Binding starts at
 * position 1 and reading at the cursor's offset, so column k is bound at k+1 and read at offset+k.
 * Null fields are left unbound, stored as NULL, and read back as null.
 */
package com.taltalor.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MusicItem".
*/
public class MusicItemDao extends AbstractDao<MusicItem, Long> {

    public static final String TABLENAME = "MusicItem";

    /**
     * Properties of entity MusicItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the cursor offsets in readEntity, and the true flag marks the primary
         * key. QueryBuilder conditions use these objects.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(2, String.class, "artist", false, "ARTIST");
        public final static Property Fa = new Property(3, Boolean.class, "fa", false, "FA");
        public final static Property Index = new Property(4, Integer.class, "index", false, "INDEX");
    }


    public MusicItemDao(DaoConfig config) {
        super(config);
    }
    
    public MusicItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // INDEX is an SQL keyword: the quotes make it a column name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. FA holds a Boolean
        // as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"MusicItem\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ARTIST\" TEXT," + // 2: artist
                "\"FA\" INTEGER," + // 3: fa
                "\"INDEX\" INTEGER);"); // 4: index
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MusicItem\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MusicItem entity) {
        // The statement is reused between entities. Clearing first stops a null field from keeping
        // the previous entity's value.
        stmt.clearBindings();
        // The id is always bound, so an insert stores the entity's own id, 0 included, and SQLite
        // does not pick one.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(3, artist);
        }
 
        Boolean fa = entity.getFa();
        if (fa != null) {
            stmt.bindLong(4, fa ? 1L: 0L);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            // The Integer widens to long for bindLong.
            stmt.bindLong(5, index);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first selected column, read at the caller's offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicItem readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull first, because getShort and getInt return 0 for NULL.
        // FA reads back true for any non-zero value.
        MusicItem entity = new MusicItem( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // artist
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // fa
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // index
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicItem entity, int offset) {
        // Same mapping as the constructor form, filling an existing entity in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArtist(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFa(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MusicItem entity, long rowId) {
        // ID aliases the rowid and is always bound, so rowId equals the inserted id. Storing it
        // keeps the entity in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets update and refresh work on existing entity objects through the setters.
        return true;
    }
    
}
