/*
 * Handles taps on the app's system notifications. Once the app has started, saved login config
 * exists, the network is up and the IM socket has a user id, it removes the notification and opens
 * the screen for its msgType. If the app has not started, it launches the splash screen and
 * re-sends the same intent through AlarmManager 2 s later; a missing network or socket also
 * schedules a retry. The static retryCount persists across broadcasts in the process: each
 * scheduled retry adds one, a full pass resets it, and a delivery that finds it above 50 is
 * dropped and the counter reset.
 */
package com.galratra.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.NoticeDetailsActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;

public class SystemNotificationMessageReceiver extends BroadcastReceiver {

    /**
     * Shared by every delivery in the process. nextRetryDelay always sets the delay to 2000 ms,
     * and resetRetry zeroes both fields.
     */
    private static int retryDelayMs = 0;
    private static int retryCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action.receiver.galratra.SystemNotificationMessageReceiver".equals(intent.getAction())) {
            // Both extras default to -1. A msgType of -1 matches no case, so the notification is
            // removed and nothing opens.
            int msgtype = intent.getIntExtra("msgType", -1);
            int notificationID = intent.getIntExtra("notificationID", -1);

            // Until the app has started, no other check runs: the splash screen opens and the
            // intent is retried.
            if (!isAppReady()) {
                startSplashScreen(context);
                scheduleRetry(context, intent);
                return;
            }

            // When not logged in, the broadcast is dropped with no retry, and the counter is left
            // as it was.
            if (!isLoggedIn(context)) {
                return;
            }

            // The limit is checked before the network, so after 51 scheduled retries (51 > 50) the
            // next delivery gives up even if the network is back.
            if (isRetryLimitReached()) {
                resetRetry();
                return;
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                scheduleRetry(context, intent);
                return;
            } else if (!isSocketConnected(context)) {
                scheduleRetry(context, intent);
                return;
            }

            // Reached only when every check passes, so the next failure starts counting from zero.
            resetRetry();

            //点击后移除通知
            MessageNotifier.getInstance().removeNotification(notificationID);

            //已经在显示邀请界面时，不去处理这个消息，也不再跳界面
            if (MessageNotifier.getInstance().isDirectMeetingShowing(context)) {
                return;
            }

