/*
 * Maps Profile entities, made of a title, subtitle, image URL, description and creation and update
 * times, to the USER table and back. bindValues writes the fields into a statement, readEntity
 * builds or refills a Profile from a cursor row, and readKey reads only the Long key. The four
 * text fields and the id may be NULL; the two times are primitive longs in NOT NULL columns. The
 * Properties ordinals, column order, bind positions (ordinal plus one) and cursor offsets must
 * stay aligned.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.Profile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER" (the signed-in user's profile), in greenDAO's generated form.
 */
public class UserDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key; "_id" is INTEGER PRIMARY KEY, so it holds the row's SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(2, String.class, "subtitle", false, "SUBTITLE");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * CreateTime and UpdateTime are primitive longs and so are always written, never NULL.
         */
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four TEXT columns accept NULL; only the two time columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"SUBTITLE\" TEXT ," + // 2: subtitle
                "\"IMAGE_URL\" TEXT ," + // 3: imageUrl
                "\"DESCRIPTION\" TEXT ," + // 4: description
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 6: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Profile entity) {
        // Clearing first makes a null text field go in as NULL instead of the previous entity's
        // value on a reused statement.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getTitle();
        // Each text field is bound only when non-null, at its ordinal plus one: title at 2 through
        // description at 5.
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getSubtitle();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getImageUrl();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        String v5 = entity.getDescription();
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
        // The times are bound unconditionally at positions 6 and 7, which satisfies their NOT NULL
        // columns.
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Profile entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset plus 6 in ordinal order, checking the four text
        // columns for NULL but not the NOT NULL time columns.
        return new Profile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subtitle
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.getLong(offset + 5), // createTime
                cursor.getLong(offset + 6) // updateTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // Refills an existing Profile in place with the same reads as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Profile entity, long rowId) {
        // The rowid from the insert becomes the entity's id, so the same object can later be
        // updated by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Profile entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Profile entity) {
        // True once an id is set, as after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update stored profiles.
        return true;
    }
}
