/*
 * Applies incoming group events and chat messages to the local caches behind DatabaseManager, then
 * tells AppEntry.ImMessageListener listeners about them. Each event is converted to a Message2 by
 * EntityTools, and member and info changes also decode a protobuf request from the event content.
 * Listeners are called either at once or from a Handler callback that runs when a group refresh,
 * member fetch or direct post delivers to it. For chat messages, a contact or group missing from
 * the cache is first stored as a placeholder row and then filled in through IMSocketHelper before
 * listeners are told. Methods that create a Handler must run on a thread with a Looper.
 */
package com.galratra.android.utils;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All methods are static and keep no state of their own; everything they change lives in the
 * DatabaseManager caches and in the objects passed in.
 */
public final class IncomingMessageUtil {

    public static void handleGroupCreate(ImUser.IMMsgData imMsgData, final AppEntry entry) {

        final Message2 message = EntityTools.toMessage(imMsgData);
        DatabaseManager.getInstance().getMessageCache().insertOrReplace(EntityTools.toMessage(imMsgData));

        // Listeners hear of the event only when refreshGroup delivers a message to this Handler,
        // so if it never does, no listener is called. The Handler binds to the calling thread's
        // Looper, and the callback runs there.
        DatabaseManager.getInstance().refreshGroup(imMsgData.getGroupid(), true,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        for (AppEntry.ImMessageListener listener : entry.getImMessageListeners()) {
                            listener.onMessageTypeReceived(ImBase.MsgType.MT_GROUP_CREATE, message);
                        }

                        // Returning false lets Handler.handleMessage run as well, which does
                        // nothing here because the Handler is not subclassed.
                        return false;
                    }
                })
        );
    }

    public static void handleGroupDelete(ImUser.IMMsgData imMsgData, final AppEntry entry) {

        // Nothing is fetched from the server on this path, and listeners are called synchronously
        // on the calling thread.
        DatabaseManager.getInstance().activateGroup(imMsgData.getGroupid());

        final Message2 message = EntityTools.toMessage(imMsgData);
        DatabaseManager.getInstance().getMessageCache().insertOrReplace(message);

        for (AppEntry.ImMessageListener listener : entry.getImMessageListeners()) {
            listener.onMessageTypeReceived(ImBase.MsgType.MT_GROUP_DELETE, message);
        }
    }

    public static void handleGroupUserMod(ImUser.IMMsgData imMsgData, final AppEntry entry) {

        final Message2 message = EntityTools.toMessage(imMsgData);

        ImUser.GroupModUserReq groupModUserReq;
        try {
            // Writes the raw payload bytes to the error log, which only appears while LogUtil is
            // enabled.
            LogUtil.logError("ImMessageUtil", Arrays.toString(imMsgData.getContent().toByteArray()));
            // A payload that fails to parse ends the method, so nothing is cached and no listener
            // hears of the event.
            groupModUserReq = ImUser.GroupModUserReq.parseFrom(imMsgData.getContent().toByteArray());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return;
        }

        // Shared by every branch below. Whatever message reaches it, listeners are told
        // MT_GROUP_USER_MOD with the message converted above.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                for (AppEntry.ImMessageListener listener : entry.getImMessageListeners()) {
                    listener.onMessageTypeReceived(ImBase.MsgType.MT_GROUP_USER_MOD, message);
                }

                return false;
            }
        });

        // 做相关缓存的更新
        List<Long> memberidsList = groupModUserReq.getMemberidsList();
        long gid = groupModUserReq.getGroupid();

        // Only the group with this id that is not deleted (groupState 1) is matched. A deleted
        // group falls through to a full refresh from the server.
        List<Group> gpList = DatabaseManager.getInstance().getGroupCache()
                .queryWhere(GroupDao.Properties.Id.eq(gid), GroupDao.Properties.GroupState.notEq(1));
        // Only the first matching row is edited, and gstate picks the action. Any gstate other
        // than 0, 1 or 2 leaves the caches and listeners untouched.
        if (gpList != null && gpList.size() > 0) {
            Group group = gpList.get(0);
            if (groupModUserReq.getGstate() == 0) {
                // Example: a stored count of 10 and 3 member ids gives 13. The count grows by the
                // list size without checking the ids against the current members.
                group.setMemberCount(group.getMemberCount() + memberidsList.size());
                DatabaseManager.getInstance().getGroupCache().insertOrReplace(group);
                // Listeners are told only through handler, so the notice waits until
                // fetchFriendInfos delivers to it.
                DatabaseManager.getInstance().addMembersToGroup(gid, memberidsList);
                //做消息插入
                DatabaseManager.getInstance().getMessageCache().insertOrReplace(message);

                //获取好友信息
                DatabaseManager.getInstance().fetchFriendInfos(memberidsList, handler);

            } else if (groupModUserReq.getGstate() == 1) {
                // Join rows are keyed by makeJoinKey(gid, memberid), so one key is built per
                // removed member and all of them are deleted in a single call.
                List<Long> keyList = new ArrayList<>(memberidsList.size());
                for (Long memberid : memberidsList) {
                    keyList.add(DatabaseManager.getInstance().makeJoinKey(gid, memberid));
                }

                DatabaseManager.getInstance().getJoinCache().deleteByKeys(keyList);
                // 更新所在群成员count
                group.setMemberCount(group.getMemberCount() - memberidsList.size());
                // Example: a stored count of 10 with 3 removed ids gives 7. The result is not
                // clamped, so more ids than the stored count would leave it below zero.
                DatabaseManager.getInstance().getGroupCache().insertOrReplace(group);
                // message插入缓存
                DatabaseManager.getInstance().getMessageCache().insertOrReplace(message);

                // No server call is needed here, so the handler is posted to directly. Listeners
                // still run later, from the Looper's queue, not inside this call.
                handler.sendEmptyMessage(0);

            } else if (groupModUserReq.getGstate() == 2) {

                // This branch only logs: the message is not cached and listeners are not called.
                LogUtil.logError("ImMessageUtil", "groupModUserReq " + "getGstate=" + groupModUserReq.getGstate() + ", getMemberidsCount="
                        + groupModUserReq.getMemberidsCount() + "," + "getGroupid" + groupModUserReq
                        .getGroupid());
            }

        } else {
            // With no usable local group, the whole group is reloaded and handler notifies
            // listeners once the refresh delivers to it. The message itself is not put in the
            // message cache on this path.
            DatabaseManager.getInstance().refreshGroup(imMsgData.getGroupid(), true,
                    handler);
        }
    }

    public static void handleGroupUserDel(ImUser.IMMsgData imMsgData, final AppEntry entry) {

        final Message2 message = EntityTools.toMessage(imMsgData);

        // Acts only when the event is addressed to the current account and was sent by another
        // user. Otherwise the converted message is dropped without caching or any notice.
        if (imMsgData.getToid() == (UserManager.native_getAccountUserId()) &&
                imMsgData.getFromid() != (UserManager.native_getAccountUserId())) {

            DatabaseManager.getInstance().activateGroup(imMsgData.getGroupid());

            DatabaseManager.getInstance().getMessageCache().insertOrReplace(message);

            for (AppEntry.ImMessageListener listener : entry.getImMessageListeners()) {
                listener.onMessageTypeReceived(ImBase.MsgType.MT_GROUP_USER_DEL, message);
            }
        }
    }

    public static void handleGroupInfoMod(ImUser.IMMsgData imMsgData, final AppEntry entry) {

        ImUser.GroupModInfoReq groupModInfoReq;

        List<Group> gpList;

        try {
            // On a parse failure the method returns before the message is cached or listeners are
            // told.
            groupModInfoReq = ImUser.GroupModInfoReq.parseFrom(imMsgData.getContent().toByteArray());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return;
        }

        // The renamed Group object is written back to the cache here. If the group is unknown,
        // it is refreshed without a callback, and listeners are told before that refresh finishes.
        if (null != (gpList = DatabaseManager.getInstance().getGroupCache().queryById(groupModInfoReq.getGroupid())) && gpList.size() > 0) {
            Group group = gpList.get(0);
            // Only the group name is taken from the request; the other fields keep their cached
            // values.
            group.setGroupname(groupModInfoReq.getGroupname());
            DatabaseManager.getInstance().getGroupCache().update(group);
        } else {
            DatabaseManager.getInstance().refreshGroup(groupModInfoReq.getGroupid(), true, null);
        }

        final Message2 message = EntityTools.toMessage(imMsgData);
        // The message is stored and listeners are told in both branches above, whether or not the
        // group was known.
        DatabaseManager.getInstance().getMessageCache().insertOrReplace(message);

        for (AppEntry.ImMessageListener listener : entry.getImMessageListeners()) {
            listener.onMessageTypeReceived(ImBase.MsgType.MT_GROUP_INFO_MOD, message);
        }
    }

    /** {@link IncomingMessageUtil#handleGroupMessage(Resources, Message2, boolean, ArrayList)} */
    public static void handlePrivateMessage(final Resources resources,
                                            final Message2 message,
                                            final boolean isMessageCountIncrement,
                                            final ArrayList<AppEntry.ImMessageListener> listeners) {
        // The message's contactid picks the conversation, and only the first returned row is used.
        List<Contacts> contactList = DatabaseManager.getInstance().getContactCache().queryById(message.getContactid());
        if (contactList != null && contactList.size() > 0) {

            Contacts contacts = contactList.get(0);
            LogUtil.logDebug("ImMessageUtil", "\u6536\u5230\u79c1\u804a\u6d88\u606f contact = " + contacts);

            // A sender who is neither a friend nor a new friend gets friend status 5, which the
            // update call below saves.
            if (!ContactTools.isFriend(contacts)
                    && !ContactTools.isNewFriend(contacts)) {
                LogUtil.logDebug("ImMessageUtil", "\u5427\u53d1\u6d88\u606f\u6765\u7684\u964c\u751f\u4eba\u6539\u6210\u65b0\u670b\u53cb");
                contacts.setFriendStatus(5);
            }

            contacts.getMessages().add(message);

            // 更新列表（最后一条消息啥的）
            if (isMessageCountIncrement) {
                // The preview and unread count change only when counting is on. When it is off,
                // the message is still attached and saved.
                updateContactFromMessage(resources, message, contacts, true);
            }

            DatabaseManager.getInstance().getContactCache().update(contacts);

            // Listeners receive the same flag that decided whether the unread update ran.
            if (isMessageCountIncrement) {
                for (AppEntry.ImMessageListener listener : listeners) {
                    listener.onMessageReceived(message, true);
                }
            } else {
                for (AppEntry.ImMessageListener listener : listeners) {
                    listener.onMessageReceived(message, false);
                }
            }

        } else {
            // A placeholder row is stored at once, with "##" as email and alias, until the server
            // reply is written with insertOrReplace.
            Contacts contacts = new Contacts();
            contacts.setId(message.getContactid());
            contacts.setEmail("##");
            contacts.setAlias("##");
            contacts.setContactTime(0);

            DatabaseManager.getInstance().getContactCache().insertOrReplace(contacts);

            // ids keeps the requested id for the callback, including its error log.
            final long[] ids = {contacts.getId()};
            IMSocketHelper.getInstance().getFriendInfo("ImMessageUtil", ids, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                @Override
                public void onResult(int status, ImUser.FriendGetInfoRsp response) {
                    // A null response ends the callback without touching the placeholder or
                    // calling listeners, and an empty info list is only logged. The status
                    // argument is not examined.
                    if (response != null) {
                        List<ImUser.FriendInfo> infoList = response.getInfoList();
                        if (infoList != null && infoList.size() > 0) {
                            ImUser.FriendInfo info = infoList.get(0);
                            Contacts cfi = EntityTools.toContacts(info);
                            cfi.setContactTime(0);
                            // A blank alias falls back to the display name, the same rule used for
                            // group senders below.
                            if (StringUtils.isBlank(cfi.getAlias())) {
                                cfi.setAlias(cfi.getDisplayName());
                            }
                            DatabaseManager.getInstance().getContactCache().insertOrReplace(cfi);

                            if (isMessageCountIncrement) {
                                // Unlike the known-contact path, the summary is updated before the
                                // message is attached. Both changes are saved by the update call
                                // that follows.
                                updateContactFromMessage(resources, message, cfi, true);
                            }
                            cfi.getMessages().add(message);

                            DatabaseManager.getInstance().getContactCache().update(cfi);

                            if (isMessageCountIncrement) {
                                for (AppEntry.ImMessageListener listener : listeners) {
                                    listener.onMessageReceived(message, true);
                                }
                            } else {
                                for (AppEntry.ImMessageListener listener : listeners) {
                                    listener.onMessageReceived(message, false);
                                }
                            }

                            LogUtil.logInfo("ImMessageUtil", "\u63d2\u5165\u8054\u7cfb\u4eba\u548cmessage\u5230\u6570\u636e\u5e93\uff0c message.id = " + message.getId() + ", contacts.id = " + cfi.getId());
                        } else {
                            LogUtil.logError("ImMessageUtil", "\u672a\u4ece\u670d\u52a1\u5668\u53d6\u5230\u8054\u7cfb\u4eba\u4fe1\u606f id = " + ids[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * {@link IncomingMessageUtil#handlePrivateMessage(Resources, Message2, boolean, ArrayList)}
     */
    public static void handleGroupMessage(final Resources resources,
                                          final Message2 message,
                                          final boolean isMessageCountIncrement,
                                          final ArrayList<AppEntry.ImMessageListener> listeners) {
        // 群聊
        if (message.getGroupid() > 0) {
            // Reached only for a positive group id. Otherwise the method returns with no cache
            // change and no listener call.
            List<Group> gpList = DatabaseManager.getInstance().getGroupCache().queryById(message.getGroupid());
            //能找到群，不需要刷新、获取
            if (gpList != null && gpList.size() > 0) {
                Group group = gpList.get(0);
                group.getMessageList().add(message);

                if (isMessageCountIncrement) {
                    updateGroupFromMessage(resources, message, group, true);
                }

                DatabaseManager.getInstance().getGroupCache().update(group);

                //看看本地 Contacts 里有信息吗 进行刷新
                Contacts fromContacts = DatabaseManager.getInstance().getContact(message.getFromid());
                // A sender with no local contact is fetched first, and listeners hear of the
                // message only after a status 0 reply with at least one info. A failed or empty
                // reply means no notice, though the group is already saved either way.
                if (null == fromContacts) {
                    IMSocketHelper.getInstance().getFriendInfo("ImMessageUtil", new long[]{message.getFromid()},
                            new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                                @Override
                                public void onResult(int status, ImUser.FriendGetInfoRsp response) {
                                    if (status == 0 && response != null) {
                                        List<ImUser.FriendInfo> infoList = response.getInfoList();
                                        if (infoList != null && infoList.size() > 0) {
                                            Contacts contacts = EntityTools.toContacts(infoList.get(0));
                                            contacts.setContactTime(0);
                                            if (StringUtils.isBlank(contacts.getAlias())) {
                                                contacts.setAlias(contacts.getDisplayName());
                                            }
                                            // Only the contact row is written here; the message
                                            // stays attached to the group, not to the contact.
                                            DatabaseManager.getInstance().getContactCache().insertOrReplace(contacts);

                                            for (AppEntry.ImMessageListener listener : listeners) {
                                                listener.onMessageReceived(message, isMessageCountIncrement);
                                            }

                                            LogUtil.logInfo("ImMessageUtil", "\u63d2\u5165\u8054\u7cfb\u4eba\u548cmessage\u5230\u6570\u636e\u5e93\uff0c message.id = " + message.getId() + ", contacts.id = " + contacts.getId());
                                        }
                                    }
                                }
                            });
                } else {
                    for (AppEntry.ImMessageListener listener : listeners) {
                        listener.onMessageReceived(message, isMessageCountIncrement);
                    }
                }
            } else {
                // A placeholder with timestamp 0 is stored at once so the group exists locally.
                // The message is attached only to the fetched copy below, not to this placeholder.
                final Group group1 = new Group();
                group1.setId(message.getGroupid());
                group1.setTimestamp(0);
                DatabaseManager.getInstance().getGroupCache().insertOrReplace(group1);
                IMSocketHelper.getInstance().getGroupInfo("ImMessageUtil", message.getGroupid(), new IMSocketHelper.ResultCallback<ImUser.GroupGetInfoRsp>() {
                    @Override
                    public void onResult(int status, ImUser.GroupGetInfoRsp response) {
                        // Any non-null response is used whatever the status, while a null one
                        // leaves the placeholder in place and notifies no one.
                        if (response != null) {
                            ImUser.GroupInfo groupInfo = response.getGroupinfo();
                            Group update = EntityTools.toGroupEntity(groupInfo);
                            update.setTimestamp(0);

                            if (isMessageCountIncrement) {
                                updateGroupFromMessage(resources, message, update, true);
                            }

                            DatabaseManager.getInstance().getGroupCache().insertOrReplace(update);

                            update.getMessageList().add(message);
                            DatabaseManager.getInstance().getGroupCache().update(update);

                            // Creating this Handler needs the thread that runs the socket callback
                            // to have a Looper, and the member-refresh reply is handled on that
                            // thread.
                            DatabaseManager.getInstance().refreshGroupMembers(0, update, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    LogUtil.logInfo("ImMessageUtil", "updateGroupMemberFromServer toGetFriendInfo onResponse status = " + msg.what);
                                    // Only a what of 0 from the member refresh goes on to the
                                    // sender lookup. A known sender reaches the listeners at once
                                    // on this path.
                                    if (msg.what == 0) {
                                        //看看本地 Contacts 里有信息吗 进行刷新
                                        Contacts fromContacts = DatabaseManager.getInstance().getContact(message.getFromid());
                                        if (null == fromContacts) {
                                            IMSocketHelper.getInstance().getFriendInfo("ImMessageUtil", new long[]{message.getFromid()},
                                                    new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                                                        @Override
                                                        public void onResult(int status, ImUser.FriendGetInfoRsp response) {
                                                            if (status == 0 && response != null) {
                                                                List<ImUser.FriendInfo> infoList = response.getInfoList();
                                                                if (infoList != null && infoList.size() > 0) {
                                                                    Contacts contacts = EntityTools.toContacts(infoList.get(0));
                                                                    contacts.setContactTime(0);
                                                                    if (StringUtils.isBlank(contacts.getAlias())) {
                                                                        contacts.setAlias(contacts.getDisplayName());
                                                                    }

                                                                    DatabaseManager.getInstance().getContactCache().insertOrReplace(contacts);

                                                                    for (AppEntry.ImMessageListener listener : listeners) {
                                                                        listener.onMessageReceived(message, isMessageCountIncrement);
                                                                    }

                                                                    LogUtil.logInfo("ImMessageUtil", "\u63d2\u5165\u8054\u7cfb\u4eba\u548cmessage\u5230\u6570\u636e\u5e93\uff0c message.id = " + message.getId() + ", contacts.id = " + contacts.getId());
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {
                                            for (AppEntry.ImMessageListener listener : listeners) {
                                                listener.onMessageReceived(message, isMessageCountIncrement);
                                            }
                                        }
                                    }

                                    // Returning true marks the message as handled, so
                                    // Handler.handleMessage is not called.
                                    return true;
                                }
                            }));

                        }
                    }
                });
            }

        }
    }

    /**
     * Changes the contact's conversation summary in memory only, and callers must save it.
     * Messages whose type is neither 0 nor 5 leave the contact unchanged.
     */
    public static void updateContactFromMessage(Resources resources, Message2 message, Contacts contact, boolean needCountIncrement) {
        if (message.getMsgtype() == 0 ||
                message.getMsgtype() == 5) {

            // 未读
            if (needCountIncrement) {
                // Example: a newMsgCount of 2 and a message from another user gives 3, while a
                // message sent by the current account leaves it at 2.
                if (message.getFromid() != UserManager.native_getAccountUserId()) {
                    contact.setNewMsgCount(contact.getNewMsgCount() + 1);
                }
            }

            // Stores the message time as the time of the newest message.
            contact.setNewMsgTime(message.getTime());
            // Any message of type 0 or 5 makes a hidden conversation visible again.
            contact.setHidden(false);

            if (message.getMsgtype() == 5) {
                // Type 5 shows a fixed resource string instead of the content. With null resources
                // the previous last message is kept, although the time and count still change.
                if (resources != null) {
                    contact.setLastMessage(resources.getString(R.string.EZ00820));
                }
            } else {
                contact.setLastMessage(message.getContent());
            }
        }

    }

    /**
     * Applies the same rules as updateContactFromMessage to a group, and also records the sender
     * id in the group.
     */
    public static void updateGroupFromMessage(Resources resources, Message2 message, Group group, boolean needCountIncrement) {
        if (message.getMsgtype() == 0 ||
                message.getMsgtype() == 5) {

            // 未读 只有收到别人的消息 所有数量才会增加
            if (needCountIncrement) {
                if (message.getFromid() != UserManager.native_getAccountUserId()) {
                    group.setNewmsgcount(group.getNewmsgcount() + 1);
                }
            }

            group.setNewmsgtime(message.getTime());
            group.setMsgfromid(message.getFromid());
            group.setHide(false);

            if (message.getMsgtype() == 5) {
                if (resources != null) {
                    group.setLastmsg(resources.getString(R.string.EZ00820));
                }
            } else {
                group.setLastmsg(message.getContent());
            }
        }
    }
}