            // Types 1 and 2 both join the meeting given by the meetingID extra. Types 0, 3, 4 and
            // 5 all open the notice details screen with the same extras. Type 6 opens a chat, type
            // 7 shows live support conversations, and other values open nothing.
            switch (msgtype) {
                case 0:
                    openMessageDetail(context, intent);
                    break;
                case 1:
                    handleJoinMeetingIntent(context, intent);
                    break;
                case 2:
                    handleJoinMeetingIntent(context, intent);
                    break;
                case 3:
                    openNoticeDetails(context, intent);
                    break;
                case 4:
                    openMeetingNoticeDetail(context, intent);
                    break;
                case 5:
                    openSystemNoticeDetail(context, intent);
                    break;
                case 6:
                    handleChatMessage(context, intent);
                    break;
                case 7:
                    handleLogoutMessage(context, intent);
                    break;
            }
        }
    }

    /**
     * 根据保存的登录数据来判断是否登录过
     */
    private boolean isLoggedIn(Context context) {
        return UserAccountManager.getInstance().hasAutoLoginConfig();
    }

    /**
     * 直接用imid来判断
     */
    private boolean isSocketConnected(Context context) {
        // The socket counts as connected once its userId is positive.
        return IMSocketHelper.getInstance().userId > 0;
    }

    /**
     * 计划后面的跳转
     */
    private void scheduleRetry(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the numeric value of FLAG_UPDATE_CURRENT and the intent keeps its
        // action, so every retry matches the same PendingIntent. The extras are updated in place,
        // and the new alarm replaces the previous one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                PendingIntent.FLAG_UPDATE_CURRENT,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // RTC_WAKEUP fires the alarm even when the device is asleep.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + nextRetryDelay(),
                pendingIntent
        );
    }

    /**
     * 下次延迟时间
     *
     * @return 下次延迟时间
     */
    private int nextRetryDelay() {
        // Counts the retry. The delay stays fixed, so the fifth retry fires 2000 ms after it is
        // scheduled, the same as the first.
        retryCount++;
        retryDelayMs = 2000;
        return retryDelayMs;
    }

    /**
     * 重置跳转
     */
    private void resetRetry() {
        retryDelayMs = 0;
        retryCount = 0;
    }

    /**
     * 是否超过了重试的次数限制
     */
    private boolean isRetryLimitReached() {
        // False for counts up to 50 and true from the 51st scheduled retry onward.
        return retryCount > 50;
    }

    private void handleLogoutMessage(Context context, Intent intent) {
        // Message type 7 opens the live support conversations and ignores the intent's extras.
        LiveSupportManager.getInstance().showConversations();
    }

    private void handleChatMessage(Context context, Intent intent) {
        // The keys end with a space, as in "chatId ", and joinContactChat writes the same spaced
        // keys. Any sender and IMChatActivity must use that exact spelling.
        long chatId = intent.getLongExtra("chatId ", -1);
        boolean isGroupChat = intent.getBooleanExtra("isGroupChat ", false);
        String chatTitle = intent.getStringExtra("chatTitle ");
        joinContactChat(context, isGroupChat, chatId, chatTitle);
    }

    private void openMessageDetail(Context context, Intent intent) {
        startNoticeDetailsScreen(context, intent);
    }

    private void openSystemNoticeDetail(Context context, Intent intent) {
        startNoticeDetailsScreen(context, intent);
    }

    private void openMeetingNoticeDetail(Context context, Intent intent) {
        startNoticeDetailsScreen(context, intent);
    }

    public void handleJoinMeetingIntent(Context context, Intent intent) {
        // A missing or non-positive meetingID does nothing.
        long meetingID = intent.getLongExtra("meetingID", 0);
        if (meetingID > 0) {
            joinMeetingRoom(context, meetingID);
        }
    }

    public void openNoticeDetails(Context context, Intent intent) {
        startNoticeDetailsScreen(context, intent);
    }

    public void startSplashScreen(Context context) {
        // Starts the splash screen as a launcher MAIN intent in a new task, the same way tapping
        // the app icon would.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startNoticeDetailsScreen(Context context, Intent intent) {
        Intent messageIntent = new Intent(context, NoticeDetailsActivity.class);
        // Copies the extras under new keys: messageID goes to msgid, meetingID to meetingid and
        // messageSource to source. Missing values are passed on as -1.
        long msgID = intent.getLongExtra("messageID", -1);
        long meetingID = intent.getLongExtra("meetingID", -1);
        int msgSource = intent.getIntExtra("messageSource", -1);
        LogUtil.logDebug("SystemNotificationMessageReceiver", "start2NotificationDetailScreen-msgid = " + msgID + " meetingid" + meetingID);
        messageIntent.putExtra("msgid", msgID);
        messageIntent.putExtra("meetingid", meetingID);
        messageIntent.putExtra("source", msgSource);
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(messageIntent);
    }

    /**
     * 检查主程序是否已启动
     */
    public boolean isAppReady() {
        return AppConstants.splashStarted;
    }

    private void joinContactChat(Context context, boolean isGroup, long chatId, String chatTitle) {
        LogUtil.logDebug("SystemNotificationMessageReceiver", "joinContactChatByChatId - chatID = " + chatId + " chatTitle = " + chatTitle);
        // A chatId of 0 or less, including the -1 default, opens nothing.
        if (chatId > 0) {
            Intent intent = new Intent(context, IMChatActivity.class);
            intent.putExtra("isGroupChat ", isGroup);
            intent.putExtra("isQuiciEnter", true);
            intent.putExtra("chatId ", chatId);
            intent.putExtra("chatTitle ", chatTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void joinMeetingRoom(Context context, long number) {
        // Follows the same join steps as the dialog's join button, but commit writes the
        // preferences synchronously. Without a network it only shows the tip.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DeviceUtils.showNoNetworkTip(context);
            return;
        }
        // Clears every tracked activity so the meeting home screen starts on a fresh stack.
        ActivityStack.getInstance().finishAllActivities();
        LoginParam.native_setLoginRoomNumber(number);
        LoginParam.native_setUserNickName(LoginParam.native_getLoggedUserName().replace("/", " "));
        SharedPreferences pre = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("lastjoinname",
                LoginParam.native_getLoggedUserName().replace("/", " "));
        editor.commit();
        MeetingManager.getInstance().setCurrentRoomByNumber(number);
        Intent intent = new Intent(context, MeetingHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
