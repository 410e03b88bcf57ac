/*
 * Keeps track, per user id, of camera-control requests that are still open and of control that has
 * been granted, and sends the engine's control commands through RoomUserInfo. requestControl puts
 * a user in the requesting set. onRotationReply moves the user out of it, and into the controlling
 * set when the user accepts, then notifies the listeners. openControl and the rotate methods act
 * on those sets or send commands, and release empties both sets.
 */
package com.galratra.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.activities.RotationControlActivity;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remote control of another participant's camera rotation, through the engine's control
 * commands: 9 asks the user for control, the user answers 10 (accepted) or 11 (refused), and 12
 * carries the rotation, {"rotate":1,"orientation":0|1} to turn left or right and {"rotate":0} to
 * stop. Listeners are told when control is granted (onUserSelected) or refused (onUserNameNotify).
 */
public class RemoteControlManager {

    private static final RemoteControlManager instance = new RemoteControlManager();

    /**
     * Users asked for control who have not answered yet.
     */
    private final Set<Long> requesting = new HashSet<Long>();
    /**
     * Users who granted control; onRotationReply never removes anyone from this set, only release
     * clears it.
     */
    private final Set<Long> controlling = new HashSet<Long>();
    private final List<StateListener> listeners = new ArrayList<StateListener>();

    public static RemoteControlManager getInstance() {
        return instance;
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The user's device reports a remotely controllable camera.
     */
    public boolean isControlSupported(long userId) {
        // Only a native state above 0 counts as supported; 0 or a negative value does not.
        return RoomUserInfo.native_getUserRemoteCtlState(userId) > 0;
    }

    public boolean isControllable(long userId) {
        // The local user's own camera is never offered for remote control.
        return userId != UserManager.native_getLocalUserId() && isControlSupported(userId);
    }

    public boolean isRequesting(long userId) {
        return requesting.contains(userId);
    }

    public boolean isControlRequested(long userId) {
        return isRequesting(userId);
    }

    public boolean isControlling(long userId) {
        return controlling.contains(userId);
    }

    /**
     * Asks the user for control of the camera.
     */
    public void requestControl(long userId) {
        // The user is marked before the command goes out, so isRequesting is already true on
        // return. Asking again resends the command, while the set still holds a single entry.
        requesting.add(userId);
        RoomUserInfo.native_sendControlCmd(9, userId, "");
    }

    public void startControl(long userId) {
        requestControl(userId);
    }

    /**
     * The user's answer to requestControl.
     */
    public void onRotationReply(long userId, boolean accepted) {
        // Any answer ends the request. A user who refused is left in neither set and can be asked
        // again.
        requesting.remove(userId);
        if (accepted) {
            controlling.add(userId);
        }
        // A copy is iterated, so listeners may unregister during the callback.
        for (StateListener listener : new ArrayList<StateListener>(listeners)) {
            if (accepted) {
                listener.onUserSelected(userId);
            } else {
                listener.onUserNameNotify(userId);
            }
        }
    }

    /**
     * Opens the rotation screen for a controlled user; while the answer is outstanding it only
     * reminds that the request was sent.
     */
    public void openControl(Activity activity, long userId) {
        // The toast shows for every user not in controlling, whether the request is still open,
        // was refused or was never sent.
        if (isControlling(userId)) {
            Intent intent = new Intent(activity, RotationControlActivity.class);
            // The controlled user's id travels to RotationControlActivity under the extra
            // key_user_id.
            intent.putExtra("key_user_id", userId);
            activity.startActivity(intent);
            // The default activity transition is replaced with the app's tran_rl_in animation and
            // the platform fade-out.
            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        } else {
            Toast.makeText(activity, R.string.EZ01244, Toast.LENGTH_SHORT).show();
        }
    }

    public void showControlPopup(Activity activity, long userId) {
        openControl(activity, userId);
    }

    public void startRotateLeft(long userId) {
        // The rotate methods send command 12 directly, without checking the controlling set.
        RoomUserInfo.native_sendControlCmd(12, userId, "{\"rotate\":1,\"orientation\":0}");
    }

    public void startRotateRight(long userId) {
        RoomUserInfo.native_sendControlCmd(12, userId, "{\"rotate\":1,\"orientation\":1}");
    }

    public void stopRotate(long userId) {
        RoomUserInfo.native_sendControlCmd(12, userId, "{\"rotate\":0}");
    }

    /**
     * Forgets all requests and grants when the meeting ends.
     */
    public void release() {
        // Any outstanding reply still reaches onRotationReply afterwards and is handled as a fresh
        // answer.
        requesting.clear();
        controlling.clear();
    }

    public interface StateListener {
        /**
         * Control of userId was granted.
         */
        void onUserSelected(long userId);

        /**
         * userId refused control.
         */
        void onUserNameNotify(long userId);
    }
}
