/*
 * Maps JoinGroupWithContacts entities to rows of a three-column SQLite table that pairs a group id
 * with a contacts id under a Long row key, through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into an insert or update statement, and
 * readKey and the readEntity methods turn a cursor row back into a key or an entity. The column
 * order in createTable, the Properties ordinals, the bind positions (ordinal plus one) and the
 * cursor offsets (offset plus ordinal) must all agree, so changing one means changing the others.
 * Every column may be NULL, so every field is a boxed Long.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.JoinGroupWithContacts;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "JOIN_GROUP_WITH_CONTACTS" (group membership), in greenDAO's generated form.
 */
public class JoinGroupWithContactsDao extends AbstractDao<JoinGroupWithContacts, Long> {

    public static final String TABLENAME = "JOIN_GROUP_WITH_CONTACTS";

    /**
     * Properties of entity JoinGroupWithContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key; "_id" is declared INTEGER PRIMARY KEY, so SQLite uses it as the
         * table's rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property ContactsId = new Property(2, Long.class, "contactsId", false, "CONTACTS_ID");
    }

    public JoinGroupWithContactsDao(DaoConfig config) {
        super(config);
    }

    public JoinGroupWithContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_GROUP_WITH_CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER ," + // 1: groupId
                "\"CONTACTS_ID\" INTEGER);"); // 2: contactsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_GROUP_WITH_CONTACTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinGroupWithContacts entity) {
        // Bindings on a reused statement persist, so clearing them first makes a null field go in
        // as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            // A null id leaves position 1 NULL, so on insert SQLite picks the next rowid itself.
            stmt.bindLong(1, v1);
        }
        Long v2 = entity.getGroupId();
        if (v2 != null) {
            stmt.bindLong(2, v2);
        }
        Long v3 = entity.getContactsId();
        if (v3 != null) {
            stmt.bindLong(3, v3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinGroupWithContacts entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 3 the key
        // comes from column 3 and contactsId from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JoinGroupWithContacts readEntity(Cursor cursor, int offset) {
        return new JoinGroupWithContacts( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // contactsId
        );
    }

    @Override
    public void readEntity(Cursor cursor, JoinGroupWithContacts entity, int offset) {
        // Refills an existing object in place instead of creating a new one, reading the same
        // columns as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContactsId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(JoinGroupWithContacts entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id, so the same object can later
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinGroupWithContacts entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JoinGroupWithContacts entity) {
        // True once an id is set, for example by updateKeyAfterInsert after an insert; false for
        // an entity never stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows of this table in place.
        return true;
    }
}
