/*
 * Maps Message2 chat entities to the MESSAGE table and back, and resolves two to-many lists of
 * messages for a session key or a group key. Writes go through bindValues and reads through
 * readKey and readEntity, with the Properties ordinals, the CREATE TABLE column order, the bind
 * positions and the cursor offsets kept in step. Only the id and CONTENT may be NULL; the other
 * fields are primitives held in NOT NULL columns, with booleans stored as 0 or 1. The two relation
 * queries are built once, lazily, while holding this DAO's monitor, then copied per thread and
 * given the caller's key on every call.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.Message2;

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
 * DAO for table "MESSAGE" (IM chat messages), in greenDAO's generated form.
 */
public class MessageDao extends AbstractDao<Message2, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Lower-case names such as "messageid" are the entity's property names; the upper-case
         * strings are the column names.
         */
        public final static Property MessageId = new Property(1, long.class, "messageid", false, "MESSAGE_ID");
        public final static Property FromId = new Property(2, long.class, "fromid", false, "FROM_ID");
        public final static Property ToId = new Property(3, long.class, "toid", false, "TO_ID");
        public final static Property GroupId = new Property(4, long.class, "groupid", false, "GROUP_ID");
        /**
         * This property reads and writes the entity's "contactid" field and stores it in the
         * SESSION_ID column, the column _queryContacts_MessageList filters on.
         */
        public final static Property SessionId = new Property(5, long.class, "contactid", false, "SESSION_ID");
        public final static Property MsgType = new Property(6, int.class, "msgtype", false, "MSG_TYPE");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property DeviceType = new Property(8, int.class, "devicetype", false, "DEVICE_TYPE");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Readed = new Property(10, boolean.class, "readed", false, "READED");
        public final static Property IsGroup = new Property(11, boolean.class, "group", false, "IS_GROUP");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column but _id and CONTENT is NOT NULL, matching the primitive getters that
        // bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 1: messageid
                "\"FROM_ID\" INTEGER NOT NULL ," + // 2: fromid
                "\"TO_ID\" INTEGER NOT NULL ," + // 3: toid
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 4: groupid
                "\"SESSION_ID\" INTEGER NOT NULL ," + // 5: contactid
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 6: msgtype
                "\"TIME\" INTEGER NOT NULL ," + // 7: time
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 8: devicetype
                "\"CONTENT\" TEXT ," + // 9: content
                "\"READED\" INTEGER NOT NULL ," + // 10: readed
                "\"IS_GROUP\" INTEGER NOT NULL);"); // 11: group
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message2 entity) {
        // Clearing first keeps a null id or content from inheriting the previous entity's binding
        // on a reused statement.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        // Primitive fields are always bound, each at its ordinal plus one: messageid, ordinal 1,
        // goes to position 2 and devicetype, ordinal 8, to position 9.
        stmt.bindLong(2, entity.getMessageid());
        stmt.bindLong(3, entity.getFromid());
        stmt.bindLong(4, entity.getToid());
        stmt.bindLong(5, entity.getGroupid());
        stmt.bindLong(6, entity.getContactid());
        stmt.bindLong(7, entity.getMsgtype());
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getDevicetype());
        String v10 = entity.getContent();
        // A null content leaves position 10 NULL, which the nullable CONTENT column accepts.
        if (v10 != null) {
            stmt.bindString(10, v10);
        }
        // SQLite has no boolean type, so the flags are written as 1 or 0; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(11, entity.getReaded() ? 1L : 0L);
        stmt.bindLong(12, entity.isGroup() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message2 entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message2 readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in ordinal order; only id and content are checked
        // for NULL because every other column is NOT NULL.
        return new Message2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // messageid
                cursor.getLong(offset + 2), // fromid
                cursor.getLong(offset + 3), // toid
                cursor.getLong(offset + 4), // groupid
                cursor.getLong(offset + 5), // contactid
                cursor.getInt(offset + 6), // msgtype
                cursor.getLong(offset + 7), // time
                cursor.getInt(offset + 8), // devicetype
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
                cursor.getShort(offset + 10) != 0, // readed
                cursor.getShort(offset + 11) != 0 // group
        );
    }

    @Override
    public void readEntity(Cursor cursor, Message2 entity, int offset) {
        // Same reads as the constructor form, applied through setters to an object that already
        // exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageid(cursor.getLong(offset + 1));
        entity.setFromid(cursor.getLong(offset + 2));
        entity.setToid(cursor.getLong(offset + 3));
        entity.setGroupid(cursor.getLong(offset + 4));
        entity.setContactid(cursor.getLong(offset + 5));
        entity.setMsgtype(cursor.getInt(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setDevicetype(cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReaded(cursor.getShort(offset + 10) != 0);
        entity.setGroup(cursor.getShort(offset + 11) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Message2 entity, long rowId) {
        // The inserted row's rowid becomes the entity's id, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Message2 entity) {
        // True once the entity has an id, as it does after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built on the first call to _queryContacts_MessageList and reused afterwards; reads and
     * writes of this field happen while synchronized on this DAO.
     */
    private Query<Message2> contacts_MessageListQuery;

    /** Internal query to resolve the "Contacts_MessageList" to-many relationship. */
    public List<Message2> _queryContacts_MessageList(Long key) {
        // The lock makes two threads calling at once build the query only once.
        synchronized (this) {
            if (contacts_MessageListQuery == null) {
                QueryBuilder<Message2> queryBuilder = queryBuilder();
                // The value of this condition is not fixed here; each call sets it to the caller's
                // key through parameter 0, so one built query serves every session.
                queryBuilder.where(Properties.SessionId.eq(null));
                // Results come oldest first; the raw ordering names the TIME column through
                // greenDAO's table alias T.
                queryBuilder.orderRaw("T.'TIME' ASC");
                contacts_MessageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // change the value another thread is using.
        Query<Message2> query = contacts_MessageListQuery.forCurrentThread();
        // For key 42 the list holds every message whose SESSION_ID is 42, in ascending TIME order.
        query.setParameter(0, key);
        return query.list();
    }

    /**
     * Same lazy, shared build as contacts_MessageListQuery, for the group relation.
     */
    private Query<Message2> group_MessageListQuery;

    /** Internal query to resolve the "Group_MessageList" to-many relationship. */
    public List<Message2> _queryGroup_MessageList(Long key) {
        synchronized (this) {
            if (group_MessageListQuery == null) {
                QueryBuilder<Message2> queryBuilder = queryBuilder();
                // Matches GROUP_ID, the column written from getGroupid, against the key given on
                // each call.
                queryBuilder.where(Properties.GroupId.eq(null));
                queryBuilder.orderRaw("T.'TIME' ASC");
                group_MessageListQuery = queryBuilder.build();
            }
        }
        Query<Message2> query = group_MessageListQuery.forCurrentThread();
        query.setParameter(0, key);
        // An empty list comes back when no message has that GROUP_ID.
        return query.list();
    }
}
