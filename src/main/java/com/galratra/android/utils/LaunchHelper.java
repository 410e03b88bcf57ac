/*
 * Keeps a static listener list and two mode entry points. Each entry point clears the current
 * task, starts one activity in a fresh task, then synchronously tells every listener which mode
 * was chosen.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.T2MicModeActivity;
import com.galratra.android.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the T2 box between meeting mode and microphone mode. Each switch replaces the task with
 * the new mode's first screen and tells the listeners.
 */
public class LaunchHelper {

    /**
     * The list is static, so registrations last for the life of the process; duplicates are
     * refused by equals.
     */
    private static final List<OnStateChangeListener> listeners = new ArrayList<OnStateChangeListener>();

    public static void addListener(OnStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static void notifyListeners(boolean micMode) {
        // Iterates a copy so that a listener may register other listeners while it is being
        // called.
        for (OnStateChangeListener listener : new ArrayList<OnStateChangeListener>(listeners)) {
            listener.onMicSettingModeChanged(micMode);
        }
    }

    public static void openMicMode(Context context) {
        startTask(context, T2MicModeActivity.class);
        notifyListeners(true);
    }

    /**
     * Meeting mode: the home screen when a saved account can sign in automatically, otherwise the
     * sign-in hub.
     */
    public static void checkLoginAndRoute(Activity activity) {
        // The account check runs before the launch. startActivity returns before the new screen
        // exists, so listeners hear of the change first.
        startTask(activity, UserAccountManager.getInstance().hasAutoLoginConfig()
                ? PersonalHomeActivity.class : SelectActivity.class);
        notifyListeners(false);
    }

    private static void startTask(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TASK drops the old mode's screens so Back cannot return to them. It requires
        // NEW_TASK, which also permits a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public interface OnStateChangeListener {
        void onMicSettingModeChanged(boolean isOpenMicSet);
    }
}
