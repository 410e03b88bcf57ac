/*
 * Turns chat messages, socket meeting events and push payloads into Android status-bar
 * notifications. The three entry points are notifyFromMessage, notifyFromIm and
 * handleRemoteMessage. Each applies its own gate, fills a NotificationPayload and hands it to
 * dispatchPayload. dispatchPayload classifies the payload with getPayloadType and calls one
 * builder method, which prepares a broadcast Intent and ends in showNotification. showNotification
 * assigns an increasing id and appends a record to the shared notifications list, so the cancel
 * methods can later remove notifications by group key, by category or all together. The silent,
 * suppressed and pending fields are set by callers and read only when deciding whether a chat
 * message is shown.
 */
package com.galratra.android.manager;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.receiver.DirectMeetingDialogActivity;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton: the record list, id counter, flags and cached settings below are one
 * shared state for every caller of getInstance.
 */
public class MessageNotifier {

    private static MessageNotifier instance;
    /**
     * Created lazily by getSettings from the first Context it receives, then reused for all later
     * calls.
     */
    private AppPreferences settings;

    /**
     * Label of the notification channel that showNotification creates on Android O and later.
     */
    private static final CharSequence channelName = "galratra_channel_name";

    /**
     * Blocks chat notifications in shouldNotifyMessage only when suppressed is also true; neither
     * flag alone has any effect there.
     */
    private boolean silent;
    private boolean suppressed;
    /**
     * Together with pendingId, this identifies the conversation whose chat messages must not raise
     * a notification; both are written by setPending and clearPending.
     */
    private boolean pendingIsGroup;
    /**
     * -1 means no pending conversation, the value clearPending restores.
     */
    private long pendingId = -1;
    /**
     * One record per notification posted through showNotification, kept so that posted
     * notifications can be cancelled later by group key, category or all at once.
     */
    private ArrayList<NotificationRecord> notifications = new ArrayList<>();
    /**
     * Incremented before every post, so the first notification gets id 10001; the same value is
     * also used as the PendingIntent request code.
     */
    private int notificationId = 10000;
    /**
     * Created on the first push handled by handleRemoteMessage and reused afterwards.
     */
    private IntercomPushClient intercomClient;

    private MessageNotifier() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static MessageNotifier getInstance() {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Registers one socket listener that sends every meeting callback's raw message data to
     * notifyFromIm with the application context; the typed request or response argument of each
     * callback is ignored.
     */
    public void registerListeners() {
        IMSocketHelper.MeetingListener meetingListener = new IMSocketHelper.MeetingListener() {
            @Override
            public void onMeetingCreate(ImUser.IMMsgData msgData, ImUser.MeetingCreateReq req) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingDelete(ImUser.IMMsgData msgData, ImUser.MeetingDeleteReq req) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingModUser(ImUser.IMMsgData msgData, ImUser.MeetingModUserReq req) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingInfo(ImUser.IMMsgData msgData, ImUser.MeetingInfo info) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingInfoUpdate(ImUser.IMMsgData msgData, ImUser.MeetingInfo info) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingInvite(ImUser.IMMsgData msgData, ImUser.MeetingInviteReq req) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }

            @Override
            public void onMeetingInviteRsp(ImUser.IMMsgData msgData, ImUser.MeetingInviteRsp rsp) {
                notifyFromIm(AppEntry.getAppContext(), msgData);
            }
        };

        IMSocketHelper.getInstance().addMeetingListener(meetingListener);

        // Starts from an empty status bar and an empty record list, so ids left in the list from
        // earlier posts are not cancelled again later.
        cancelAll2(AppEntry.getAppContext());
    }

