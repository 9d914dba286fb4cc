/*
 * Maps ImageZip entities to rows of table IMAGE_ZIP for greenDAO: _id is an integer primary key,
 * followed by the zip MD5 and the unzip path as text. createTable and dropTable build the table's
 * SQL. bindValues writes an entity into statement parameters 1 to 3, and the readEntity methods
 * read columns offset+0 to offset+2 back. The Properties ordinals, the column order in
 * createTable, the bind indexes and the cursor offsets all follow one order, so a new column must
 * be added at the same place in each. A null field is left unbound, stored as NULL and read back
 * as null.
 */
package com.zalnerex.cwpmaker.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for ImageZip, keyed by the row id in column "_id".
 */
public class ImageZipDao extends AbstractDao<ImageZip, Long> {

    public static final String TABLENAME = "IMAGE_ZIP";

    /**
     * Properties of entity ImageZip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is cursor offset 0 and bind index 1; true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageZipMD5 = new Property(1, String.class, "imageZipMD5", false, "IMAGE_ZIP_MD5");
        public final static Property ImageUnzipPath = new Property(2, String.class, "imageUnzipPath", false, "IMAGE_UNZIP_PATH");
    }


    public ImageZipDao(DaoConfig config) {
        super(config);
    }

    public ImageZipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_ZIP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMAGE_ZIP_MD5\" TEXT," + // 1: imageZipMD5
                "\"IMAGE_UNZIP_PATH\" TEXT);"); // 2: imageUnzipPath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_ZIP\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageZip entity) {
        // Statements are reused between entities, so without clearing, a null field would keep the
        // previous entity's bound value.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageZipMD5 = entity.getImageZipMD5();
        if (imageZipMD5 != null) {
            stmt.bindString(2, imageZipMD5);
        }

        String imageUnzipPath = entity.getImageUnzipPath();
        if (imageUnzipPath != null) {
            stmt.bindString(3, imageUnzipPath);
        }
    }

    /**
     * Same bindings as the Database variant above, through Android's SQLiteStatement; keep the two
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageZip entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageZipMD5 = entity.getImageZipMD5();
        if (imageZipMD5 != null) {
            stmt.bindString(2, imageZipMD5);
        }

        String imageUnzipPath = entity.getImageUnzipPath();
        if (imageUnzipPath != null) {
            stmt.bindString(3, imageUnzipPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ImageZip readEntity(Cursor cursor, int offset) {
        // For example, a row (7, NULL, "/data/img") gives an ImageZip with id 7, a null MD5 and
        // that path.
        ImageZip entity = new ImageZip( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageZipMD5
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // imageUnzipPath
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ImageZip entity, int offset) {
        // Refills an existing entity in place, field by field, from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageZipMD5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUnzipPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ImageZip entity, long rowId) {
        // The row id SQLite gave the new row becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ImageZip entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ImageZip entity) {
        // An entity whose id is still null has no key yet, as before its first insert.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run UPDATE statements for this entity by its key.
        return true;
    }

}
