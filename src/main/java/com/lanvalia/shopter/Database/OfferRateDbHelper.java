/*
 * Stores one integer rating per offer id in a local SQLite table, and lets callers insert, read
 * back and rewrite that rating. SQLiteOpenHelper creates the table the first time the database
 * opens. It drops and rebuilds the table when DATABASE_VERSION rises. Reads come back as
 * OfferRatingRequest objects with only the offer id and score filled in.
 */
package com.lanvalia.shopter.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvalia.shopter.Network.requests.OfferRatingRequest;

public class OfferRateDbHelper extends SQLiteOpenHelper{

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "OfferRate.db";

    public OfferRateDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* Table contents */
    public static final String TABLE_RATINGS = "rating";
    public static final String COLUMN_NAME_OFFER_ID = "offerId";
    public static final String COLUMN_NAME_RATING = "rating";

    /**
     * offerId is the INTEGER PRIMARY KEY, so each offer has at most one row; a second addRating
     * for the same id makes SQLite's insert() return -1 instead of adding a row.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_RATINGS + " (" +
                    COLUMN_NAME_OFFER_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_RATING + " INTEGER " +
                   ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_RATINGS;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("OffertRate DataBase", db.getPath());
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Every stored rating is lost on a version bump, because the table is dropped before onCreate
     * rebuilds it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    // Adding new rating
    public void addRating(OfferRatingRequest offerRate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_OFFER_ID, offerRate.getIdOffer());
        values.put(COLUMN_NAME_RATING, offerRate.getScore());

        // Inserting Row
        db.insert(TABLE_RATINGS, null, values);
        // Closing here means the next getWritableDatabase call reopens the connection.
        db.close(); // Closing database connection
    }

    // Getting single rating
    public OfferRatingRequest getRating(long offerId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The bound "?" argument matches the row for offerId, and the column order (offerId,
        // rating) is what getString(0) and getString(1) below rely on.
        Cursor cursor = db.query(TABLE_RATINGS, new String[] { COLUMN_NAME_OFFER_ID,
                        COLUMN_NAME_RATING }, COLUMN_NAME_OFFER_ID + "=?",
                new String[] { String.valueOf(offerId) }, null, null, null, null);
        OfferRatingRequest rating = null;

        // When no row matches, the cursor is empty and the method returns null, so callers must
        // handle null for an offer that was never rated.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            // Both columns are read as text and parsed back to numbers; the two 0D arguments fill
            // request fields that this table does not store.
            rating = new OfferRatingRequest(
                    Long.parseLong(cursor.getString(0)),
                    Integer.parseInt(cursor.getString(1)),
                    0D,
                    0D
            );
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return rating;
    }

    /**
     * Rewrites the rating of the row whose offerId equals the request's id and returns how many
     * rows changed: 1 if the offer was rated before, 0 if not, since update never inserts a first
     * rating.
     */
    public int updateRating(OfferRatingRequest offerRate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_OFFER_ID, offerRate.getIdOffer());
        values.put(COLUMN_NAME_RATING, offerRate.getScore());

        // updating row
        return db.update(TABLE_RATINGS, values, COLUMN_NAME_OFFER_ID + " = ?",
                new String[] { String.valueOf(offerRate.getIdOffer()) });
    }
}
