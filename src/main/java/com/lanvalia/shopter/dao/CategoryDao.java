/*
 * Maps Category objects to rows of the CATEGORY table for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes an entity's five fields into an insert or update statement
 * in column order, and readKey and both readEntity methods read them back from a cursor, starting
 * at a given column offset. The key column is an INTEGER PRIMARY KEY, so SQLite treats it as the
 * row id, and updateKeyAfterInsert copies that row id back onto the entity.
 */
package com.lanvalia.shopter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvalia.shopter.dto.Category;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which repeat it as a literal.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The category id is the primary key, as the server assigns it. Ordinals 0..4 match the
         * column order in createTable.
         */
        public final static Property IdCategory = new Property(0, Long.class, "idCategory", true, "IDCATEGORY");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconUnicode = new Property(2, String.class, "iconUnicode", false, "ICONUNICODE");
        public final static Property IconURL = new Property(3, String.class, "iconURL", false, "ICONURL");
        public final static Property IdParentCategory = new Property(4, Long.class, "idParentCategory", false, "IDPARENTCATEGORY");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CATEGORY" and does
        // nothing when the table is already there; with false, a second call fails because the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"IDCATEGORY\" INTEGER PRIMARY KEY ," + // 0: idCategory
                "\"NAME\" TEXT ," + // 1: name
                "\"ICONUNICODE\" TEXT ," + // 2: iconUnicode
                "\"ICONURL\" TEXT ," + // 3: iconURL
                "\"IDPARENTCATEGORY\" INTEGER);"); // 4: idParentCategory
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that was never created raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // The statement is reused between entities and a null field skips its bind, so without
        // clearing it a null field would keep the previous entity's value; cleared parameters bind
        // as NULL.
        stmt.clearBindings();
 
        // Subcategory copies carry only id, name and parent, so every column may be null and is
        // bound only when set; a null parent marks a top-level category.
        Long idCategory = entity.getIdCategory();
        if (idCategory != null) {
            // Statement positions are 1-based, one above the Property ordinal: ordinal 0
            // IdCategory binds at 1 and ordinal 4 IdParentCategory binds at 5.
            stmt.bindLong(1, idCategory);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String iconUnicode = entity.getIconUnicode();
        if (iconUnicode != null) {
            stmt.bindString(3, iconUnicode);
        }
        String iconURL = entity.getIconURL();
        if (iconURL != null) {
            stmt.bindString(4, iconURL);
        }
        Long idParentCategory = entity.getIdParentCategory();
        if (idParentCategory != null) {
            stmt.bindLong(5, idParentCategory);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Every index is shifted by offset, so with offset 3 the id is read from column 3 and the
        // parent id, in readEntity, from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected Category readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0..4, and each column is tested with isNull
        // first, so a NULL column becomes a null field rather than a number.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idCategory
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUnicode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconURL
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // idParentCategory
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Category entity, int offset) {
        // Uses the same column mapping as the constructor form, but overwrites the fields of an
        // existing instance in place.
        entity.setIdCategory(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUnicode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIdParentCategory(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // IDCATEGORY is INTEGER PRIMARY KEY, so it is the SQLite row id. An entity inserted with
        // id 12 gets 12 back, and one inserted with a null id gets the id SQLite chose.
        entity.setIdCategory(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(Category entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getIdCategory();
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
