/*
 * Receives the activity lifecycle callbacks and uses them to track activities. It keeps a list of
 * created activities in creation order and a count of activities that are started but not yet
 * stopped. When the count goes from 0 to 1, the sockets are reconnected; when it drops to 0, the
 * camera is released. The finish helpers call finish() on chosen entries, and onActivityDestroyed
 * later takes each one out of the list; finishAllActivities and finishAllExceptMeetingHome also
 * remove entries themselves. The last entry in the list is treated as the top activity.
 */
package com.galratra.android.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galratra.android.AppState;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.SearchManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: ActivityStack
 * @Description: Keeps the list of live activities and counts those in the foreground.
 */

public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities in creation order, with the last entry treated as the top one. Entries are added
     * in onActivityCreated and addActivity, and are removed on destroy or by the helpers that
     * clear or remove them directly.
     */
    ArrayList<Activity> activities;
    private Context context;
    private static ActivityStack instance;
    private ActivityStack() {
        activities = new ArrayList<>();
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityCreated(Activity activity,Bundle savedInstanceState) {
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityCreated ");
        activities.add(activity);
        // SearchManager is handed the list after every addition; removals are not reported to it
        // here.
        SearchManager.getInstance().setActivities(activities);
    }

    /**
     * Number of activities between onActivityStarted and onActivityStopped. The next activity
     * starts before the previous one stops, so switching screens goes 1→2→1, and a value of 0
     * means no activity of the app is started.
     */
    private int foregroundCount;

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundCount++;
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityStarted ,foregroundActivityCount = " + foregroundCount);

        // Only the 0→1 transition counts as coming to the foreground; for example, going from 1 to
        // 2 when a second screen opens triggers nothing.
        if (foregroundCount == 1) {
            LogUtil.logInfo("EZActivityController ", " 程序进入到前台界面 ");
            if(SocketHelper.getInstance().isDisconnected()) {
                SocketHelper.getInstance().openConnection();
            }

            // The IM socket is reconnected only when the starting activity is an
            // EZLoginUserBaseActivity and a key code is present.
            if(activity instanceof EZLoginUserBaseActivity && !TextUtils.isEmpty(LoginParam.native_getKeyCode())){
                if (IMSocketHelper.getInstance().isDisconnected()) {
                    IMSocketHelper.getInstance().startReconnect();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityResumed ");
        // Each resume cancels notifications for group 0 through MessageNotifier.
        MessageNotifier.getInstance().cancelByGroup(activity,0);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityPaused ");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount--;
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityStopped ,foregroundActivityCount = " + foregroundCount);
        // The 1→0 transition means no activity is started any more, so the camera is released.
        if (foregroundCount == 0) {
            LogUtil.logInfo("EZActivityController ", " 程序进入了后台 ");
            releaseCamera();
        }
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivitySaveInstanceState ");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.logInfo("EZActivityController ", "EZActivityController "+activity.toString()+" onActivityDestroyed ");
        // ArrayList.remove does nothing when the activity is already gone, for example after
        // finishAllActivities has cleared the list.
        activities.remove(activity);
    }

    // Called when the app goes to the background: switch off the local video and release the camera
    private void releaseCamera() {
        // The local user's video state is set to 0 only for this AppState and app-step pair; the
        // camera is still closed below if it is open.
        if (AppState.getState() == 0
                && ConfDataContainer.getInstance().native_getAppStep()
                == 6) {
            RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(),
                    0);
        }
        if (CameraControl.getInstance().isOpenCamera()) {
            // The preview is stopped before the camera is closed.
            CameraControl.getInstance().stopCameraPreview();
            CameraControl.getInstance().closeCamera();
        }
    }

    public int getForegroundCount(){
        return foregroundCount;
    }
    /**
     * Finishes every non-null entry and empties the list at once, so getTopActivity returns null
     * straight away, before any destroy callback arrives.
     */
    public void finishAllActivities(){
        for (Activity activity : activities) {
            if(activity != null){
                activity.finish();
            }
        }
        activities.clear();
    }
    /**
     * Keeps the two newest entries. With 5 activities, indices 0–2 are finished and 3–4 stay; with
     * 2 or fewer, nothing happens. finish() does not change the list during this loop, so the
     * indices stay valid.
     */
    public void finishOlderActivities(){
        for(int i = 0; i < activities.size() - 2; i++){
            Activity activity = activities.get(i);
            if(activity != null){
                activity.finish();
            }
        }
    }
    /**
     * An entry is kept if it is a PersonalHomeActivity while the socket is connected, or a
     * SelectActivity while there is no key code; every other non-null entry is finished.
     */
    public void finishNonHomeActivities(){
        for(int i = 0; i < activities.size(); i++){
            Activity activity = activities.get(i);
            if(activity != null &&
                    (!UserAccountManager.getInstance().isSocketConnected()
                            || !(activity instanceof PersonalHomeActivity))
                    && (!UserAccountManager.getInstance().hasNoKeyCode()
                    || !(activity instanceof SelectActivity))){
                activity.finish();
            }
        }
    }

    /**
     * Walks down from the newest entry and finishes each one until the given activity is reached;
     * that activity stays. With [A, B, C, D] and B, the code finishes D and then C. Nothing
     * happens if the activity is not in the list.
     */
    public void finishActivitiesAbove(Activity activity){
        if(activities.contains(activity)){
            for(int i = activities.size() - 1; i >= 0; i--){
                Activity tempActivity = activities.get(i);
                if(tempActivity == activity){
                    break;
                }
                if(tempActivity != null){
                    tempActivity.finish();
                }
            }
        }
    }

    /**
     * Walks up from the oldest entry and finishes each one until the given activity is reached;
     * the last entry is never looked at. With [A, B, C, D] and C, A and B are finished; with D, A,
     * B and C are finished.
     */
    public void finishActivitiesBelow(Activity activity){
        if(activities.contains(activity)){
            for(int i = 0; i < activities.size() - 1; i++){
                Activity tempActivity = activities.get(i);
                if(tempActivity == activity){
                    break;
                }
                if(tempActivity != null){
                    tempActivity.finish();
                }
            }
        }
    }

    /**
     * Entries before the first MeetingHomeBaseActivity are kept. That activity calls exitRoom()
     * and is finished, then it and every later entry are finished and removed, so [A, M, B] leaves
     * only A. Removal goes through the iterator, so the list can change during the loop.
     */
    public void finishAllExceptMeetingHome(){
        Iterator<Activity> iterator = activities.iterator();
        boolean isInMeetingHome = false;
        LogUtil.logDebug("EZActivityController ", "finishCurrentActivity:size = " + activities.size() + " , "+activities.toString());
        while(iterator.hasNext()){
            Activity activity = iterator.next();
            if(isInMeetingHome){
                activity.finish();
                iterator.remove();
            }else{
                if(activity instanceof MeetingHomeBaseActivity){
                    ((MeetingHomeBaseActivity) activity).exitRoom();
                    activity.finish();
                    isInMeetingHome = true;
                    iterator.remove();
                }
            }
        }
        LogUtil.logDebug("EZActivityController ", "finishCurrentActivity:size = " + activities.size() + " , "+activities.toString());
    }

    /** Moves the activity to the end of the list, so that it counts as the top one. */
    public void addActivity(Activity activity){
        activities.remove(activity);
        activities.add(activity);
    }

    /**
     * Returns null when the list is empty.
     */
    public Activity getTopActivity(){
        return activities.size() > 0 ? activities.get(activities.size()-1) : null;
    }

    public int getActivityCount(){
        return activities.size();
    }
}
