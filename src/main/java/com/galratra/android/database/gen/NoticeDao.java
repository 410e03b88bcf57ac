/*
 * Maps Notice entities, which carry a message's ids and time together with a meeting's id, host,
 * start and end times, room name and state, to the NOTICE table and back. bindValues writes all
 * nineteen fields into a statement, readEntity builds or refills an entity from a cursor row, and
 * readKey reads just the Long key. The Properties ordinals, the CREATE TABLE column order, the
 * bind positions (ordinal plus one) and the cursor offsets (offset plus ordinal) line up one to
 * one, so a new column must be added at the same place in all of them. Only the id, ROOM_NAME and
 * CONTENT may be NULL; every other field is a primitive in a NOT NULL column, and the two flags
 * are stored as 0 or 1.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.Notice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTICE" (meeting notices), in greenDAO's generated form.
 */
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property; "_id" is the table's INTEGER PRIMARY KEY, so it shares its value with
         * the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property GroupId = new Property(2, long.class, "groupId", false, "GROUP_ID");
        public final static Property ContactId = new Property(3, long.class, "contactId", false, "CONTACT_ID");
        public final static Property FromId = new Property(4, long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(5, long.class, "toId", false, "TO_ID");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property MeetingId = new Property(7, long.class, "meetingId", false, "MEETING_ID");
        public final static Property HostId = new Property(8, long.class, "hostId", false, "HOST_ID");
        public final static Property StartTime = new Property(9, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(10, long.class, "endTime", false, "END_TIME");
        /**
         * One of only two nullable text fields, together with Content at ordinal 13; the other
         * non-key fields are primitives.
         */
        public final static Property RoomName = new Property(11, String.class, "roomName", false, "ROOM_NAME");
        public final static Property State = new Property(12, int.class, "state", false, "STATE");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        public final static Property Source = new Property(14, int.class, "source", false, "SOURCE");
        public final static Property MsgType = new Property(15, int.class, "msgType", false, "MSG_TYPE");
        public final static Property DeviceType = new Property(16, int.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * IsRead and IsHidden are boolean properties held in INTEGER columns as 1 or 0.
         */
        public final static Property IsRead = new Property(17, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsHidden = new Property(18, boolean.class, "isHidden", false, "IS_HIDDEN");
    }

    public NoticeDao(DaoConfig config) {
        super(config);
    }

    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns appear in ordinal order 0 through 18, and NOT NULL is left off only the key and
        // the two text columns whose getters can return null.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 1: messageId
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 2: groupId
                "\"CONTACT_ID\" INTEGER NOT NULL ," + // 3: contactId
                "\"FROM_ID\" INTEGER NOT NULL ," + // 4: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 5: toId
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"MEETING_ID\" INTEGER NOT NULL ," + // 7: meetingId
                "\"HOST_ID\" INTEGER NOT NULL ," + // 8: hostId
                "\"START_TIME\" INTEGER NOT NULL ," + // 9: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 10: endTime
                "\"ROOM_NAME\" TEXT ," + // 11: roomName
                "\"STATE\" INTEGER NOT NULL ," + // 12: state
                "\"CONTENT\" TEXT ," + // 13: content
                "\"SOURCE\" INTEGER NOT NULL ," + // 14: source
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 15: msgType
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 16: deviceType
                "\"IS_READ\" INTEGER NOT NULL ," + // 17: isRead
                "\"IS_HIDDEN\" INTEGER NOT NULL);"); // 18: isHidden
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notice entity) {
        // Clearing earlier bindings means a field skipped below because it is null goes in as
        // NULL, not as the last entity's value.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        // Each primitive is bound at its ordinal plus one: messageId, ordinal 1, at position 2 and
        // endTime, ordinal 10, at position 11.
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getGroupId());
        stmt.bindLong(4, entity.getContactId());
        stmt.bindLong(5, entity.getFromId());
        stmt.bindLong(6, entity.getToId());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getMeetingId());
        stmt.bindLong(9, entity.getHostId());
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getEndTime());
        String v12 = entity.getRoomName();
        // A null roomName leaves position 12 unbound, so the row stores NULL; positions after it
        // do not shift.
        if (v12 != null) {
            stmt.bindString(12, v12);
        }
        // state is still bound at 13 whether or not roomName was bound, because positions are
        // fixed by ordinal.
        stmt.bindLong(13, entity.getState());
        String v14 = entity.getContent();
        if (v14 != null) {
            // Same null rule for content at position 14.
            stmt.bindString(14, v14);
        }
        stmt.bindLong(15, entity.getSource());
        stmt.bindLong(16, entity.getMsgType());
        stmt.bindLong(17, entity.getDeviceType());
        // The flags go in as 1 or 0; readEntity reads any nonzero value back as true.
        stmt.bindLong(18, entity.isRead() ? 1L : 0L);
        stmt.bindLong(19, entity.isHidden() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notice entity) {
        // Wraps the platform SQLiteStatement so both statement types share the single binding
        // routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read; it is NULL for a row without an id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Arguments follow the ordinals from offset on, so with offset 0 roomName comes from
        // column 11 and isHidden from column 18; only id, roomName and content are checked for
        // NULL.
        return new Notice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // messageId
                cursor.getLong(offset + 2), // groupId
                cursor.getLong(offset + 3), // contactId
                cursor.getLong(offset + 4), // fromId
                cursor.getLong(offset + 5), // toId
                cursor.getLong(offset + 6), // time
                cursor.getLong(offset + 7), // meetingId
                cursor.getLong(offset + 8), // hostId
                cursor.getLong(offset + 9), // startTime
                cursor.getLong(offset + 10), // endTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // roomName
                cursor.getInt(offset + 12), // state
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // content
                cursor.getInt(offset + 14), // source
                cursor.getInt(offset + 15), // msgType
                cursor.getInt(offset + 16), // deviceType
                cursor.getShort(offset + 17) != 0, // isRead
                cursor.getShort(offset + 18) != 0 // isHidden
        );
    }

    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refills an existing Notice through its setters with the same column reads as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getLong(offset + 1));
        entity.setGroupId(cursor.getLong(offset + 2));
        entity.setContactId(cursor.getLong(offset + 3));
        entity.setFromId(cursor.getLong(offset + 4));
        entity.setToId(cursor.getLong(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setMeetingId(cursor.getLong(offset + 7));
        entity.setHostId(cursor.getLong(offset + 8));
        entity.setStartTime(cursor.getLong(offset + 9));
        entity.setEndTime(cursor.getLong(offset + 10));
        // NULL in ROOM_NAME sets a null roomName instead of failing.
        entity.setRoomName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setState(cursor.getInt(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSource(cursor.getInt(offset + 14));
        entity.setMsgType(cursor.getInt(offset + 15));
        entity.setDeviceType(cursor.getInt(offset + 16));
        // getShort on the 0 or 1 flag column, compared with 0, turns it back into a boolean.
        entity.setRead(cursor.getShort(offset + 17) != 0);
        entity.setHidden(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Notice entity, long rowId) {
        // The rowid of the new row becomes the entity's id, so the object can be updated or
        // deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notice entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Notice entity) {
        // True once an id has been set, for example after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update stored notices.
        return true;
    }
}
