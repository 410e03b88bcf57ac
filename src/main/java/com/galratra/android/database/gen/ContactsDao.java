/*
 * Maps Contacts objects to rows of one SQLite table and back for greenDAO. Writing goes through
 * bindValues, which fills a prepared statement by column position; reading goes through readKey
 * and the two readEntity methods, which take columns from a cursor starting at a given offset.
 * Both sides rely on the same fixed order of nineteen columns declared in Properties and
 * createTable, so any column change must be made in all of them together. A lazily built, shared
 * query lists the contacts linked to a group through the join table.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.JoinGroupWithContacts;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CONTACTS" (contacts and friends, keyed by user id), in greenDAO's generated form.
 */
public class ContactsDao extends AbstractDao<Contacts, Long> {

    public static final String TABLENAME = "CONTACTS";

    /**
     * Properties of entity Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, and the name string it carries,
         * such as id or alias, differs from both the constant name and the column name; queries
         * built from these constants depend on all three matching the bean and the table.
         */
        public final static Property PrimaryKey = new Property(0, Long.class, "id", true, "_id");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property RemarkName = new Property(4, String.class, "alias", false, "REMARK_NAME");
        public final static Property Timestamp = new Property(5, long.class, "contactTime", false, "TIMESTAMP");
        public final static Property Fstate = new Property(6, int.class, "friendStatus", false, "FSTATE");
        public final static Property UserState = new Property(7, int.class, "userState", false, "USER_STATE");
        public final static Property LastMessage = new Property(8, String.class, "lastMessage", false, "LAST_MESSAGE");
        public final static Property NewMsgCount = new Property(9, int.class, "newMsgCount", false, "NEW_MSG_COUNT");
        public final static Property Newmsgtime = new Property(10, long.class, "newMsgTime", false, "NEWMSGTIME");
        /**
         * Stored as an INTEGER column; bindValues writes 1 or 0 and readEntity treats any nonzero
         * value as true.
         */
        public final static Property IsHide = new Property(11, boolean.class, "hidden", false, "IS_HIDE");
        public final static Property ExtraField1 = new Property(12, String.class, "extraField1", false, "EXTRA_FIELD1");
        public final static Property ExtraField2 = new Property(13, String.class, "extraField2", false, "EXTRA_FIELD2");
        public final static Property ExtraField3 = new Property(14, String.class, "extraField3", false, "EXTRA_FIELD3");
        public final static Property ExtraField4 = new Property(15, String.class, "extraField4", false, "EXTRA_FIELD4");
        public final static Property ExtraField5 = new Property(16, String.class, "extraField5", false, "EXTRA_FIELD5");
        public final static Property ExtraField6 = new Property(17, String.class, "extraField6", false, "EXTRA_FIELD6");
        public final static Property ExtraField7 = new Property(18, String.class, "extraField7", false, "EXTRA_FIELD7");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity then hands that null to each
     * Contacts it attaches.
     */
    private DaoSession daoSession;

    public ContactsDao(DaoConfig config) {
        super(config);
    }

