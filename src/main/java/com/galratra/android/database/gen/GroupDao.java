/*
 * Maps Group objects to rows of the quoted GROUP table and back for greenDAO. bindValues writes
 * fourteen columns into a prepared statement by position, and readKey and the readEntity pair read
 * them back from a cursor starting at a given offset, so the Properties list, createTable and both
 * directions must keep one column order. Only the id and the two text columns may be null; every
 * other field is a primitive stored in a NOT NULL column.
 */
package com.galratra.android.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galratra.android.database.bean.Group;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP" (IM groups, keyed by group id), in greenDAO's generated form.
 */
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * GROUP is an SQL keyword, so every statement here quotes the name; any hand-written SQL
     * against this table must quote it too.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The position argument is the column index; the name strings, such as creatorid or hide,
         * are the field names and differ from the constants and columns, for example GroupState
         * for field gstate in column GROUP_STATE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Groupname = new Property(1, String.class, "groupname", false, "GROUPNAME");
        public final static Property Grouptype = new Property(2, int.class, "grouptype", false, "GROUPTYPE");
        public final static Property CreatorId = new Property(3, long.class, "creatorid", false, "CREATOR_ID");
        public final static Property State = new Property(4, int.class, "state", false, "STATE");
        public final static Property MemberCount = new Property(5, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property Createtime = new Property(6, long.class, "createtime", false, "CREATETIME");
        public final static Property Timestamp = new Property(7, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property GroupState = new Property(8, int.class, "gstate", false, "GROUP_STATE");
        public final static Property Hidden = new Property(9, boolean.class, "hide", false, "HIDDEN");
        public final static Property Newmsgcount = new Property(10, int.class, "newmsgcount", false, "NEWMSGCOUNT");
        public final static Property NewMsgTime = new Property(11, long.class, "newmsgtime", false, "NEW_MSG_TIME");
        public final static Property Lastmsg = new Property(12, String.class, "lastmsg", false, "LASTMSG");
        public final static Property Msgfromid = new Property(13, long.class, "msgfromid", false, "MSGFROMID");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity passes it on as is.
     */
    private DaoSession daoSession;

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Changing this column list means changing Properties, bindValues and both readEntity
        // methods in the same order.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUPNAME\" TEXT ," + // 1: groupname
                "\"GROUPTYPE\" INTEGER NOT NULL ," + // 2: grouptype
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 3: creatorid
                "\"STATE\" INTEGER NOT NULL ," + // 4: state
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," + // 5: memberCount
                "\"CREATETIME\" INTEGER NOT NULL ," + // 6: createtime
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 7: timestamp
                "\"GROUP_STATE\" INTEGER NOT NULL ," + // 8: gstate
                "\"HIDDEN\" INTEGER NOT NULL ," + // 9: hide
                "\"NEWMSGCOUNT\" INTEGER NOT NULL ," + // 10: newmsgcount
                "\"NEW_MSG_TIME\" INTEGER NOT NULL ," + // 11: newmsgtime
                "\"LASTMSG\" TEXT ," + // 12: lastmsg
                "\"MSGFROMID\" INTEGER NOT NULL);"); // 13: msgfromid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Group entity) {
        // Clearing first leaves the skipped null values as NULL instead of whatever a reused
        // statement held before.
        stmt.clearBindings();
        // Bind index is Property position plus one: id at 0 binds to 1, msgfromid at 13 binds to
        // 14. A null id lets SQLite choose the row id on insert.
        Long v1 = entity.getId();
        if (v1 != null) {
            stmt.bindLong(1, v1);
        }
        String v2 = entity.getGroupname();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        stmt.bindLong(3, entity.getGrouptype());
        stmt.bindLong(4, entity.getCreatorid());
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getMemberCount());
        stmt.bindLong(7, entity.getCreatetime());
        stmt.bindLong(8, entity.getTimestamp());
        stmt.bindLong(9, entity.getGstate());
        // The boolean is stored as 1 or 0; reading treats any nonzero value as true.
        stmt.bindLong(10, entity.isHide() ? 1L : 0L);
        stmt.bindLong(11, entity.getNewmsgcount());
        stmt.bindLong(12, entity.getNewmsgtime());
        String v13 = entity.getLastmsg();
        if (v13 != null) {
            stmt.bindString(13, v13);
        }
        stmt.bindLong(14, entity.getMsgfromid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Group entity) {
        // Adapts the platform statement so both overloads run the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Group entity) {
        super.attachEntity(entity);
        // Every Group this DAO attaches gets the session, which may be null.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity, at offset within the cursor, so the same
        // code works when Group's columns follow another table's in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Reads offset+0 to offset+13 in Property order, checking isNull only for the nullable
        // columns. With offset 5, for example, lastmsg is read from column 17.
        return new Group( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupname
                cursor.getInt(offset + 2), // grouptype
                cursor.getLong(offset + 3), // creatorid
                cursor.getInt(offset + 4), // state
                cursor.getInt(offset + 5), // memberCount
                cursor.getLong(offset + 6), // createtime
                cursor.getLong(offset + 7), // timestamp
                cursor.getInt(offset + 8), // gstate
                cursor.getShort(offset + 9) != 0, // hide
                cursor.getInt(offset + 10), // newmsgcount
                cursor.getLong(offset + 11), // newmsgtime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastmsg
                cursor.getLong(offset + 13) // msgfromid
        );
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Fills an existing Group in place with the same mapping, so references callers hold see
        // the new values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGrouptype(cursor.getInt(offset + 2));
        entity.setCreatorid(cursor.getLong(offset + 3));
        entity.setState(cursor.getInt(offset + 4));
        entity.setMemberCount(cursor.getInt(offset + 5));
        entity.setCreatetime(cursor.getLong(offset + 6));
        entity.setTimestamp(cursor.getLong(offset + 7));
        entity.setGstate(cursor.getInt(offset + 8));
        entity.setHide(cursor.getShort(offset + 9) != 0);
        entity.setNewmsgcount(cursor.getInt(offset + 10));
        entity.setNewmsgtime(cursor.getLong(offset + 11));
        entity.setLastmsg(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMsgfromid(cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Group entity, long rowId) {
        // Stores the row id SQLite assigned, so a Group inserted without an id has one afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        // Null for a null entity and for one not yet stored.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Group entity) {
        // Throws on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