    /**
     * 删除EZTalks应用的所有通知
     *
     * @param mContext
     */
    public void cancelAll2(Context mContext) {
        // Only the in-memory records are dropped here; the system call below does the actual
        // cancelling.
        if (notifications != null && !notifications.isEmpty()) {
            notifications.clear();
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancelAll removes every notification this app has posted, including
        // any that were never added to the record list.
        notificationManager.cancelAll();
        LogUtil.logDebug("SystemNotificationManager", "removeAppAllNotification");
    }

    /**
     * 删除特定groupKey的通知
     *
     * @param groupKey
     */
    public void cancelByCategory(Context mContext, int groupKey) {
        // Matches on record.groupKey, which showNotification fills from its groupKey argument,
        // i.e. a PayloadType value, and cancels each match before removing its record.
        NotificationRecord record;
        for (int i = 0;i < notifications.size(); i ++) {
            record = notifications.get(i);
            if (record.groupKey == groupKey) {
                cancelNotification(mContext, record.notifyId);
                notifications.remove(i);
                // Removing index i shifts the next element into slot i, so the index steps back to
                // examine it; without this, the second of two adjacent matches would be skipped.
                i --;
            }
        }
    }

    /**
     * 删除特定通知
     *
     * @param notifyId
     */
    public void removeNotification(int notifyId) {
        // Drops only the first record with this id from the list and does not cancel the
        // notification itself, so a later cancel call will no longer reach it.
        NotificationRecord record;
        for (int i = 0;i < notifications.size(); i ++) {
            record = notifications.get(i);
            if (record.notifyId == notifyId) {
                notifications.remove(i);
                break;
            }
        }
    }

    /**
     * 删除特定Category的通知
     *
     * @param category
     */
    public void cancelByGroup(Context mContext, int category) {
        // Matches on record.category, filled from NotificationCategory values; because every
        // meeting category is 0 and both message categories are 1, passing 0 cancels all meeting
        // notifications at once.
        NotificationRecord record;
        for (int i = 0;i < notifications.size(); i ++) {
            record = notifications.get(i);
            if (record.category == category) {
                cancelNotification(mContext, record.notifyId);
                notifications.remove(i);
                i --;
            }
        }
    }

    /**
     * 程序是否可能在后台运行
     *
     * @return
     */
    private boolean isBackgroundAllowed(Context ctx) {
        // Returns a global flag only; the context argument is not consulted.
        return AppConstants.backgroundAllowed;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    private boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * 程序是否在后台运行(任务栈最顶端的Activity是否是EZTalks包名下的Activity)
     *
     * @return
     */
    private boolean isAppInBackground(Context ctx) {
        // Reports background when the task list is empty or when the top activity of the first
        // running task belongs to another package.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(ctx.getPackageName())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 通知栏直接接会议界面是否已弹出
     *
     * @return true为弹出，false为未弹出
     */
    public boolean isDirectMeetingShowing(Context mContext) {
        // Any of the four listed app-step values from the native layer counts as showing, and the
        // activity stack is then not checked.
        int appStep = ConfDataContainer.getInstance().native_getAppStep();

        if (appStep == 5
                || appStep == 10
                || appStep == 9
                || appStep == 6) {
            return true;
        }

        boolean isDirectMeetingShowing = false;

        //判断通知栏直接接会议界面是否已弹出
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Otherwise, showing means the top activity's class name equals
            // DirectMeetingDialogActivity.
            if (topActivity.getClassName().equals(DirectMeetingDialogActivity.class.getName())) {
                isDirectMeetingShowing = true;
            }
        }
        return isDirectMeetingShowing;
    }

    /**
     * Both the id and the chat kind must match, so a group and a user that share a number stay
     * apart: with pending (42, group), a private message from user 42 is not pending.
     */
    private boolean isPending(long id, boolean isGroup) {
        return isGroup == pendingIsGroup && id == pendingId;
    }

    public void setPending(long id, boolean isGroup) {
        this.pendingId = id;
        this.pendingIsGroup = isGroup;
    }

    public void clearPending() {
        this.pendingId = -1;
        this.pendingIsGroup = false;
    }

    /**
     * app是否可见(没有进入后台运行)
     *
     * @param context 上下文
     * @return true为可见，false为不可见
     */
    private boolean isAppVisible(Context context) {
        // Visibility here is the inverse of the backgroundAllowed flag and does not inspect the
        // activity stack, unlike isAppInBackground.
        return !isBackgroundAllowed(context);
    }

    /**
     * 判断一条聊天消息是否应该显示在通知栏
     *
     * @return true为应该显示，false为不应该显示
     */
    private boolean shouldNotifyMessage(Context mContext, Message2 message) {
        // The conversation key is the group id for group messages and the sender id otherwise; it
        // is compared against the pending conversation below. The checks run in order, and the
        // first failing one suppresses the notification.
        long id;
        boolean isGroupChat;
        if (message.isGroup()) {
            id = message.getGroupid();
            isGroupChat = true;
        } else {
            id = message.getFromid();
            isGroupChat = false;
        }

        //判断通知栏直接接会议界面是否已弹出
        if (isDirectMeetingShowing(mContext)) {
            return false;
        }

        //如果当前会议处于前台，设置不接收，则不显示
        if (isSilent() && isSuppressed()) {
            return false;
        }

        //若当前会话正处于前台，则不显示
        if (isPending(id, isGroupChat)) {
            return false;
        }

        // The message notification switch from preferences; when it is off, no chat notification
        // is shown.
        AppPreferences settings = getSettings(mContext);
        if (!settings.getMessageSwitchStatus()) {
            //消息通知关闭
            return false;
        }

        //群状态为2时不显示通知
        if (message.isGroup()) {
            // Looks for a cached group with this id whose state is 2; any match suppresses the
            // notification, and a null or empty result allows it.
            List<?> groups = DatabaseManager.getInstance().getGroupCache().queryWhere(
                    GroupDao.Properties.Id.eq(message.getGroupid()),
                    GroupDao.Properties.GroupState.eq(2)
            );
            return groups == null || groups.isEmpty();
        }
        return true;
    }

    /**
     * 判断是否应该发通知栏消息
     *
     * @return
     */
    private boolean shouldShowNotification(Context mContext) {
        //判断通知栏直接接会议界面是否已弹出
        if (isDirectMeetingShowing(mContext)) {
            return false;
        }
        //若当前会议处于前台，则不显示
        return isAppInBackground(mContext);
    }

    /**
     * 显示聊天消息到通知栏
     *
     * @param context
     * @param message
     */
    public void notifyFromMessage(Context context, Message2 message) {
        // Builds the chat notification text from the sender's name and posts it; depending on the
        // contact cache, this happens either right away or in a server callback.
        if (!shouldNotifyMessage(context, message)) {
            return;
        }

        final NotificationPayload payload = new NotificationPayload();
        payload.messageId = message.getMessageid();
        payload.messageType = message.getMsgtype();
        payload.fromId = message.getFromid();
        payload.groupId = message.getGroupid();
        payload.toId = message.getToid();
        // dataTime is filled from the message's device type, the same way notifyFromIm fills it
        // from the notice.
        payload.dataTime = message.getDevicetype();
        payload.time = message.getTime();

        Contacts fContact = null;
        // Only the first contact returned for the sender id is used.
        List<Contacts> contactList = DatabaseManager.getInstance().getContactCache()
                .queryByUserId(message.getFromid());
        if (contactList != null && !contactList.isEmpty()) {
            fContact = contactList.get(0);
        }

        // Effectively final copy so the anonymous callback below can read the message.
        final Message2 finalMessage = message;
        //判断Contact是否存在以及是否需要更新
        if (fContact == null || (StringUtils.isEmpty(fContact.getAlias())
                && StringUtils.isEmpty(fContact.getDisplayName()))) {
            // With no cached contact, or one lacking both alias and display name, the sender's
            // info is fetched from the server, and the notification is posted only inside the
            // callback. If the response is null or has no entries, nothing is posted, and errId is
            // not examined.
            long[] friendIds = {message.getFromid()};
            IMSocketHelper.getInstance().getFriendInfo("SystemNotificationManager",
                    friendIds, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                        @Override
                        public void onResult(int errId,
                                             ImUser.FriendGetInfoRsp rsp) {
                            if (rsp != null) {
                                List<ImUser.FriendInfo> mlist = rsp.getInfoList();
                                if (mlist != null && mlist.size() > 0) {
                                    Contacts contacts = EntityTools.toContacts(mlist.get(0));
                                    // The converted contact is used here only to build the text;
                                    // an empty alias is filled from the display name first.
                                    contacts.setContactTime(0L);
                                    if (StringUtils.isEmpty(contacts.getAlias())) {
                                        contacts.setAlias(contacts.getDisplayName());
                                    }

                                    // Alias wins over display name; e.g. alias "Ann" with content
                                    // "hello" gives "Ann:hello", while message type 5 gives "Ann"
                                    // plus a space and a fixed string resource instead of the
                                    // content.
                                    payload.text = !TextUtils.isEmpty(contacts.getAlias())
                                            ? contacts.getAlias() : contacts.getDisplayName();
                                    if (finalMessage.getMsgtype() == 5) {
                                        payload.text += " " + context.getString(R.string.EZ00820);
                                    } else {
                                        payload.text += ":" + finalMessage.getContent();
                                    }

                                    if (finalMessage.isGroup()) {
                                        // Source 1 marks a group chat and 0 a single chat;
                                        // getPayloadType treats a text payload as chat only if its
                                        // source maps to MS_SINGLE or MS_GROUP, otherwise dispatch
                                        // drops it.
                                        payload.source = 1;
                                    } else {
                                        payload.source = 0;
                                    }
                                    payload.state = 0;
                                    //所有条件验证通过，显示通知
                                    dispatchPayload(context, payload);
                                }
                            }
                        }
                    });
        } else {
            // Cached-contact path: the same text and source rules as in the callback, applied
            // synchronously.
            payload.text = !TextUtils.isEmpty(fContact.getAlias()) ? fContact.getAlias()
                    : fContact.getDisplayName();
            if (finalMessage.getMsgtype() == 5) {
                payload.text += " " + context.getString(R.string.EZ00820);
            } else {
                payload.text += ":" + finalMessage.getContent();
            }

            if (finalMessage.isGroup()) {
                payload.source = 1;
            } else {
                payload.source = 0;
            }
            payload.state = 0;

            dispatchPayload(context, payload);
        }
    }

    /**
     * 显示会议相关的消息到通知栏
     *
     * @param context
     * @param msgData
     */
    public void notifyFromIm(Context context, ImUser.IMMsgData msgData) {
        // Nothing is built while the direct-meeting screen is up or while this app is on top.
        if (!shouldShowNotification(context)) {
            return;
        }

        // When toNotice returns null, no notification is posted.
        Notice notice = EntityTools.toNotice(msgData);
        NotificationPayload payload = new NotificationPayload();
        if (notice != null) {
            payload.messageId = notice.getMessageId();
            payload.messageType = notice.getMsgType();
            payload.fromId = notice.getFromId();
            payload.toId = notice.getToId();
            payload.groupId = notice.getGroupId();
            payload.meetingId = notice.getMeetingId();
            payload.dataTime = notice.getDeviceType();
            payload.source = notice.getSource();
            payload.state = notice.getState();
            payload.time = notice.getTime();


            dispatchPayload(context, payload);
        }
    }

    /**
     * 处理RemoteMessage消息
     *
     * @param context
     * @param remoteMessage
     */
    public void handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        // Intercom pushes are recognised by their data map and always shown. Any other push is
        // parsed field by field and shown only while isAppVisible is true.
        LogUtil.logDebug("SystemNotificationManager", "remoteMessage = " + remoteMessage.getData());
        if (null == intercomClient) {
            intercomClient = new IntercomPushClient();
        }

        // Intercom pushes skip the visibility check and become system messages through
        // parsePayload.
        if (intercomClient.isIntercomPush(remoteMessage.getData())) {
            handleMapMessage(context, remoteMessage.getData());
        } else {
            if (isAppVisible(context)) {
                dispatchPayload(context, parseRemoteMessage(remoteMessage));
            }
        }
    }

