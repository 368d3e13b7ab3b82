/*
 * Maps HeartBeat objects to rows of the HEARTBEAT table for greenDAO. The static methods create
 * and drop the table. bindValues writes id, latitude, longitude and date into a statement at
 * positions 1 to 4, and readKey and both readEntity methods read the same four columns back from a
 * cursor, starting at a given offset. The id is an AUTOINCREMENT primary key, so SQLite assigns it
 * on insert and updateKeyAfterInsert copies it onto the entity. Coordinates and date are stored as
 * text, not numbers.
 */
package com.lanvalia.shopter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvalia.shopter.dto.HeartBeat;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEARTBEAT".
*/
public class HeartBeatDao extends AbstractDao<HeartBeat, Long> {

    /**
     * Must equal the quoted table name that createTable and dropTable spell out as a literal.
     */
    public static final String TABLENAME = "HEARTBEAT";

    /**
     * Properties of entity HeartBeat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property (fourth argument true); the other three are plain
         * TEXT columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Latitude = new Property(1, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, String.class, "longitude", false, "LONGITUDE");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
    }

    public HeartBeatDao(DaoConfig config) {
        super(config);
    }
    
    public HeartBeatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false, a second create
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means SQLite never reuses an id, even after the row with the highest id is
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"HEARTBEAT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LATITUDE\" TEXT ," + // 1: latitude
                "\"LONGITUDE\" TEXT ," + // 2: longitude
                "\"DATE\" TEXT);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEARTBEAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HeartBeat entity) {
        // The statement is reused and null fields skip their bind, so clearing keeps one
        // heartbeat's values from leaking into the next; an unbound parameter is NULL.
        stmt.clearBindings();
 
        // Index 1 (ID) is bound only when set, so a new heartbeat gets the next AUTOINCREMENT
        // value and an update keeps its row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Coordinates are bound as strings, so the stored text is exactly what the entity held,
        // with no numeric rounding.
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(2, latitude);
        }
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(3, longitude);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset shifts the column, so with offset 2 the id is read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected HeartBeat readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0..3, and each isNull check turns a NULL column into a
        // null field rather than a number.
        HeartBeat entity = new HeartBeat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, HeartBeat entity, int offset) {
        // Uses the same mapping as the constructor form, but refills an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeartBeat entity, long rowId) {
        // Because ID is INTEGER PRIMARY KEY, the row id is the new ID. For example, if 5 is the
        // largest id ever used, an insert with a null id returns 6 and the entity's id becomes 6.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(HeartBeat entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
