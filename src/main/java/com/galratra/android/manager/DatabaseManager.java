/*
 * Keeps one greenDAO SQLite database open per signed-in user and hands out ChatDao wrappers for
 * users, contacts, groups, messages, notices and group-membership rows. It then fills those tables
 * from IMSocketHelper responses. init, or openDatabase after it, must run before the cache getters
 * wrap real DAOs. Switching to another positive user id first closes the old database while every
 * cache write lock is held. The friend, group, member and notice fetches page through server
 * results in callbacks, copy locally kept unread fields into the server records, save them, and
 * report a status to a Handler or Callback2. isLoadingFriends and isRequestingNoticeList stop a
 * second friend-list or notice fetch from starting while one runs, and static fields hold the
 * paging state and results those fetches share.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.JoinGroupWithContacts;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.gen.ContactsDao;
import com.galratra.android.database.gen.DaoMaster;
import com.galratra.android.database.gen.DaoSession;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.database.gen.JoinGroupWithContactsDao;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.database.gen.NoticeDao;
import com.galratra.android.database.gen.UserDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.database.tools.DevOpenHelper;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库管理器, 管理greendao缓存, 提供查询基本接口
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    /**
     * Created lazily by getInstance and shared by every caller; the constructor is private.
     */
    private static DatabaseManager instance = null;
    /**
     * Session, master and database handle are built anew each time openDatabase switches to a
     * different user.
     */
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private SQLiteDatabase database;
    private Application application;
    /**
     * Id whose database is open; 0 means none is open, which openDatabase checks before closing
     * and closeDatabase restores.
     */
    private long currentUserId;
    private UserDao userDao;
    private ContactsDao contactsDao;
    private GroupDao groupDao;
    private MessageDao messageDao;
    private NoticeDao noticeDao;
    private JoinGroupWithContactsDao joinGroupDao;

    /**
     * Each cache wraps one DAO with its own lock from cacheLocks; closeDatabase sets them to null,
     * and the get...Cache accessors then build stand-alone wrappers instead.
     */
    private ChatDao<Contacts, ContactsDao> contactsCache;
    private ChatDao<Profile, UserDao> userCache;
    private ChatDao<Group, GroupDao> groupCache;
    private ChatDao<Message2, MessageDao> messageCache;
    private ChatDao<Notice, NoticeDao> noticeCache;
    private ChatDao<JoinGroupWithContacts, JoinGroupWithContactsDao> joinGroupCache;
    /**
     * One write lock per cache, in creation order, so lockAllCaches and unlockAllCaches can take
     * or release all of them together.
     */
    private ArrayList<ReentrantReadWriteLock> cacheLocks;

    /**
     * While true, requestFriendList sends timestamp 0 and pulls the whole friend list; only a
     * fetch that receives every page sets it to false.
     */
    private static boolean contactListInvalidate = true;
    /**
     * Set while a notice page chain runs; fetchNotices ignores new calls until the finishCallback
     * posted by fetchNoticePage clears it.
     */
    private static boolean isRequestingNoticeList = false;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, long userId) {
        // openDatabase passes this Application to DevOpenHelper, so init has to run before
        // openDatabase is called on its own.
        this.application = application;

        openDatabase(userId);
    }

    /**
     * 打开指定用户id的数据库
     *
     * @param id 本地用户id, 即UserId
     */
    public void openDatabase(long id) {
        LogUtil.logDebug(TAG, "DaoMaster.DevOpenHelper  userid = " + id);

        // Only a positive id that differs from the open one opens a file; openDatabase(0) or the
        // same id again keeps the current database, yet still resets the friend-list state at the
        // end.
        boolean shouldCreateDB = (id > 0) && (currentUserId != id);
        if (shouldCreateDB) {
            // currentUserId of 0 means nothing is open, so there is nothing to close on the first
            // login.
            if (currentUserId != 0) {
                closeDatabase();
            }
            currentUserId = id;
            // Each user gets a separate file named from the id; for example, id 42 opens
            // contacts_42.mDatabase.
            DevOpenHelper helper = new DevOpenHelper(application, "contacts_" + id + ".mDatabase", null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            userDao = daoSession.getUserDao();
            contactsDao = daoSession.getContactsDao();
            groupDao = daoSession.getGroupDao();
            messageDao = daoSession.getMessageDao();
            noticeDao = daoSession.getNoticeDao();
            joinGroupDao = daoSession.getJoinGroupWithContactsDao();

            // The lock list is replaced before createCaches fills it, so lockAllCaches only sees
            // the locks of the new caches.
            cacheLocks = new ArrayList<ReentrantReadWriteLock>();
            createCaches();
        }
        // Runs even when no new database was opened, so the next requestFriendList starts a fresh
        // full fetch from timestamp 0.
        lastSyncTime = 0;
        contactListInvalidate = true;
        isLoadingFriends = false;
    }


    /**
     * 使用reentrant锁, 可以递归调用dao对象.
     */
    private void createCaches() {
        // Each cache gets its own lock and is keyed by the entity's Id property; contacts are
        // keyed by PrimaryKey instead.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        userCache = new ChatDao<Profile, UserDao>(userDao, UserDao.Properties.Id, lock);
        cacheLocks.add(lock);

        ReentrantReadWriteLock lock1 = new ReentrantReadWriteLock();
        contactsCache = new ChatDao<Contacts, ContactsDao>(contactsDao, ContactsDao.Properties.PrimaryKey, lock1);
        cacheLocks.add(lock1);

        ReentrantReadWriteLock lock2 = new ReentrantReadWriteLock();
        groupCache = new ChatDao<Group, GroupDao>(groupDao, GroupDao.Properties.Id, lock2);
        cacheLocks.add(lock2);

        ReentrantReadWriteLock lock3 = new ReentrantReadWriteLock();
        messageCache = new ChatDao<Message2, MessageDao>(messageDao, MessageDao.Properties.Id, lock3);
        cacheLocks.add(lock3);

        ReentrantReadWriteLock lock4 = new ReentrantReadWriteLock();
        noticeCache = new ChatDao<Notice, NoticeDao>(noticeDao, NoticeDao.Properties.Id, lock4);
        cacheLocks.add(lock4);

        ReentrantReadWriteLock lock5 = new ReentrantReadWriteLock();
        joinGroupCache = new ChatDao<JoinGroupWithContacts, JoinGroupWithContactsDao>(joinGroupDao, JoinGroupWithContactsDao.Properties.Id, lock5);
        cacheLocks.add(lock5);
    }

    private void lockAllCaches() {
        // Takes the write locks in list order, waiting on each until no other thread holds it;
        // unlockAllCaches releases them in the same order.
        for (ReentrantReadWriteLock lock : cacheLocks) {
            lock.writeLock().lock();
        }
    }

    private void unlockAllCaches() {
        for (ReentrantReadWriteLock lock : cacheLocks) {
            lock.writeLock().unlock();
        }
    }

    /**
     * close one user database
     */
    public void closeDatabase() {
        // Every write lock is held across the teardown so that cache work using these locks cannot
        // overlap the close.
        lockAllCaches();
        LogUtil.logDebug(TAG, "closeDatabase  ");

        // After this, database is null and isDatabaseOpen returns false.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }

        // With the cache fields null, the get...Cache accessors build a new wrapper around the DAO
        // field on every call.
        groupCache = null;
        joinGroupCache = null;
        userCache = null;
        contactsCache = null;
        messageCache = null;
        noticeCache = null;

        daoMaster = null;
        daoSession = null;
        userDao = null;
        contactsDao = null;

        // Reset to 0 so that a later openDatabase with any positive id opens a database again.
        currentUserId = 0;

        unlockAllCaches();
    }

    /**
     * 把联系人作为群成员关系存入数据库
     */
    public boolean addContactsToGroup(Group group, List<Contacts> contactsList) {
        // A null group or list returns false; each contact becomes one row whose key comes from
        // makeJoinKey, so a given group and contact pair always yields the same key.
        if (group == null || contactsList == null) {
            return false;
        }

        List<JoinGroupWithContacts> joinGroupWithContactsList = new ArrayList<>();
        for (Contacts contact : contactsList) {
            long key = makeJoinKey(group.getId(), contact.getId());
            joinGroupWithContactsList.add(new JoinGroupWithContacts(key, group.getId(), contact.getId()));
        }
        getJoinCache().saveAll(joinGroupWithContactsList);
        return true;
    }

    public boolean addMembersToGroup(long groupId, List<Long> memberIdList) {
        // groupId must be positive; an empty id list still returns true and saves an empty list.
        if (!(groupId > 0) || (memberIdList == null)) {
            return false;
        }

        List<JoinGroupWithContacts> joinGroupWithContactsList = new ArrayList<>();
        for (Long contact : memberIdList) {
            // contact is unboxed here, so a null element in memberIdList throws
            // NullPointerException.
            long key = makeJoinKey(groupId, contact);
            joinGroupWithContactsList.add(new JoinGroupWithContacts(key, groupId, contact));
        }
        getJoinCache().saveAll(joinGroupWithContactsList);
        return true;
    }

    /**
     * 用一个长整型id生成连接丙表的key
     *
     * @param groupId    群组id
     * @param contactsId 群成员id
     * @return 计算生成的id
     */
    public long makeJoinKey(long groupId, long contactsId) {
        // Packs the group id into the bits above bit 32 and ORs in the member id, so it stays
        // unique for every member id below 2^32. For example, group 3 with member 5 gives
        // 3 << 32 | 5 = 12884901893.
        return groupId << 32 | contactsId;
    }

    /**
     * 把一个服务器返回的好友对象FriendInfo格式化为数据库里ORM实体对象Contacts,
     * 如果本地DB里该好友还未存在, 返回false,否则把DB里的一些消息属性复制给FriendInfo映射的Contacts,让上次的消息不会丢失
     */
    public boolean fillContactFromFriendInfo(ImUser.FriendInfo friendInfo, List<Contacts> formatContactList) {
        // formatContactList is cleared and ends up holding exactly the converted server record at
        // index 0, which callers read whether or not a local row was found.
        boolean ret = false;

        // The server user id is the contacts key; only the first match is used.
        List<Contacts> contactList = getContactCache().query(friendInfo.getUserid());
        Contacts contactFromServer = EntityTools.toContacts(friendInfo);
        formatContactList.clear();
        formatContactList.add(contactFromServer);
        if (contactList != null && contactList.size() > 0) {
            Contacts contacts = contactList.get(0);
            // Unread count, last message time and text, and the hidden flag exist only locally, so
            // they are copied over to keep a save of the server record from resetting them.
            contactFromServer.setNewMsgCount(contacts.getNewMsgCount());
            contactFromServer.setNewMsgTime(contacts.getNewMsgTime());
            contactFromServer.setLastMessage(contacts.getLastMessage());
            contactFromServer.setIsHide(contacts.isHide());
            ret = true;
        }

        return ret;
    }

    /**
     * 把一个GroupInfo信息格式化为可以存入数据库的Group实体
     *
     * @param groupInfo 包含群组信息的IM模型
     * @return 格式化后的Group对象
     */
    public Group buildGroup(ImUser.GroupInfo groupInfo) {
        // Same merge as fillContactFromFriendInfo: the first stored group with this id supplies
        // its unread count, hidden flag, last message, sender and message time to the converted
        // server group.
        List<Group> list = getGroupCache().query(groupInfo.getGroupid());
        Group newMsgGroup = EntityTools.toGroupEntity(groupInfo);
        if (list != null && list.size() > 0) {
            Group group = list.get(0);
            newMsgGroup.setNewmsgcount(group.getNewmsgcount());
            newMsgGroup.setHide(group.isHide());
            newMsgGroup.setLastmsg(group.getLastmsg());
            newMsgGroup.setMsgfromid(group.getMsgfromid());
            newMsgGroup.setNewmsgtime(group.getNewmsgtime());
        }

        return newMsgGroup;
    }

    /**
     * 向服务器请求群成员列表, 更新本地的群成员关系, 再拉取本地还没有的成员的用户信息
     *
     * @param timestamp 传生成的时间戳, 为0时先清空该群本地的成员关系
     */
    public void refreshGroupMembers(final long timestamp, Group group, final Handler handler) {
        // The stored group is loaded by id. If the group is missing, the handler gets -1
        // and no network request is made.
        final Group finalGroup = (Group) getGroupCache().load(group.getId());
        if (finalGroup == null) {
            handler.sendEmptyMessage(-1);
        } else {
            IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
            imSocketHelper.getGroupMembers(TAG, group.getId(), timestamp, new IMSocketHelper.ResultCallback<ImUser.GroupGetMemberRsp>() {
                @Override
                public void onResult(int status, ImUser.GroupGetMemberRsp groupGetMemberRsp) {
                    final long groupId = finalGroup.getId();
                    // A non-zero status is passed to the handler and nothing else happens, because
                    // the branch below needs status 0.
                    if (status != 0 && handler != null) {
                        handler.sendEmptyMessage(status);
                    }
                    if (status == 0 && groupGetMemberRsp != null) {
                        final List<ImUser.GroupMemberInfo> memberInfos = groupGetMemberRsp.getInfoList();
                        if (memberInfos == null) {
                            // A response without a member list is reported as -1.
                            handler.sendEmptyMessage(-1);
                        } else {
                            //新建线程处理members中的大量contacts数据
                            Thread threadOfGetMembers = new Thread() {
                                @Override
                                public void run() {
                                    super.run();

                                    // Deleted members become join keys for removal, and all others
                                    // stay plain ids to be added; for example, member 9 of group 7
                                    // in state GST_DEL becomes key 7 << 32 | 9.
                                    ArrayList<Long> usersBeDeleted = new ArrayList<Long>();
                                    ArrayList<Long> usersNormal = new ArrayList<Long>();
                                    LogUtil.logDebug(TAG, "用timestamp=" + timestamp + " 查询群组成员,返回memberInfos.size() = " + memberInfos.size());
                                    for (int i = 0; i < memberInfos.size(); ++i) {
                                        if (memberInfos.get(i).getGstate() == ImBase.GroupStateType.GST_DEL.getNumber()) {
                                            usersBeDeleted.add(makeJoinKey(groupId, memberInfos.get(i).getMemberid()));
                                        } else {
                                            usersNormal.add(memberInfos.get(i).getMemberid());
                                        }
                                    }

                                    // A timestamp of 0 means a full refresh: every existing
                                    // membership row for this group is removed before the current
                                    // members are added again. For an incremental refresh, only
                                    // the rows of the deleted members are removed.
                                    if (timestamp == 0) {
                                        List<JoinGroupWithContacts> joinGroupWithContactsList = getJoinCache().query(JoinGroupWithContactsDao.Properties.GroupId.eq(groupId));
                                        if (joinGroupWithContactsList != null && joinGroupWithContactsList.size() > 0) {
                                            getJoinCache().deleteAll(joinGroupWithContactsList);
                                        }
                                    } else {
                                        getJoinCache().deleteByKeys(usersBeDeleted);
                                    }
                                    // Rebuilds the rows of every non-deleted member; in a full
                                    // refresh these replace all the rows just removed.
                                    addMembersToGroup(groupId, usersNormal);
                                    finalGroup.clearContacts();
                                    // Members already in the contacts table are dropped from
                                    // usersNormal, so only users unknown locally are fetched from
                                    // the server.
                                    List<Contacts> membersThatAlreadyExistInLocalDB = getContactCache().query(ContactsDao.Properties.PrimaryKey.in(usersNormal));
                                    if (membersThatAlreadyExistInLocalDB != null && membersThatAlreadyExistInLocalDB.size() > 0) {
                                        for (Contacts contacts : membersThatAlreadyExistInLocalDB) {
                                            // Whether getId returns long or Long, this resolves to
                                            // List.remove(Object), because a long cannot narrow to
                                            // the int index overload; the matching id value is
                                            // removed, not a position.
                                            usersNormal.remove(contacts.getId());
                                        }
                                    }

                                    // Paging starts at 0 even when usersNormal is now empty, in
                                    // which case page 0 asks for the empty sublist 0 to 0.
                                    fetchMemberInfoPage(0, usersNormal, handler);
                                }

                            };
                            threadOfGetMembers.start();
                        }
                    }
                }
            });
        }
    }

    /**
     * 根据获取的群组成员的id信息, 分页多次请求详细信息
     *
     * @param page     页数
     * @param usersNormal 群成员id列表
     * @param handler  接收请求结果
     */
    private void fetchMemberInfoPage(final int page, final ArrayList<Long> usersNormal, final Handler handler) {
        // Each call requests one slice of 100 ids; the callback saves that slice and calls this
        // method again for the next page until all ids are covered.
        LogUtil.logDebug(TAG, "从服务器查到了群成员Id列表, 现在查他们的用户信息");

        final IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp> resultCallback = new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
            @Override
            public void onResult(int status, ImUser.FriendGetInfoRsp friendGetInfoRsp) {
                String msg = "查群成员的用户信息, 服务器返回 , page " + page + " 返回信息条数: "
                        + (friendGetInfoRsp == null ? "null" : friendGetInfoRsp.getInfoCount());
                LogUtil.logDebug(TAG, msg);

                if (status == 0 && friendGetInfoRsp != null) {
                    List<Contacts> contactsList = new ArrayList<Contacts>(friendGetInfoRsp.getInfoCount());
                    for (ImUser.FriendInfo friendInfo : friendGetInfoRsp.getInfoList()) {
                        List<Contacts> formatContactList = new ArrayList<>();
                        // The signed-in account itself is skipped, so it is never saved as a
                        // contact from a member list.
                        if (friendInfo.getUserid() != UserManager.native_getAccountUserId()) {
                            boolean findContactFromDB = fillContactFromFriendInfo(friendInfo, formatContactList);
                            Contacts contact = formatContactList.get(0);
                            // Users with no local row are saved with friend status 0, contact time
                            // 0 and the hidden flag set.
                            if (!findContactFromDB) {
                                contact.setFriendStatus(0);
                                contact.setContactTime(0L);
                                contact.setIsHide(true);
                            }
                            // Records without an email are logged in full through describeFriend
                            // and left out of the save.
                            if (TextUtils.isEmpty(contact.getEmail())) {
                                LogUtil.logError(TAG, "查询群成员的用户信息, 返回出错, 没有邮箱: " + describeFriend(friendInfo));
                            } else {
                                contactsList.add(contact);
                            }
                        }
                    }
                    getContactCache().saveAll(contactsList);

                    Contacts myContactsFchatInfoforMergeGroup = new Contacts();
                    myContactsFchatInfoforMergeGroup.setId(UserManager.native_getLocalUserId());
                    contactsList.add(myContactsFchatInfoforMergeGroup);
                    // Pages hold 100 ids, and another page is requested while ids remain past this
                    // one. With 250 ids, page 0 leaves 150 and page 1 leaves 50, so both continue;
                    // page 2 leaves -50 and sends message 0.
                    LogUtil.logDebug(TAG, "当前第" + page + "页, 剩" + (usersNormal.size() - (page + 1) * 100) + "个群成员信息没拉");
                    if (usersNormal.size() - (page + 1) * 100 > 0) {
                        fetchMemberInfoPage(page + 1, usersNormal, handler);
                    } else if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // Any failure stops the paging and reports the status; pages saved earlier
                    // stay in the database.
                    handler.sendEmptyMessage(status);
                }
            }
        };

        // For page 2 of 250 ids this requests indexes 200 to 250; Math.min keeps the last slice
        // inside the list.
        int fromIndexWithPageMakesSense = page * 100, toIndexWithPageMakesSense = Math.min(usersNormal.size(), fromIndexWithPageMakesSense + 100);
        LogUtil.logDebug(TAG, "拉第 " + fromIndexWithPageMakesSense + " 页到第 " + toIndexWithPageMakesSense + " 页");

        IMSocketHelper.getInstance().getFriendInfoByIds(TAG,
                usersNormal.subList(fromIndexWithPageMakesSense, toIndexWithPageMakesSense), resultCallback);
    }

    private String describeFriend(ImUser.FriendInfo friendInfo) {
        // Builds a one-line dump of the FriendInfo fields for the error log.
        String result = "friendInfo {" +
                " getEmail = " + friendInfo.getEmail() +
                " , getRemarkname =  " + friendInfo.getRemarkname() +
                " , getFstate = " + friendInfo.getFstate() +
                " , getUserid = " + friendInfo.getUserid() +
                " , getFirstname = " + friendInfo.getFirstname() +
                " , getLastname = " + friendInfo.getLastname() +
                " , getTimestamp = " + friendInfo.getTimestamp() +
                " , getUstate = " + friendInfo.getUstate() +
                " } ";

        return result;
    }

    public void fetchFriendInfos(List<Long> userIdList, Handler handler) {
        final Handler finalHandler = handler;
        // Copies the boxed ids into the array that fetchFriendInfosByIds needs; a null element
        // throws while unboxing.
        long[] userIds = new long[userIdList.size()];
        for (int i = 0; i < userIds.length; ++i) {
            userIds[i] = userIdList.get(i);
        }
        fetchFriendInfosByIds(userIds, finalHandler);
    }

    public void fetchFriendInfosByIds(long[] ids, final Handler handler) {
        // Unlike the member path, the signed-in account is not skipped here and the converted
        // contact time is kept. The handler gets the status on failure and success alike, after
        // the save on success.
        IMSocketHelper.getInstance().getFriendInfo(TAG, ids, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
            @Override
            public void onResult(int status, ImUser.FriendGetInfoRsp friendGetInfoRsp) {
                if (status == 0 && friendGetInfoRsp != null) {
                    List<Contacts> contactsList = new ArrayList<Contacts>();
                    for (ImUser.FriendInfo friendInfo : friendGetInfoRsp.getInfoList()) {
                        List<Contacts> formatContactList = new ArrayList<>();
                        boolean findContactFromDB = fillContactFromFriendInfo(friendInfo, formatContactList);
                        Contacts contact = formatContactList.get(0);
                        if (!findContactFromDB) {
                            contact.setFriendStatus(0);
                            contact.setIsHide(true);
                        }
                        if (TextUtils.isEmpty(contact.getEmail())) {
                            LogUtil.logError(TAG, "TextUtils.isEmpty(tempContact.getEmail()) == true");
                        } else {
                            contactsList.add(contact);
                        }
                    }
                    getContactCache().saveAll(contactsList);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(status);
                }
            }
        });
    }

    public void loadFriends(boolean forceUpdate, final Callback2<List<Contacts>> callback) {
        // Uses requestFriendList and keeps only contacts whose user state is not -1. It always
        // reports status 0 and hands over the shared static visibleFriendList, which is cleared
        // and refilled on every call.
        requestFriendList(null, forceUpdate, new Callback2<List<Contacts>>() {
            @Override
            public void onResult(int status, List<Contacts> list) {
                visibleFriendList.clear();
                for (Contacts contact : list) {
                    if (contact.getUserState() != -1) {
                        visibleFriendList.add(contact);
                    }
                }
                if (callback != null) {
                    callback.onResult(0, visibleFriendList);
                }
            }
        });
    }


    public void reloadFriends(boolean forceUpdate, final Callback2<List<Contacts>> callback) {
        // Hands the full requestFriendList result to the callback without the user-state filter of
        // loadFriends.
        requestFriendList(null, forceUpdate, callback);
    }

    /**
     * Guards requestFriendList so only one fetch runs; cleared when a fetch finishes and by
     * openDatabase.
     */
    private boolean isLoadingFriends = false;

    /**
     * sortedContacts holds the result of the last finished friend fetch; pagedContacts is cleared
     * and refilled for each received page.
     */
    private static List<Contacts> sortedContacts = new ArrayList<>();
    private static List<Contacts> pagedContacts = new ArrayList<>();
    /**
     * Callbacks waiting on the fetch that is running; each is called once when it ends, and then
     * the list is cleared.
     */
    private List<Callback2<List<Contacts>>> callbacks = null;
    /**
     * page is the friend-list page being requested; lastSyncTime is the timestamp sent with each
     * page request.
     */
    private static int page;
    private static long lastSyncTime = 0;

    /**
     * 从服务器分页拉取好友列表并存入数据库, 完成后把排序后的好友列表回调给所有等待中的callback
     */
    public void requestFriendList(final Comparator<Contacts> comparator, boolean forceUpdate, Callback2<List<Contacts>> callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        // The callback is queued before the busy check, so a call made during a running fetch is
        // answered by that fetch. Its comparator and forceUpdate are then ignored.
        callbacks.add(callback);

        if (!isLoadingFriends) {
            isLoadingFriends = true;
            page = 0;
            // For an incremental sync, the contact time of the first friend-state row the cache
            // returns becomes lastSyncTime; if none comes back, lastSyncTime keeps its previous
            // value.
            if (!contactListInvalidate && !forceUpdate) {
                ChatDao<Contacts, ContactsDao> daoChatDao = getContactCache();
                if (daoChatDao != null) {
                    List<Contacts> contacts = daoChatDao.query(1, ContactsDao.Properties.Timestamp,
                            ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_TRUE.getNumber()),
                            ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_SHIELD.getNumber()));
                    if (contacts.size() > 0) {
                        lastSyncTime = contacts.get(0).getContactTime();
                    }
                }

            } else {
                // A forced or invalidated request sends timestamp 0, which starts a full fetch.
                lastSyncTime = 0;
            }

            IMSocketHelper.getInstance().getFriendList(TAG, lastSyncTime, page, 100,
                    600000,
                    new IMSocketHelper.ResultCallback<ImUser.FriendGetListRsp>() {
                        @Override
                        public void onResult(int status, final ImUser.FriendGetListRsp friendGetListRsp) {
                            LogUtil.logDebug(TAG, "toGetFriendList status = " + status);

                            if (status == 0 && friendGetListRsp != null) {
                                pagedContacts.clear();
                                LogUtil.logDebug(TAG, "===== receive =====" + page + ",friendGetListRsp.getInfoCount().size() = " + friendGetListRsp.getInfoCount());
                                int i = 0;
                                for (; i < friendGetListRsp.getInfoCount(); ++i) {
                                    ImUser.FriendInfo info = friendGetListRsp.getInfo(i);
                                    List<Contacts> oldContactList = getContactCache().query(info.getUserid());
                                    // The trailing constructor arguments are defaults. For a
                                    // friend already stored, the unread count, last message time
                                    // and text, and hidden flag are then copied from the stored
                                    // row.
                                    Contacts contactFormatFromFriendInfoObject = new Contacts(info.getUserid()
                                            , info.getEmail()
                                            , info.getFirstname()
                                            , info.getLastname()
                                            , info.getRemarkname()
                                            , info.getTimestamp()
                                            , info.getFstate()
                                            , info.getUstate()
                                            , null
                                            , 0, 0L, true, "", "", "", "", "", "", "");
                                    if (oldContactList != null && oldContactList.size() > 0) {
                                        Contacts oldContact = oldContactList.get(0);
                                        contactFormatFromFriendInfoObject.setNewMsgCount(oldContact.getNewMsgCount());
                                        contactFormatFromFriendInfoObject.setNewMsgTime(oldContact.getNewMsgTime());
                                        contactFormatFromFriendInfoObject.setLastMessage(oldContact.getLastMessage());
                                        contactFormatFromFriendInfoObject.setIsHide(oldContact.isHide());
                                    }
                                    pagedContacts.add(contactFormatFromFriendInfoObject);

                                }

                                // Each page is saved before the next is requested, so earlier
                                // pages stay stored if a later page fails.
                                getContactCache().saveAll(pagedContacts);
                                // A full page of 100 may have more behind it, so the same callback
                                // object is reused for the next page, while a short page of, say,
                                // 37 ends paging. When the total is an exact multiple of 100, one
                                // extra request gets an empty page.
                                if (friendGetListRsp.getInfoCount() == 100) {
                                    page++;

                                    IMSocketHelper.getInstance().getFriendList(TAG, lastSyncTime, page, 100,
                                            600000, this);
                                } else {
                                    // The database query runs on a background thread;
                                    // onPostExecute then runs finish on the main thread, which
                                    // answers the queued callbacks.
                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            sortedContacts = queryFriends(comparator);

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            finish(aVoid);
                                        }

                                        protected void finish(Void aVoid) {
                                            // Only a fetch that received every page marks the list
                                            // valid, which lets the next call sync from
                                            // lastSyncTime.
                                            contactListInvalidate = false;

                                            isLoadingFriends = false;

                                            if (callbacks != null) {
                                                for (Callback2 callback : callbacks) {
                                                    if (callback != null) {
                                                        callback.onResult(0, sortedContacts);
                                                    }
                                                }
                                                callbacks.clear();
                                            }
                                            super.onPostExecute(aVoid);
                                        }

                                    }.execute();

                                }
                            } else {
                                // After a failed page the callbacks still get the stored list with
                                // status 0, but contactListInvalidate is set to true so the next
                                // request starts over from timestamp 0.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        sortedContacts = queryFriends(comparator);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        finish(aVoid);
                                    }

                                    protected void finish(Void aVoid) {
                                        contactListInvalidate = true;

                                        isLoadingFriends = false;

                                        if (callbacks != null) {
                                            for (Callback2 callback : callbacks) {
                                                if (callback != null) {
                                                    callback.onResult(0, sortedContacts);
                                                }
                                            }
                                            callbacks.clear();
                                        }
                                        super.onPostExecute(aVoid);
                                    }

                                }.execute();
                            }

                        }
                    });
        }
    }

    private void sortContacts(List<Contacts> resultList, Comparator<Contacts> comparator) {
        // A null comparator leaves the list in the order it came in.
        if (comparator != null) {
            Collections.sort(resultList, comparator);
        }
    }


    /**
     * Shared by loadFriends and loadVisibleFriends; each call clears and refills this same list
     * object.
     */
    private static List<Contacts> visibleFriendList = new ArrayList<>();

    public void loadVisibleFriends(final Callback2<List<Contacts>> callback) {
        // Reads only the local database, with no server request, then applies the same filter as
        // loadFriends.
        queryFriendsInBackground(null, new Callback2<List<Contacts>>() {
            @Override
            public void onResult(int status, List<Contacts> list) {
                visibleFriendList.clear();
                for (Contacts contact : list) {
                    if (contact.getUserState() != -1) {
                        visibleFriendList.add(contact);
                    }
                }
                if (callback != null) {
                    callback.onResult(0, visibleFriendList);
                }
            }
        });
    }

    public List<Contacts> getFriends() {
        // Runs the query synchronously on the caller's thread, with the letters-first reordering.
        return queryFriends(null);
    }

    public List<Contacts> queryFriends(Comparator<Contacts> comparator) {
        ChatDao<Contacts, ContactsDao> daoChatDao = getContactCache();
        if (daoChatDao == null) {
            return new ArrayList<>();
        } else {
            // Only rows in friend state FST_TRUE or FST_SHIELD are returned; the reordering below
            // assumes they arrive grouped by the first character of the alias.
            List<Contacts> resultList = daoChatDao.query(false, ContactsDao.Properties.RemarkName,
                    ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_TRUE.getNumber()),
                    ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_SHIELD.getNumber())
            );
            if (comparator == null) {
                // 把以字母开头的联系人移到最前, 其前面的排在其后, 大于'z'的保持在最后
                int start = -1;
                int end = -1;
                for (int i = 0; i < resultList.size(); i++) {
                    String alias = resultList.get(i).getAlias();
                    char cc = '1';
                    if (!TextUtils.isEmpty(alias)) {
                        cc = resultList.get(i).getAlias().toLowerCase().charAt(0);
                    }
                    if (start < 0 && cc >= 'a' && cc <= 'z') {
                        start = i;
                    }
                    if (cc > 'z') {
                        end = i;
                        break;
                    }
                }
                if (start > 0) {
                    List<Contacts> contactsList;
                    if (end < 0)
                        contactsList = new ArrayList<>(resultList.subList(start, resultList.size()));
                    else
                        contactsList = new ArrayList<>(resultList.subList(start, end));

                    contactsList.addAll(resultList.subList(0, start));
                    if (end < 0)
                        return contactsList;
                    contactsList.addAll(resultList.subList(end, resultList.size()));
                    return contactsList;
                } else
                    return resultList;
            } else {
                // With a comparator, the list is sorted in place and the letters-first reordering
                // is skipped.
                sortContacts(resultList, comparator);
                return resultList;
            }
        }
    }

    public void queryFriendsAsync(Callback2<List<Contacts>> callback) {
        queryFriendsInBackground(null, callback);
    }


    public interface Callback2<T> {
        /**
         * status is 0 on the paths in this class that call it, and t is the result list.
         */
        void onResult(int status, T t);
    }

    public void queryFriendsInBackground(final Comparator<Contacts> comparator, final Callback2<List<Contacts>> finishCallback) {
        // queryFriends runs in doInBackground, and the result is delivered in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, Void>() {
            List<Contacts> contacts;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                contacts = queryFriends(comparator);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finish(aVoid);
            }

            protected void finish(Void aVoid) {
                if (finishCallback != null) {
                    finishCallback.onResult(0, contacts);
                }
                super.onPostExecute(aVoid);
            }

        }.execute();
    }

    /**
     * 根据id查询contact对象, 这也是数据库中的主键
     * 没有返回空对象的意思
     *
     * @param contactId 好友id, 亦即联系人id
     * @return 查询到的对应的联系人对象, 返回时不会为null,
     */
    public Contacts getContact(long contactId) {
        // Never returns null: an id not in the table yields a new empty Contacts rather than null.
        Contacts contact;
        if (getContactCache() != null) {
            List<Contacts> contacts = getContactCache().query(contactId);
            contact = contacts != null && !contacts.isEmpty() ? contacts.get(0) : new Contacts();

        } else {
            contact = new Contacts();
        }

        return contact;
    }

    public boolean hasLargeFriendList() {

        // Counts the rows in friend state FST_TRUE or FST_SHIELD; 2000 or more counts as large.
        ChatDao<Contacts, ContactsDao> daoChatDao = getContactCache();
        if (daoChatDao != null) {
            return
                    daoChatDao.query(ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_TRUE.getNumber()),
                            ContactsDao.Properties.Fstate.eq(ImBase.FriendStateType.FST_SHIELD.getNumber())).size() >= 2000;
        } else {
            return false;
        }
    }

    public void refreshGroup(long groupId, final boolean clearTimestamp, final Handler handler) {
        IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
        // Merges the server group with local unread fields, optionally zeroes its timestamp, saves
        // it, and then does a full member refresh at timestamp 0.
        imSocketHelper.getGroupInfo(TAG, groupId, new IMSocketHelper.ResultCallback<ImUser.GroupGetInfoRsp>() {
            @Override
            public void onResult(int status, ImUser.GroupGetInfoRsp groupGetInfoRsp) {
                LogUtil.logDebug(TAG, "updateOrAddGroupAndMemberFromServer onResponse status=" + status);
                if (status == 0 && groupGetInfoRsp != null) {
                    ImUser.GroupInfo groupInfo = groupGetInfoRsp.getGroupinfo();
                    Group newMsgGroup = buildGroup(groupInfo);
                    if (clearTimestamp) {
                        newMsgGroup.setTimestamp(0L);
                    }
                    // The save has to come first, because refreshGroupMembers loads the group by
                    // id and reports -1 if it is missing.
                    getGroupCache().save(newMsgGroup);
                    refreshGroupMembers(0L, newMsgGroup, handler);
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /**
     * 把群组标记为激活状态并保存
     */
    public void activateGroup(Group group) {
        // Sets state and gstate to 1 and the hidden flag, then saves the group at once.
        group.setState(1);
        group.setGstate(1);
        group.setHide(true);
        getGroupCache().save(group);
    }

    public void activateGroup(long groupId) {
        // Does nothing when no group with this id is stored.
        List<Group> groupList = getGroupCache().query(groupId);
        if (groupList != null && groupList.size() > 0) {
            Group group = groupList.get(0);
            group.setState(1);
            group.setGstate(1);
            group.setHide(true);
            getGroupCache().save(group);

        }
    }

    public void refreshFriends(final Handler timeout) {
        IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
        // Pulls the friend list from timestamp 0 and skips entries with an empty email or alias.
        // It stores each friend's create time as the contact time and always reports the status to
        // the handler.
        imSocketHelper.getFriendListDefault(TAG, 0L, new IMSocketHelper.ResultCallback<ImUser.FriendGetListRsp>() {

            @Override
            public void onResult(int status, ImUser.FriendGetListRsp recentGetContactRsp) {
                if (status == 0 && recentGetContactRsp != null) {
                    LogUtil.logDebug(TAG, "updateNewFriendsFromServer recentGetContactRsp.size() " + recentGetContactRsp.getInfoList().size());
                    List<ImUser.FriendInfo> friendInfolist = recentGetContactRsp.getInfoList();
                    List<Contacts> contactsList = new ArrayList<>(friendInfolist.size());
                    for (ImUser.FriendInfo friendInfo : friendInfolist) {
                        List<Contacts> formatContactList = new ArrayList<>(1);
                        boolean findContactFromDB = fillContactFromFriendInfo(friendInfo, formatContactList);

                        Contacts lastContacts = formatContactList.get(0);
                        if (TextUtils.isEmpty(lastContacts.getEmail()) || TextUtils.isEmpty(lastContacts.getAlias())) {
                            continue;
                        }
                        if (!findContactFromDB) {
                            lastContacts.setIsHide(true);
                        }
                        lastContacts.setContactTime(friendInfo.getCreatetime());
                        contactsList.add(lastContacts);
                    }
                    getContactCache().saveAll(contactsList);
                }
                timeout.sendEmptyMessage(status);
            }
        });

    }

    public void refreshGroups(long timestamp, final Handler timeout) {
        IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
        imSocketHelper.getGroupList(TAG, timestamp, new IMSocketHelper.ResultCallback<ImUser.GroupGetListRsp>() {
            @Override
            public void onResult(int status, final ImUser.GroupGetListRsp groupListRsp) {
                // Status 0 with no response body clears the whole group cache.
                if (status == 0) {
                    if (groupListRsp != null) {
                        List<Group> groupList = new ArrayList<>();
                        for (ImUser.GroupInfo grp : groupListRsp.getGroupinfoList()) {
                            Group newMsgGroup = buildGroup(grp);
                            groupList.add(newMsgGroup);

                        }

                        // Groups whose state is 1 go through activateGroup, which saves each one
                        // on its own before saveAll saves the whole list again.
                        for (Group group : groupList) {
                            if (group.getState() == 1) {
                                activateGroup(group);
                            }
                        }

                        getGroupCache().saveAll(groupList);
                    } else {
                        getGroupCache().clear();
                    }

                    timeout.sendEmptyMessage(0);
                } else {
                    timeout.sendEmptyMessage(status);
                }

            }

        });

    }

    public List<Group> getUnsyncedGroups() {
        // Groups not hidden, with group state other than 1, and with positive timestamp and
        // new-message time; the bare Timestamp property is passed to the query alongside these
        // conditions.
        return getGroupCache().query(GroupDao.Properties.Hidden.eq(false),
                GroupDao.Properties.GroupState.notEq(1),
                GroupDao.Properties.Timestamp,
                GroupDao.Properties.Timestamp.gt(0),
                GroupDao.Properties.NewMsgTime.gt(0));
    }

    public ArrayList<Contacts> getPendingContacts() {
        // Contacts not hidden, with positive timestamp and new-message time, returned as a new
        // ArrayList that the caller may change.
        List<Contacts> contactses = new ArrayList<>();
        ChatDao<Contacts, ContactsDao> daoChatDao = getContactCache();
        if (daoChatDao != null) {
            contactses = daoChatDao.query(ContactsDao.Properties.Timestamp, ContactsDao.Properties.IsHide.eq(false),
                    new org.greenrobot.greendao.query.WhereCondition[]{ContactsDao.Properties.Timestamp.gt(0),
                            ContactsDao.Properties.Newmsgtime.gt(0)});
        }

        return new ArrayList<>(contactses);
    }

    /**
     * 采用黑名单方式， 以后的类型就自动加上了
     */
    public static boolean shouldSaveNotice(ImUser.IMMsgData msgData) {
        // Message types 256, 257, 258, 260, 263 and 264 can be rejected, and anything else is
        // saved. When the content fails to parse, the error is printed and the notice is kept. For
        // example, type 263 from another user's id is not saved.
        boolean shouldSave = true;
        switch (msgData.getMsgtype()) {
            case 256:
                // Type 256 is not saved when it is addressed to this account, when its source is 1
                // with target 0, or when the parsed invite lists this account.
                if (msgData.getToid() == UserManager.native_getAccountUserId()) {
                    shouldSave = false;
                } else if (msgData.getSource() == 1 && msgData.getToid() == 0) {
                    shouldSave = false;
                } else {
                    try {
                        ImUser.MeetingInviteReq meetingInviteReq = ImUser.MeetingInviteReq.parseFrom(msgData.getContent());
                        if (meetingInviteReq.getUseridsList().contains(UserManager.native_getAccountUserId())) {
                            shouldSave = false;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 257:
                try {
                    ImUser.MeetingInviteRsp inviteRsp = ImUser.MeetingInviteRsp.parseFrom(msgData.getContent());
                    // Type 257 involving this account on either side is kept only when accept
                    // equals 1.
                    if (msgData.getFromid() == UserManager.native_getAccountUserId() || msgData.getToid() == UserManager.native_getAccountUserId()) {
                        if (inviteRsp.getAccept() != 1) {
                            shouldSave = false;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;

            case 260:
                try {
                    ImUser.MeetingModUserReq meetingInviteReq = ImUser.MeetingModUserReq.parseFrom(msgData.getContent());
                    if (meetingInviteReq.getMemberidsList().contains(UserManager.native_getAccountUserId())) {
                        shouldSave = false;
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;

            case 258:
                try {
                    ImUser.MeetingCreateReq meetingInviteReq = ImUser.MeetingCreateReq.parseFrom(msgData.getContent());
                    if (meetingInviteReq.getMemberidsList().contains(UserManager.native_getAccountUserId())) {
                        shouldSave = false;
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;

            case 263:
            case 264:
                if (msgData.getFromid() != UserManager.native_getAccountUserId()) {
                    shouldSave = false;

                }
                break;
            default:
                break;
        }

        return shouldSave;
    }

    private int saveNotices(ImUser.IMMsgDataList imMsgDataList) {

        // Counts the notices handed to saveAll, which the paging code ignores; an empty page skips
        // the save and returns 0.
        long start = System.currentTimeMillis();
        List<Notice> noticeList = new ArrayList<>(imMsgDataList.getMsgdataCount());
        if (imMsgDataList.getMsgdataCount() > 0) {
            for (ImUser.IMMsgData msgData : imMsgDataList.getMsgdataList()) {
                if (!shouldSaveNotice(msgData)) {
                } else {
                    Notice notice = EntityTools.toNotice(msgData);
                    if (notice != null) {
                        noticeList.add(notice);
                    }
                }
            }
            try {
                // An IllegalStateException from the save is printed and swallowed, so the count is
                // still returned.
                getNoticeCache().saveAll(noticeList);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        long end = System.currentTimeMillis();
        LogUtil.logDebug(TAG, "saveNoticeList2DB used " + (end - start) + " ms" + ", Thread " + Thread.currentThread().getName());

        return noticeList.size();
    }

    /**
     * 向服务器按来源依次分页请求通知数据并保存到数据库, 同一时间只有一个请求流程在进行
     */
    public void fetchNotices(final LinkedList<Integer> monitorSources, final long timestamp, final Handler handler) {
        LogUtil.logDebug(TAG, "main Thread " + Thread.currentThread().getName());

        // monitorSources must not be empty: getFirst here throws NoSuchElementException, even
        // while a fetch is already running.
        LogUtil.logDebug(TAG, String.format(Locale.getDefault(), "从服务器更新通知列表timestamp = %d, 拿%s来源的第1页通知", timestamp, ImBase.MsgSource.valueOf(monitorSources.getFirst())));

        if (!isRequestingNoticeList) {
            isRequestingNoticeList = true;
            // Handler() binds to the calling thread's Looper, so this has to be called on a thread
            // that has one.
            final Handler referenceHandler = new Handler();
            // Clears the busy flag; fetchNoticePage posts it after a delay as a timeout, or at
            // once on failure or completion.
            final Runnable finishCallback = new Runnable() {
                @Override
                public void run() {
                    isRequestingNoticeList = false;
                }
            };

            final int sourceIndex = 0, page = 0;
            fetchNoticePage(referenceHandler, finishCallback, monitorSources, sourceIndex, page, timestamp, 0, handler);
        }
    }

    private void fetchNoticePage(final Handler referenceHandler, final Runnable finishCallback,
                                 final LinkedList<Integer> monitorSources, final int sourceIndex, final int page,
                                 final long timestamp, final long lastMsgTime, final Handler handler) {
        // Once the flag is cleared, by timeout or completion, any further page call stops here.
        if (isRequestingNoticeList) {
            // 超时后自动结束请求状态
            referenceHandler.removeCallbacks(finishCallback);
            referenceHandler.postDelayed(finishCallback, 17000L);
            IMSocketHelper.ResultCallback<ImUser.MsgGetNotifyRsp> storeNoticeCallback = new IMSocketHelper.ResultCallback<ImUser.MsgGetNotifyRsp>() {
                @Override
                public void onResult(final int status, final ImUser.MsgGetNotifyRsp msgGetNotifyRsp) {
                    // A failure ends the chain at once and sends what = status with arg1 0.
                    if (status != 0 || msgGetNotifyRsp == null) {
                        referenceHandler.removeCallbacks(finishCallback);
                        referenceHandler.post(finishCallback);
                        LogUtil.logError(TAG, "isRequestingNoticeList = " + isRequestingNoticeList);
                        Message msg = handler.obtainMessage(status, 0, 0);
                        handler.sendMessage(msg);
                    } else {
                        long startTime = System.currentTimeMillis();
                        long delayMillis = 17000;
                        // The 17-second timeout restarts for every page that arrives, so only a
                        // stall between pages ends the fetch.
                        referenceHandler.removeCallbacks(finishCallback);
                        referenceHandler.postDelayed(finishCallback, delayMillis);
                        ImUser.IMMsgDataList imMsgDataList = msgGetNotifyRsp.getMsgdatas();

                        new AsyncTask<ImUser.IMMsgDataList, Integer, Long[]>() {

                            @Override
                            protected Long[] doInBackground(ImUser.IMMsgDataList... params) {
                                ImUser.IMMsgDataList imMsgDataList = params[0];
                                int saveCount = saveNotices(imMsgDataList);
                                if (saveCount == 0) {
                                    if (page == 0) {
                                        LogUtil.logDebug(TAG, ImBase.MsgSource.valueOf(monitorSources.get(sourceIndex)) + "来源的通知数量是0 ");
                                    }
                                }
                                long currentMsgCount = imMsgDataList.getMsgdataCount();
                                // A full page of 100 or more also returns its last record's time;
                                // a shorter page returns 0 for it.
                                long altMsgTime = currentMsgCount >= 100 ? imMsgDataList.getMsgdata(imMsgDataList.getMsgdataCount() - 1).getTime() : 0;

                                return new Long[]{currentMsgCount, altMsgTime};
                            }

                            @Override
                            protected void onPostExecute(Long[] longs) {
                                long currentMsgCount = longs[0];
                                long altMsgTime = longs[1];

                                // A full page asks for the next page of the same source. Otherwise
                                // the next source starts at page 0, and after the last source arg1
                                // 1 marks completion. For sources [A, B], where A returns 100 then
                                // 30 and B returns 0, the handler gets arg1 0, 0, then 1.
                                if (currentMsgCount >= 100) {
                                    LogUtil.logDebug(TAG, String.format(Locale.getDefault(), "从服务器更新通知列表timestamp = %d, 拿%s来源的第%d页通知", timestamp, ImBase.MsgSource.valueOf(monitorSources.get(sourceIndex)), page + 2));
                                    Message msg = handler.obtainMessage(status, 0, 0);
                                    handler.sendMessage(msg);
                                    fetchNoticePage(referenceHandler, finishCallback, monitorSources, sourceIndex, page + 1, timestamp, altMsgTime, handler);
                                } else if (sourceIndex + 1 < monitorSources.size()) {
                                    LogUtil.logDebug(TAG, String.format(Locale.getDefault(), "从服务器更新通知列表timestamp = %d, 拿%s来源的第1页通知", timestamp, ImBase.MsgSource.valueOf(monitorSources.get(sourceIndex + 1))));
                                    Message msg = handler.obtainMessage(status, 0, 0);
                                    handler.sendMessage(msg);
                                    fetchNoticePage(referenceHandler, finishCallback, monitorSources, sourceIndex + 1, 0, timestamp, 0, handler);
                                } else {
                                    LogUtil.logDebug(TAG, "拉取数据完了,从数据库更新列表");
                                    referenceHandler.removeCallbacks(finishCallback);
                                    referenceHandler.post(finishCallback);
                                    Message msg = handler.obtainMessage(status, 1, 0);
                                    handler.sendMessage(msg);
                                }
                            }

                        }.execute(imMsgDataList);

                        long usedTime = System.currentTimeMillis() - startTime;
                        LogUtil.logDebug(TAG, "处理一页通知数据 used " + usedTime + " ms");
                    }
                }
            };

            // Each request asks for up to 100 notices of one source at the given timestamp and
            // page.
            IMSocketHelper.getInstance().getNotifies(TAG, monitorSources.get(sourceIndex), timestamp, page, 100, storeNoticeCallback);
        }
    }

    public boolean isDatabaseOpen() {
        // Reports only whether the database field is set; a close from outside this class is not
        // detected.
        return database != null;
    }

    public ChatDao getContactCache() {
        // With no cache set, before openDatabase or after closeDatabase, each call builds a new
        // wrapper with its own lock. That lock is not in cacheLocks, so it shares no locking with
        // other callers.
        if (contactsCache == null) {
            return new ChatDao<>(contactsDao, ContactsDao.Properties.PrimaryKey, new ReentrantReadWriteLock());
        } else {
            return contactsCache;
        }
    }

    public ChatDao getUserCache() {
        // Same fallback as getContactCache, keyed by UserDao Id.
        return userCache == null ? new ChatDao<>(userDao, UserDao.Properties.Id, new ReentrantReadWriteLock()) : userCache;
    }

    public ChatDao getGroupCache() {
        return groupCache == null ? new ChatDao<>(groupDao, GroupDao.Properties.Id, new ReentrantReadWriteLock()) : groupCache;
    }

    public ChatDao getMessageCache() {
        return messageCache == null ? new ChatDao<>(messageDao, MessageDao.Properties.Id, new ReentrantReadWriteLock()) : messageCache;
    }

    public ChatDao getNoticeCache() {
        return noticeCache == null ? new ChatDao<>(noticeDao, NoticeDao.Properties.Id, new ReentrantReadWriteLock()) : noticeCache;
    }

    public ChatDao getJoinCache() {
        return joinGroupCache == null ? new ChatDao<>(joinGroupDao, JoinGroupWithContactsDao.Properties.Id, new ReentrantReadWriteLock()) : joinGroupCache;
    }
}