    private void handleMapMessage(Context context, Map<String, String> map) {
        dispatchPayload(context, parsePayload(map));
    }

    /**
     * Only the "message" text is kept, and it is null if the key is absent; messageId -99999 is
     * the marker that makes getPayloadType return SYSTEM_MESSAGE.
     */
    private NotificationPayload parsePayload(Map<String, String> map) {
        NotificationPayload payload = new NotificationPayload();
        payload.text = map.get("message");
        payload.messageId = -99999;
        return payload;
    }

    /**
     * Routes by getPayloadType; type -1, returned for null payloads and unrecognised types, hits
     * the default branch and nothing is posted.
     */
    private void dispatchPayload(Context context, NotificationPayload payload) {
        int type = getPayloadType(payload);
        LogUtil.logDebug("SystemNotificationManager", "param = " + payload.toString());
        switch (type) {
            case PayloadType.SYSTEM_MESSAGE:
                showSystemMessage(context, payload);
                break;

            case PayloadType.IM_MESSAGE:
                notifyChatMessage(context, payload);
                break;

            case PayloadType.MEETING_CREATE:
                notifyMeetingCreate(context, payload);
                break;

            case PayloadType.MEETING_START:
                notifyMeetingStart(context, payload);
                break;

            case PayloadType.MEETING_INVITE:
                notifyMeetingInvite(context, payload);
                break;

            case PayloadType.MEETING_CLOSE:
                notifyMeetingClose(context, payload);
                break;

            case PayloadType.MEETING_INVITE_SELF:
                notifyMeetingInviteSelf(context, payload);
                break;

            case PayloadType.MEETING_INVITE_OTHER:
                notifyMeetingInviteOther(context, payload);
                break;

            default:
                break;

        }
    }

