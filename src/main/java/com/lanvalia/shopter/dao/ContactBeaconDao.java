package com.lanvalia.shopter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvalia.shopter.utils.ContactBeacon;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACTBEACON".
*/
public class ContactBeaconDao extends AbstractDao<ContactBeacon, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACTBEACON";

    /**
     * Properties of entity ContactBeacon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0..2 follow the column order in createTable, and readEntity reads column
         * offset+ordinal. Reordering one means reordering the table, the binds and the reads
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
    }

    public ContactBeaconDao(DaoConfig config) {
        super(config);
    }
    
    public ContactBeaconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTBEACON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT ," + // 1: key
                "\"DATE\" TEXT);"); // 2: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTBEACON\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactBeacon entity) {
        // A compiled statement keeps its bindings between executions, so they are cleared before
        // each entity is bound.
        stmt.clearBindings();
 
        // Bind indexes are 1-based. Index 1 (ID) is bound only when set, so a new row gets the
        // next AUTOINCREMENT value and an update keeps its row. Key and date are required:
        // bindString rejects null, and toString() is called on the date.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getDate().toString());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is nonzero when this entity's columns follow other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected ContactBeacon readEntity(Cursor cursor, int offset) {
        // This path keeps NULL columns as null in the new entity.
        ContactBeacon entity = new ContactBeacon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, ContactBeacon entity, int offset) {
        // Unlike the constructor path, refreshing an existing entity turns NULL columns into 0 and
        // "".
        entity.setId(cursor.isNull(offset + 0) ? 0l : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContactBeacon entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity, so getKey returns it for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(ContactBeacon entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets update() write changes to rows that already exist.
        return true;
    }

}
