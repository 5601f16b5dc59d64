/*
 * Maps TagContentDB objects to the TagContent table for greenDAO, keyed by the name text.
 * Properties, createTable, bindValues and readEntity all walk the same eight columns in one order,
 * bound from position 1 and read from the cursor's offset upward. The key is carried by the
 * entity, not by SQLite's rowid, so inserting never changes it. A column added to the entity needs
 * a matching edit in each of these places.
 */
package com.taltalor.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TagContent".
*/
public class TagContentDBDao extends AbstractDao<TagContentDB, String> {

    public static final String TABLENAME = "TagContent";

    /**
     * Properties of entity TagContentDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the cursor offsets used in readEntity. Only NAME carries the key flag, and
         * QueryBuilder conditions refer to columns through these objects.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property ParentName = new Property(3, String.class, "parentName", false, "PARENT_NAME");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Counter = new Property(5, Integer.class, "counter", false, "COUNTER");
        public final static Property DisplayName = new Property(6, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property AlbumId = new Property(7, Long.class, "albumId", false, "ALBUM_ID");
    }


    public TagContentDBDao(DaoConfig config) {
        super(config);
    }
    
    public TagContentDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key is not a rowid alias. SQLite keeps a separate hidden rowid and
        // enforces uniqueness of NAME through its own index.
        db.execSQL("CREATE TABLE " + constraint + "\"TagContent\" (" + //
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"URI\" TEXT," + // 1: uri
                "\"TYPE\" TEXT," + // 2: type
                "\"PARENT_NAME\" TEXT," + // 3: parentName
                "\"POSITION\" INTEGER," + // 4: position
                "\"COUNTER\" INTEGER," + // 5: counter
                "\"DISPLAY_NAME\" TEXT," + // 6: displayName
                "\"ALBUM_ID\" INTEGER);"); // 7: albumId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TagContent\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TagContentDB entity) {
        // The statement is reused between entities. Clearing first stops a null field from keeping
        // the previous entity's value in its slot.
        stmt.clearBindings();
        // The name is bound without a null check because it is the key. Every other field is bound
        // only when non-null and is otherwise stored as NULL.
        stmt.bindString(1, entity.getName());
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String parentName = entity.getParentName();
        if (parentName != null) {
            stmt.bindString(4, parentName);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // Integer and Long values go through bindLong, and SQLite stores them in the INTEGER
            // columns.
            stmt.bindLong(5, position);
        }
 
        Integer counter = entity.getCounter();
        if (counter != null) {
            stmt.bindLong(6, counter);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(7, displayName);
        }
 
        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(8, albumId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is read as text at the caller's offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TagContentDB readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked first because getInt and getLong return 0 for NULL.
        // Without the check a missing position or albumId would read back as 0.
        TagContentDB entity = new TagContentDB( //
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // counter
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayName
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // albumId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TagContentDB entity, int offset) {
        // Refills an existing entity in the same column order, key included.
        entity.setName(cursor.getString(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCounter(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDisplayName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlbumId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TagContentDB entity, long rowId) {
        // rowId is ignored, because the key is the name the entity already holds.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TagContentDB entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getName();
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