    /**
     * 显示系统消息到通知栏
     *
     * @param context
     * @param payload
     */
    private void showSystemMessage(Context context, NotificationPayload payload) {
        // The system message text is shown as is, and the broadcast carries only the msgType
        // extra.
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.SYSTEM_MESSAGE);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);
        showNotification(context, NotificationCategory.SYSTEM_MESSAGE,
                PayloadType.SYSTEM_MESSAGE,
                payload.text, intent, null);
    }

    /**
     * 获取当前Payload的类型
     *
     * @param payload
     * @return
     */
    private int getPayloadType(NotificationPayload payload) {
        // The -99999 marker is tested first so that system messages never reach the MsgType
        // lookup. Everything else maps through the protobuf enum, and any type not listed leaves
        // -1.
        int type = -1;
        if (payload != null) {
            if (payload.messageId == -99999) {
                type = PayloadType.SYSTEM_MESSAGE;
            } else {
                // Protobuf's numeric valueOf yields null for a number with no matching MsgType,
                // which the null check turns into -1.
                ImBase.MsgType msgType = ImBase.MsgType.valueOf(payload.messageType);

                if (msgType != null) {
                    switch (msgType) {
                        case MT_MEETING_CREATE:
                        // A user-list change for a meeting is shown as a meeting-created
                        // notification.
                        case MT_MEETING_USER_MOD://我的会议列表
                            type = PayloadType.MEETING_CREATE;//创建会议
                            break;

                        case MT_MEETING_START:
                            type = PayloadType.MEETING_START;//会议开始
                            break;

                        case MT_MEETING_CLOSE:
                            type = PayloadType.MEETING_CLOSE;//会议结束
                            break;

                        case MT_MEETING_INVITE_REQ:
                            type = PayloadType.MEETING_INVITE;//会议邀请
                            break;

                        case MT_MEETING_INVITE_RSP:
                            if (payload.fromId == UserManager.native_getAccountUserId()) {
                                type = PayloadType.MEETING_INVITE_SELF;///自己同意加入会议
                            } else {
                                type = PayloadType.MEETING_INVITE_OTHER;//同意加入
                            }
                            break;

                        case MT_MEETING2_SHARE:
                        case MT_TEXT://接受消息
                            // Shares and text messages count as chat only for single or group
                            // sources; for example, source -1, the unset default, leaves type -1.
                            ImBase.MsgSource messageType = ImBase.MsgSource.valueOf(payload.source);
                            if (messageType != null && (messageType.equals(ImBase.MsgSource.MS_SINGLE)
                                    || messageType.equals(ImBase.MsgSource.MS_GROUP))) {
                                type = PayloadType.IM_MESSAGE;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        return type;
    }

    /**
     * 解析远程消息
     *
     * @param remoteMessage
     */
    private NotificationPayload parseRemoteMessage(RemoteMessage remoteMessage) {
        // Each key is optional; a missing or empty value leaves the -1 default. Values are parsed
        // as double and then truncated, so "1500.0" becomes 1500. Text that is not numeric throws
        // NumberFormatException, which is not caught here.
        NotificationPayload payload = new NotificationPayload();
        Map<String, String> map = remoteMessage.getData();

        payload.text = map.get("message");
        String messageid = map.get("msgid");
        String messageType = map.get("mt");
        String fromId = map.get("fid");
        String toId = map.get("tid");
        String groupId = map.get("gid");
        String meetingId = map.get("mid");
        String dataTime = map.get("dt");
        String source = map.get("source");
        String state = map.get("state");
        String time = map.get("time");

        if (!TextUtils.isEmpty(messageid)) {
            payload.messageId = (long) (Double.parseDouble(messageid));
        }

        if (!TextUtils.isEmpty(messageType)) {
            payload.messageType = (int) (Double.parseDouble(messageType));
        }

        if (!TextUtils.isEmpty(fromId)) {
            payload.fromId = (long) (Double.parseDouble(fromId));
        }

        if (!TextUtils.isEmpty(toId)) {
            payload.toId = (long) (Double.parseDouble(toId));
        }

        if (!TextUtils.isEmpty(groupId)) {
            payload.groupId = (long) (Double.parseDouble(groupId));
        }

        if (!TextUtils.isEmpty(meetingId)) {
            payload.meetingId = (long) (Double.parseDouble(meetingId));
        }

        if (!TextUtils.isEmpty(dataTime)) {
            payload.dataTime = (long) (Double.parseDouble(dataTime));
        }

        if (!TextUtils.isEmpty(source)) {
            payload.source = (int) (Double.parseDouble(source));
        }

        if (!TextUtils.isEmpty(state)) {
            payload.state = (long) (Double.parseDouble(state));
        }

        if (!TextUtils.isEmpty(time)) {
            payload.time = (long) (Double.parseDouble(time));
        }

        return payload;
    }

    /**
     * 通知有新建会议
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingCreate(Context context, NotificationPayload payload) {
        // Every meeting builder puts the same four extras (msgType, meetingID, messageID,
        // messageSource) on a broadcast with one shared action; only msgType and the string
        // resource differ between them.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;
        String msg = context.getResources().getString(R.string.EZ00659);

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_CREATE);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);
        showNotification(context, NotificationCategory.MEETING_CREATE,
                PayloadType.MEETING_CREATE,
                msg, intent, null);
    }

    /**
     * 通知会议已开始
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingStart(Context context, NotificationPayload payload) {
        // Same pattern as notifyMeetingCreate, for meeting start.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;
        String msg = context.getResources().getString(R.string.EZ00794);

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_START);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);
        showNotification(context, NotificationCategory.MEETING_START,
                PayloadType.MEETING_START, msg, intent, null);
    }

    /**
     * 通知有会议邀请
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingInvite(Context context, NotificationPayload payload) {
        // Same pattern, for an incoming meeting invitation.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;
        String msg = context.getResources().getString(R.string.EZ00660);

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_INVITE);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);

        showNotification(context, NotificationCategory.MEETING_INVITE,
                PayloadType.MEETING_INVITE, msg, intent, null);
    }

    /**
     * 通知会议已关闭
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingClose(Context context, NotificationPayload payload) {
        // Same pattern, for a closed meeting.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;
        String msg = context.getResources().getString(R.string.EZ00087);

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_CLOSE);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);

        showNotification(context, NotificationCategory.MEETING_CLOSE,
                PayloadType.MEETING_CLOSE, msg, intent, null);
    }

    /**
     * 通知自己接受会议邀请
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingInviteSelf(Context context, NotificationPayload payload) {
        // Same pattern, for the current account accepting an invitation.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;
        String msg = context.getResources().getString(R.string.EZ00662);

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_INVITE_SELF);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);

        showNotification(context, NotificationCategory.MEETING_INVITE_SELF,
                PayloadType.MEETING_INVITE_SELF, msg, intent, null);
    }

    /**
     * 通知他人接受会议邀请
     *
     * @param context
     * @param payload
     */
    private void notifyMeetingInviteOther(Context context, NotificationPayload payload) {
        // Unlike the other meeting builders, the text is formatted with the sender's name.
        long meetingId = payload.meetingId;
        long messageId = payload.messageId;
        int messageSource = payload.source;

        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.MEETING_INVITE_OTHER);
        bundle.putLong("meetingID", meetingId);
        bundle.putLong("messageID", messageId);
        bundle.putInt("messageSource", messageSource);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);

        // Stays empty when the sender is not in the contact cache, and is then formatted into the
        // string resource as an empty name.
        String nickName = "";
        List<Contacts> contactList = DatabaseManager.getInstance().getContactCache()
                .queryByUserId(payload.fromId);
        if (contactList != null && !contactList.isEmpty()) {
            Contacts mContact = contactList.get(0);
            nickName = !TextUtils.isEmpty(mContact.getAlias()) ? mContact.getAlias()
                    : mContact.getDisplayName();
        }
        showNotification(context, NotificationCategory.MEETING_INVITE_OTHER,
                PayloadType.MEETING_INVITE_OTHER,
                context.getResources().getString(R.string.EZ00497, nickName), intent, null);
    }

    /**
     * 显示聊天消息
     *
     * @param context
     * @param payload
     */
    private void notifyChatMessage(Context context, NotificationPayload payload) {
        // A positive group id makes this a group chat keyed by the group; otherwise the sender id
        // is the key. A push without "gid" keeps groupId -1 and so opens the sender's chat.
        long chatId;
        long fromId = payload.fromId;
        long groupID = payload.groupId;
        boolean isGroupChat = false;

        chatId = fromId;
        if (groupID > 0) {
            chatId = groupID;
            isGroupChat = true;
        }

        String chatTitle = "";
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", PayloadType.IM_MESSAGE);
        bundle.putLong("chatId ", chatId);
        bundle.putBoolean("isGroupChat ", isGroupChat);
        bundle.putString("chatTitle ", chatTitle);

        Intent intent = new Intent("action.receiver.galratra.SystemNotificationMessageReceiver");
        intent.putExtras(bundle);

        AppPreferences settings = getSettings(context);

        // Checked again here because pushes reach this method without passing through
        // shouldNotifyMessage.
        if (settings.getMessageSwitchStatus()) {
            // With details turned off, a fixed string resource replaces the sender and content.
            String text = settings.getShowDetailsStatus()
                    ? payload.text
                    : context.getResources().getString(R.string.EZ00487);
            showNotification(context, NotificationCategory.IM_MESSAGE,
                    PayloadType.IM_MESSAGE,
                    text, intent, null);
        }
    }

    /**
     * 发送通知栏消息
     *
     * @param context
     * @param category          消息的类别
     * @param groupKey          消息的组
     * @param notificationTitle 消息的标题
     * @param intent            消息的跳转
     * @param remoteViews       消息的视图
     */
    private void showNotification(Context context, int category, int groupKey,
                                  String notificationTitle, Intent intent, RemoteViews remoteViews) {
        // The id is incremented before it is recorded, so the record, the PendingIntent request
        // code and the posted notification all share one new value. Distinct request codes keep
        // FLAG_UPDATE_CURRENT from overwriting the extras of earlier pending intents.
        this.notificationId++;
        notifications.add(new NotificationRecord(category, groupKey, notificationId));

        // Sends the notification id with the broadcast so the tap can be tied back to this
        // notification.
        intent.putExtra("notificationID", this.notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, this.notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarm = null;
        AppPreferences settings = getSettings(context);
        // The system default notification sound is used only when the ring preference is on;
        // otherwise no sound is set.
        if (settings.getRingStatus()) {
            alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle((CharSequence) context.getString(R.string.EZ00001))
                .setContentText((CharSequence) notificationTitle)         //状态栏中显示的内容
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // From Android O a notification must name an existing channel; creating a channel that
        // already exists with the same id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("galratra_channel_id", channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("galratra_channel_id");
        }

        if (alarm != null) {
            builder.setSound(alarm);
        }

        // Each caller in this class passes null, so the standard title and text layout is used.
        if (remoteViews != null) {
            builder.setContent(remoteViews);
        }

        if (builder.build() != null) {
            notificationManager.notify(this.notificationId, builder.build());
        }
    }

    /**
     * 清除代表通知栏的对象
     *
     * @param context
     */
    public void clearAll(Context context) {
        // Cancels and removes from the head until the list is empty; unlike cancelAll2, it reaches
        // only notifications that are still recorded.
        while (notifications.size() > 0) {
            cancelNotification(context, notifications.get(0).notifyId);
            notifications.remove(0);
        }
    }

    //取消显示特定消息id的消息
    private void cancelNotification(Context context, int notifyId) {
        // Cancels by id only, and does not touch the record list; callers remove the record
        // themselves.
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    /**
     * The first Context passed decides where preferences are read from; later contexts are
     * ignored.
     */
    private AppPreferences getSettings(Context context) {
        if (settings == null) {
            settings = new AppPreferences(context);
        }
        return settings;
    }

    //消息类别
    public static class NotificationCategory {
        /**
         * Categories are not unique: both message kinds share 1 and all meeting kinds share 0, so
         * cancelByGroup can only clear these two sets.
         */
        public static final int IM_MESSAGE = 1;
        public static final int SYSTEM_MESSAGE = 1;

        public static final int MEETING_CREATE = 0;
        public static final int MEETING_START = 0;
        public static final int MEETING_INVITE = 0;
        public static final int MEETING_CLOSE = 0;
        public static final int MEETING_INVITE_SELF = 0;
        public static final int MEETING_INVITE_OTHER = 0;
    }

    /**
     * 消息组
     */
    public static class PayloadType {
        /**
         * Distinct values, used as the dispatch type, as the msgType extra and as the record's
         * groupKey.
         */
        public static final int MEETING_CREATE = 0;
        public static final int MEETING_START = 1;
        public static final int MEETING_INVITE = 2;
        public static final int MEETING_CLOSE = 3;
        public static final int MEETING_INVITE_SELF = 4;
        public static final int MEETING_INVITE_OTHER = 5;
        public static final int IM_MESSAGE = 6;
        public static final int SYSTEM_MESSAGE = 7;
    }

    //通知数据封装类
    private class NotificationPayload {
        /**
         * Numeric fields default to -1 to mean unset; parseRemoteMessage overwrites only the keys
         * that are present.
         */
        public String text = "";
        public long messageId = -1;
        public int messageType = -1;
        public long fromId = -1;
        public long toId = -1;
        public long groupId = -1;
        public long meetingId = -1;
        public long dataTime = -1;
        public int source = -1;
        public long state = -1;
        public long time = -1;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("message = " + text).append(" messageid = " + messageId)
                    .append(" mt = " + messageType).append(" fid = " + fromId)
                    .append(" tid = " + toId).append(" gid = " + groupId)
                    .append(" mid = " + meetingId).append(" dt = " + dataTime)
                    .append(" source = " + source).append(" state = " + state)
                    .append(" time = " + time);
            return builder.toString();
        }
    }

    /**
     * Maps a posted notification id to the category and group key it was posted with, for the
     * cancel methods.
     */
    private class NotificationRecord {
        public int category;
        public int groupKey;
        public int notifyId;

        /**
         * The group parameter is stored as groupKey, the PayloadType value passed to
         * showNotification.
         */
        public NotificationRecord(int category, int group, int notifyId) {
            this.category = category;
            this.groupKey = group;
            this.notifyId = notifyId;
        }
    }
}
