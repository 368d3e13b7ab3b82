/*
 * Maps OffersShowRequest objects to the SHOW table for greenDAO, one row per offer, keyed by an
 * offer id that the caller supplies. createTable and dropTable manage the schema. greenDAO then
 * calls bindValues to write a row, and readKey or one of the two readEntity methods to read one,
 * all following the column order fixed in Properties. IDOFFER is an INTEGER PRIMARY KEY without
 * AUTOINCREMENT, so it is SQLite's rowid, and the row id returned after an insert equals the id
 * that was bound.
 */
package com.lanvalia.shopter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvalia.shopter.Network.requests.OffersShowRequest;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SHOW".
*/
public class ShowDao extends AbstractDao<OffersShowRequest, Long> {

    public static final String TABLENAME = "SHOW";

    /**
     * Properties of entity OffersShowRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that bindValues uses plus one and the readers
         * use plus offset; reordering these means changing createTable and both readEntity methods
         * together.
         */
        public final static Property IdOffer = new Property(0, Long.class, "idOffer", true, "IDOFFER");
        public final static Property Latitude = new Property(1, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, String.class, "longitude", false, "LONGITUDE");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Page = new Property(4, Integer.class, "page", false, "PAGE");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
    }

    public ShowDao(DaoConfig config) {
        super(config);
    }
    
    public ShowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creation can run against a database that already has SHOW without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOW\" (" + //
                "\"IDOFFER\" INTEGER PRIMARY KEY ," + // 0: idOffer
                "\"LATITUDE\" TEXT ," + // 1: latitude
                "\"LONGITUDE\" TEXT," + // 2: longitude
                "\"POSITION\" INTEGER," + // 3: position
                "\"PAGE\" INTEGER," + // 4: page
                "\"DATE\" TEXT);"); // 5: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOW\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OffersShowRequest entity) {
        // greenDAO reuses this prepared statement between rows, so bindings left over from the
        // previous entity are cleared first.
        stmt.clearBindings();
 
        // Index 1 is always bound here because the offer id is supplied, not
        // generated. Latitude, longitude and date go through bindString, which rejects null.
        stmt.bindLong(1, entity.getIdOffer());
        stmt.bindString(2, entity.getLatitude());
        stmt.bindString(3, entity.getLongitude());
        stmt.bindLong(4, entity.getPosition());
        stmt.bindLong(5, entity.getPage());
        // Date is written through toString, so whatever type getDate returns is stored as its text
        // form; both readers hand it back as a String.
        stmt.bindString(6, entity.getDate().toString());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the block of SHOW columns, which starts at offset;
        // offset is nonzero when these columns follow another table's in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected OffersShowRequest readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and keeps SQL NULL as Java null in every column; the in-place
        // variant below substitutes 0 and empty strings instead.
        OffersShowRequest entity = new OffersShowRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idOffer
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // page
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, OffersShowRequest entity, int offset) {
        // Refreshes an existing object in place; NULL columns become 0L, 0 or an empty string, so
        // a refreshed object holds no nulls in these fields.
        entity.setIdOffer(cursor.isNull(offset + 0) ? 0l : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setPage(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OffersShowRequest entity, long rowId) {
        // Copies the rowid back into idOffer; since IDOFFER is the rowid, this normally rewrites
        // the same value, e.g. a bound id of 42 comes back as rowId 42.
        entity.setIdOffer(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(OffersShowRequest entity) {
        if(entity != null) {
            return entity.getIdOffer();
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
