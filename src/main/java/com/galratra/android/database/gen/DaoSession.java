/*
 * Builds one DAO per table from the configurations DaoMaster registered, giving each its own copy
 * with an identity scope of the requested type, and registers each DAO under its entity class so
 * generic calls on the session find the right one. All six DAOs share the session's database.
 */
package com.galratra.android.database.gen;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.JoinGroupWithContacts;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.bean.Profile;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity over one database, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final ContactsDao contactsDao;
    private final GroupDao groupDao;
    private final JoinGroupWithContactsDao joinGroupWithContactsDao;
    private final MessageDao messageDao;
    private final NoticeDao noticeDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO receives this session, which ContactsDao and GroupDao then hand to every entity
        // they attach.
        contactsDao = new ContactsDao(config(daoConfigMap, ContactsDao.class, type), this);
        groupDao = new GroupDao(config(daoConfigMap, GroupDao.class, type), this);
        joinGroupWithContactsDao = new JoinGroupWithContactsDao(config(daoConfigMap, JoinGroupWithContactsDao.class, type), this);
        messageDao = new MessageDao(config(daoConfigMap, MessageDao.class, type), this);
        noticeDao = new NoticeDao(config(daoConfigMap, NoticeDao.class, type), this);
        userDao = new UserDao(config(daoConfigMap, UserDao.class, type), this);

        // Entity classes and DAOs do not share names: Message2 maps to MessageDao and Profile to
        // UserDao, so generic session calls must use the bean class.
        registerDao(Contacts.class, contactsDao);
        registerDao(Group.class, groupDao);
        registerDao(JoinGroupWithContacts.class, joinGroupWithContactsDao);
        registerDao(Message2.class, messageDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Profile.class, userDao);
    }

    /**
     * Cloning gives this session its own identity scope, so objects cached by one session never
     * appear in another. A DAO class missing from the map makes get return null and the clone call
     * throw.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public JoinGroupWithContactsDao getJoinGroupWithContactsDao() {
        return joinGroupWithContactsDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