    public ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property positions and the order used by bindValues and
        // readEntity. Only _id and the text columns may be null; every numeric column is NOT NULL
        // because the bean holds those values as primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EMAIL\" TEXT ," + // 1: email
                "\"FIRST_NAME\" TEXT ," + // 2: firstName
                "\"LAST_NAME\" TEXT ," + // 3: lastName
                "\"REMARK_NAME\" TEXT ," + // 4: alias
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 5: contactTime
                "\"FSTATE\" INTEGER NOT NULL ," + // 6: friendStatus
                "\"USER_STATE\" INTEGER NOT NULL ," + // 7: userState
                "\"LAST_MESSAGE\" TEXT ," + // 8: lastMessage
                "\"NEW_MSG_COUNT\" INTEGER NOT NULL ," + // 9: newMsgCount
                "\"NEWMSGTIME\" INTEGER NOT NULL ," + // 10: newMsgTime
                "\"IS_HIDE\" INTEGER NOT NULL ," + // 11: hidden
                "\"EXTRA_FIELD1\" TEXT ," + // 12: extraField1
                "\"EXTRA_FIELD2\" TEXT ," + // 13: extraField2
                "\"EXTRA_FIELD3\" TEXT ," + // 14: extraField3
                "\"EXTRA_FIELD4\" TEXT ," + // 15: extraField4
                "\"EXTRA_FIELD5\" TEXT ," + // 16: extraField5
                "\"EXTRA_FIELD6\" TEXT ," + // 17: extraField6
                "\"EXTRA_FIELD7\" TEXT);"); // 18: extraField7
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contacts entity) {
        // Clearing first matters because null text values are skipped rather than bound: without
        // it a reused statement would keep the previous entity's value in that slot, while after
        // clearing the slot is NULL.
        stmt.clearBindings();
        // Bind positions are 1-based, one more than the Property position: id at position 0 binds
        // to 1, hidden at 11 binds to 12. A null id leaves _id NULL so SQLite assigns a row id on
        // insert.
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getEmail();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getFirstName();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.getLastName();
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        String v5 = entity.getAlias();
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
        // Primitive fields are always bound, so these columns never receive NULL.
        stmt.bindLong(6, entity.getContactTime());
        stmt.bindLong(7, entity.getFriendStatus());
        stmt.bindLong(8, entity.getUserState());
        String v9 = entity.getLastMessage();
        if (v9 != null) {
            stmt.bindString(9, v9);
        }
        stmt.bindLong(10, entity.getNewMsgCount());
        stmt.bindLong(11, entity.getNewMsgTime());
        stmt.bindLong(12, entity.isHidden() ? 1L : 0L);
        String v13 = entity.getExtraField1();
        if (v13 != null) {
            stmt.bindString(13, v13);
        }
        String v14 = entity.getExtraField2();
        if (v14 != null) {
            stmt.bindString(14, v14);
        }
        String v15 = entity.getExtraField3();
        if (v15 != null) {
            stmt.bindString(15, v15);
        }
        String v16 = entity.getExtraField4();
        if (v16 != null) {
            stmt.bindString(16, v16);
        }
        String v17 = entity.getExtraField5();
        if (v17 != null) {
            stmt.bindString(17, v17);
        }
        String v18 = entity.getExtraField6();
        if (v18 != null) {
            stmt.bindString(18, v18);
        }
        String v19 = entity.getExtraField7();
        if (v19 != null) {
            stmt.bindString(19, v19);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Contacts entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Contacts entity) {
        super.attachEntity(entity);
        // Each Contacts this DAO attaches receives the session, which is null when the DAO was
        // built without one.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets the same code read
        // a row whose columns follow another table's in a joined result; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contacts readEntity(Cursor cursor, int offset) {
        // Reads positions offset+0 through offset+18 in Property order; nullable columns are
        // checked with isNull so they become null, while primitive columns are read directly. For
        // example, with offset 0 hidden comes from column 11 and is true for any nonzero value.
        return new Contacts( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alias
                cursor.getLong(offset + 5), // contactTime
                cursor.getInt(offset + 6), // friendStatus
                cursor.getInt(offset + 7), // userState
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastMessage
                cursor.getInt(offset + 9), // newMsgCount
                cursor.getLong(offset + 10), // newMsgTime
                cursor.getShort(offset + 11) != 0, // hidden
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // extraField1
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // extraField2
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extraField3
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extraField4
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // extraField5
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // extraField6
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // extraField7
        );
    }

    @Override
    public void readEntity(Cursor cursor, Contacts entity, int offset) {
        // Same mapping as the constructor form, but fills an existing object, so a Contacts
        // already held by callers is refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContactTime(cursor.getLong(offset + 5));
        entity.setFriendStatus(cursor.getInt(offset + 6));
        entity.setUserState(cursor.getInt(offset + 7));
        entity.setLastMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNewMsgCount(cursor.getInt(offset + 9));
        entity.setNewMsgTime(cursor.getLong(offset + 10));
        entity.setHidden(cursor.getShort(offset + 11) != 0);
        entity.setExtraField1(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtraField2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtraField3(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtraField4(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtraField5(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtraField6(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setExtraField7(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final Long updateKeyAfterInsert(Contacts entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an entity inserted with a null id
        // has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contacts entity) {
        // Returns null both for a null entity and for one not yet stored.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Contacts entity) {
        // Unlike getKey, this throws on a null entity; a null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once and shared by all threads; each call takes a per-thread copy before setting its
     * parameter.
     */
    private Query<Contacts> group_ContactListQuery;

    /** Internal query to resolve the "Group_ContactList" to-many relationship. */
    public List<Contacts> _queryGroup_ContactList(Long key) {
        // Locks the DAO so two threads calling at once cannot both build the query; the null check
        // sits inside the lock.
        synchronized (this) {
            if (group_ContactListQuery == null) {
                QueryBuilder<Contacts> queryBuilder = queryBuilder();
                // Joins Contacts to the link table where the link's contactsId equals the
                // contact's key, then filters on the link's groupId. The null passed to eq is only
                // a placeholder, parameter 0, filled in on each call.
                queryBuilder.join(JoinGroupWithContacts.class, JoinGroupWithContactsDao.Properties.ContactsId)
                        .where(JoinGroupWithContactsDao.Properties.GroupId.eq(null));
                group_ContactListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting the parameter here
        // cannot change a list being built by another thread. For a key of 7 the result is every
        // contact with a link row whose groupId is 7.
        Query<Contacts> query = group_ContactListQuery.forCurrentThread();
        query.setParameter(0, key);
        return query.list();
    }
}
