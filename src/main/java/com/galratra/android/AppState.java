/*
 * Process-wide static state: a progress range and value, the last A2 info response, an integer
 * application state with change listeners, a locale, and refresh and connection flags. setState
 * stores the new value and then calls every registered listener synchronously, in registration
 * order, on the calling thread.
 */
package com.galratra.android;

import com.galratra.android.socketclient.protocolbuffers.A2User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppState {
    /**
     * minProgress and progress start at 0 by int default; maxProgress starts at 100, the same
     * values resetProgress restores.
     */
    public static int minProgress, maxProgress = 100, progress;

    private static A2User.GetA2InfoRsp a2Info;

    /**
     * State of the application
     **/
    private static int state = 0;
    public static Locale locale = null;

    private static List<AppState.StateListener> listeners = new ArrayList<>();

    public static boolean isRefreshing = false;

    public static boolean isConnected;


    public static void resetProgress() {
        maxProgress = 100;
        minProgress = 0;
        progress = 0;
    }

    public static A2User.GetA2InfoRsp getA2Info() {
        return a2Info;
    }

    public static void setA2Info(A2User.GetA2InfoRsp a2Info) {
        AppState.a2Info = a2Info;
    }

    /**
     * Return application state
     **/
    public static int getState() {
        return state;
    }

    /**
     * Set application state
     **/
    public static void setState(int state) {
        AppState.state = state;
        notifyListeners(state);
    }


    public static boolean isActiveState() {
        // Only state 1 counts as active; the initial state 0 does not.
        return state == 1;
    }

    private static void notifyListeners(int state) {
        if (listeners != null) {
            for (AppState.StateListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    /**
     * @param l
     *         - Listener notified when the application state changes
     **/
    public static void addListener(StateListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // contains uses equals, so adding the same listener twice registers it once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

}
