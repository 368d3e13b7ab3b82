/*
 * Maps TrackingBeacon objects to the TRACKINGBEACON table for greenDAO, using an AUTOINCREMENT id
 * plus ten text columns. bindValues turns each field into text for inserts and updates. The two
 * readEntity methods turn the columns back into Strings, a Utils.Proximity value and two doubles.
 * updateKeyAfterInsert writes the generated id into the object. The writers and readers both
 * follow the column order in Properties and createTable, so all of them must change together.
 */
package com.lanvalia.shopter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.estimote.sdk.Utils;
import com.lanvalia.shopter.utils.TrackingBeacon;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TRACKINGBEACON".
*/
public class TrackingBeaconDao extends AbstractDao<TrackingBeacon, Long> {

    public static final String TABLENAME = "TRACKINGBEACON";

    /**
     * Properties of entity TrackingBeacon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 equal the bind index minus one and the cursor position minus offset;
         * every column besides the id is declared String, even though the entity holds proximity
         * and the distances as other types.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Major = new Property(2, String.class, "major", false, "MAJOR");
        public final static Property Minor = new Property(3, String.class, "minor", false, "MINOR");
        public final static Property Temperature = new Property(4, String.class, "temperature", false, "TEMPERATURE");
        public final static Property EnterDate = new Property(5, String.class, "enterDate", false, "ENTERDATE");
        public final static Property ExitDate = new Property(6, String.class, "exitDate", false, "EXITDATE");
        public final static Property Proxynity = new Property(7, String.class, "proximity", false, "PROXIMITY");
        public final static Property MinDistance = new Property(8, String.class, "minDistance", false, "MINDISTANCE");
        public final static Property MaxDistance = new Property(9, String.class, "maxDistance", false, "MAXDISTANCE");
        public final static Property Date = new Property(10, String.class, "date", false, "DATE");
       }

    public TrackingBeaconDao(DaoConfig config) {
        super(config);
    }
    
    public TrackingBeaconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except ID is TEXT, so proximity and the two distances are stored as strings
        // and converted back when read.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACKINGBEACON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT ," + // 1: uuid
                "\"MAJOR\" TEXT ," + // 2: major
                "\"MINOR\" TEXT ," + // 3: minor
                "\"TEMPERATURE\" TEXT ," + // 4: temperature
                "\"ENTERDATE\" TEXT ," + // 5: enterdate
                "\"EXITDATE\" TEXT ," + // 6: exitdate
                "\"PROXIMITY\" TEXT ," + // 7: proximity
                "\"MINDISTANCE\" TEXT ," + // 8: mindistance
                "\"MAXDISTANCE\" TEXT ," + // 9: maxdistance
                "\"DATE\" TEXT);"); // 10: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACKINGBEACON\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackingBeacon entity) {
        // Clearing matters because greenDAO reuses this statement between rows; without it a
        // previous row's id could stay bound at index 1 when the current id is null.
        stmt.clearBindings();
 
        // Index 1 (ID) is bound only when set, so a new row gets the AUTOINCREMENT value and an
        // update keeps its row. Every string here must be non-null, because bindString rejects null.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getMajor());
        stmt.bindString(4, entity.getMinor());
        stmt.bindString(5, entity.getTemperature());
        stmt.bindString(6, entity.getEnterDate());
        stmt.bindString(7, entity.getExitDate());
        // Proximity and both distances are written through toString, so that text has to be
        // parseable later: the proximity text is handed to Utils.Proximity.valueOf and the
        // distances to getDouble.
        stmt.bindString(8, entity.getProximity().toString());
        stmt.bindString(9, entity.getMinDistance().toString());
        stmt.bindString(10, entity.getMaxDistance().toString());
        stmt.bindString(11, entity.getDate());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads the id from the first column of this table's block, which starts at offset in
        // joined results; a NULL id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected TrackingBeacon readEntity(Cursor cursor, int offset) {
        // No NULL column reaches the new object as null: id becomes 0L, text becomes empty,
        // proximity becomes UNKNOWN and distances 0.0. valueOf needs the stored text to equal an
        // enum constant name exactly, otherwise it throws IllegalArgumentException. The distances
        // are read with getDouble from TEXT, so stored text 1.5 reads back as 1.5.
        TrackingBeacon entity = new TrackingBeacon( //
            cursor.isNull(offset + 0) ? 0L : cursor.getLong(offset + 0), // id
                    cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // uuid
                    cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // major
                    cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // minor
                    cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // temperature
                    cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // enterdate
                    cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // exitdate
                    cursor.isNull(offset + 7) ? Utils.Proximity.UNKNOWN : Utils.Proximity.valueOf(cursor.getString(offset + 7)), // proximity
                    cursor.isNull(offset + 8) ? 0.0 : cursor.getDouble(offset + 8), // mindistance
                    cursor.isNull(offset + 9) ? 0.0 : cursor.getDouble(offset + 9), // maxdistance
                    cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, TrackingBeacon entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? 0l : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setMajor(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setMinor(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setTemperature(cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4));
        entity.setEnterDate(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
        entity.setExitDate(cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6));
        // The valueOf rule holds on refresh too: text that matches no constant name throws, and
        // the setters called before it have already changed the entity.
        entity.setProximity(cursor.isNull(offset + 7) ? Utils.Proximity.UNKNOWN : Utils.Proximity.valueOf(cursor.getString(offset + 7)));
        entity.setMinDistance(cursor.isNull(offset + 8) ? 0.0 : cursor.getDouble(offset + 8));
        entity.setMaxDistance(cursor.isNull(offset + 9) ? 0.0 : cursor.getDouble(offset + 9));
        entity.setDate(cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10));

    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackingBeacon entity, long rowId) {
        // Stores the generated AUTOINCREMENT id on the object, so later updates and deletes
        // through getKey address the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(TrackingBeacon entity) {
        // A null entity yields a null key rather than an exception; an entity not yet inserted
        // returns whatever id it holds, possibly null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows through this DAO, not only
        // insert them.
        return true;
    }

}
