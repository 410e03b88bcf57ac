/*
 * A singleton that polls through a main-looper handler: start posts the poll runnable, which calls
 * refresh and reposts itself until stop. refresh reads the room's users and their energies through
 * native calls, stores the energies for getSpeakLevel, and, when switching is on, tells the
 * listeners through switchTo to show a newly loudest speaker. activeUserId is the shared state:
 * refresh sets it, while stop, setEnabled(false) and a leaving speaker clear it, and
 * isNoActiveUser gates onVideoStateChanged. Listeners are always called over a copy of the list.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Polls the audio energy (0..100) of every participant twice a second while a meeting runs, keeps
 * a speak level (0..4, or -1 for a user who may not speak) for the energy icons, and, when
 * switching by voice is enabled, makes the loudest remote speaker the active user and tells the
 * video screens to show them.
 */
public class AudioEnergyManager {

    /**
     * 500 ms gives two polls a second.
     */
    private static final long POLL_MS = 500;

    /**
     * Energy a remote user must reach to become the active speaker.
     */
    private static final int ACTIVE_THRESHOLD = 20;

    private static final AudioEnergyManager instance = new AudioEnergyManager();

    /**
     * Main looper, so refresh and every callback it fires run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioEnergyListener> listeners = new ArrayList<AudioEnergyListener>();
    /**
     * The latest energy per user id; rebuilt on each refresh and emptied by stop.
     */
    private final Map<Long, Integer> energies = new HashMap<Long, Integer>();
    /**
     * Never null, because setExcludedUserIds replaces null with an empty set; the caller's set is
     * kept by reference, so later changes to it apply from the next poll.
     */
    private Set<Long> excludedUserIds = new HashSet<Long>();

    private boolean enabled;
    /**
     * Set only on the switch from on to off, and cleared by wasJustDisabled.
     */
    private boolean justDisabled;
    /**
     * Stops start from posting a second poll chain and ends the reposting after stop.
     */
    private boolean running;
    /**
     * 0 means no speaker picked by voice; only refresh sets a positive value.
     */
    private long activeUserId;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            refresh();
            // A poll already running when stop is called finishes without reposting, because
            // running is checked only after refresh.
            if (running) {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    public static AudioEnergyManager getInstance() {
        return instance;
    }

    public void init(Application app, boolean enabled) {
        // Sets the initial flag without the side effects setEnabled has on the switch from on to
        // off.
        this.enabled = enabled;
    }

    public void addListener(AudioEnergyListener listener) {
        // Duplicate adds are ignored, so a listener is never called twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioEnergyListener listener) {
        listeners.remove(listener);
    }

    private List<AudioEnergyListener> listeners() {
        // The copy lets a listener add or remove listeners during a callback without a
        // ConcurrentModificationException.
        return new ArrayList<AudioEnergyListener>(listeners);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning switching off drops the active speaker and lets the screens return to their own
     * choice.
     */
    public void setEnabled(boolean enabled) {
        // Only the switch from on to off does anything here; any other call just stores the flag.
        if (this.enabled && !enabled) {
            justDisabled = true;
            // Cleared before the callbacks, so listeners already see isNoActiveUser as true.
            activeUserId = 0;
            for (AudioEnergyListener listener : listeners()) {
                listener.onSwitchToClose();
            }
        }
        this.enabled = enabled;
    }

    /**
     * True once after switching was turned off.
     */
    public boolean wasJustDisabled() {
        // Read and clear: a second call returns false until switching is turned off again.
        boolean result = justDisabled;
        justDisabled = false;
        return result;
    }

    /**
     * No speaker has been picked by voice, so the screens lay out the video themselves.
     */
    public boolean isNoActiveUser() {
        // The <= also treats any negative id as no speaker.
        return activeUserId <= 0;
    }

    /**
     * Users whose audio is heard through another device (bound users) never become active.
     */
    public void setExcludedUserIds(Set<Long> userIds) {
        excludedUserIds = userIds != null ? userIds : new HashSet<Long>();
    }

    /**
     * Starts polling for the meeting screen; it runs until stop.
     */
    public void start(Context meetingScreen) {
        // A second start while polling does nothing, so only one poll chain ever exists.
        if (!running) {
            running = true;
            // Posted rather than run directly, so the first refresh happens on a later turn of the
            // main loop.
            handler.post(poll);
        }
    }

    public void stop() {
        running = false;
        // Removing the callback cancels a poll that is still pending.
        handler.removeCallbacks(poll);
        // With no energies, getSpeakLevel returns 0 for every user allowed to speak.
        energies.clear();
        // The next start picks a speaker afresh.
        activeUserId = 0;
    }

    /**
     * -1 for a user without the right to speak, otherwise 0 (silent) to 4 (loud).
     */
    public int getSpeakLevel(long userId) {
        // Only speak state 2 gets a level; any other state gives -1, even when an energy is
        // stored.
        if (RoomUserInfo.native_getUserSpeakState(userId) != 2) {
            return -1;
        }
        Integer energy = energies.get(userId);
        // Rounds up in steps of 25: 1–25 gives 1, 26–50 gives 2, up to 4 for 76–100. For example
        // 30 gives (30+24)/25 = 2, and Math.min caps anything above 100 at 4. A missing or
        // non-positive energy gives 0.
        return energy == null || energy <= 0 ? 0 : Math.min(4, (energy + 24) / 25);
    }

    private void refresh() {
        List<Long> users = UserManager.native_getRoomUserList();
        // A null list skips this poll and leaves the old energies in place; polling goes on.
        if (users == null) {
            return;
        }
        // Unboxed into a long[] for the native call.
        long[] ids = new long[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i);
        }
        int[] values = RoomUserInfo.native_getAudioEnergys(ids);
        // Cleared before refilling, so users who have left drop out.
        energies.clear();
        long loudest = 0;
        // Starting at 19 and comparing with a strict > means a user needs at least 20 to win: with
        // 19 and 20, only the 20 counts. On a tie, the earlier user in the list keeps the place.
        int loudestEnergy = ACTIVE_THRESHOLD - 1;
        long localUserId = UserManager.native_getLocalUserId();
        // Stops at the shorter of ids and values; a null values array leaves energies empty and
        // picks nobody.
        for (int i = 0; i < ids.length && values != null && i < values.length; i++) {
            energies.put(ids[i], values[i]);
            // The local user and excluded users still get an energy for the icons, but they can
            // never become the speaker.
            if (ids[i] != localUserId && !excludedUserIds.contains(ids[i]) && values[i] > loudestEnergy) {
                loudest = ids[i];
                loudestEnergy = values[i];
            }
        }
        // Only a new speaker triggers a switch, so the same loudest user on later polls is not
        // announced again. If nobody reaches the threshold, the current speaker stays.
        if (enabled && loudest > 0 && loudest != activeUserId) {
            activeUserId = loudest;
            switchTo(loudest);
        }
        // Fired on every poll, even while switching is off, so the energy icons keep updating.
        for (AudioEnergyListener listener : listeners()) {
            listener.onAudioEnergyUpdated();
        }
    }

    private void switchTo(long userId) {
        // Read once per switch, so every listener gets the same choice between video and image.
        boolean video = RoomUserInfo.native_getUserVideoState(userId);
        for (AudioEnergyListener listener : listeners()) {
            if (video) {
                listener.onSwitchToUserVideo(userId);
            } else {
                listener.onSwitchToUserImage(userId);
            }
        }
    }

    /**
     * Video data of userId has arrived; an active speaker shown as an image now gets video.
     */
    public void markVideoReady(int userId) {
        // The int is widened for the comparison with the long activeUserId; video arriving for any
        // other user is ignored here.
        if (userId == activeUserId) {
            switchTo(userId);
        }
    }

    public void onVideoStateChanged(long userId, boolean opened) {
        // Without a speaker picked by voice the screens follow video changes themselves.
        if (isNoActiveUser()) {
            return;
        }
        for (AudioEnergyListener listener : listeners()) {
            listener.onVideoStateChanged(userId, opened);
            // onHideUserVideo fires only when the active speaker's video closes;
            // onVideoStateChanged reaches every listener either way.
            if (!opened && userId == activeUserId) {
                listener.onHideUserVideo(userId);
            }
        }
    }

    /**
     * A user joined (left = false) or left (left = true); a leaving active speaker is dropped.
     */
    public void onUserStateChanged(long userId, boolean left) {
        // Dropped before the listeners are told, so they see no active speaker; the next poll may
        // pick a new one.
        if (left && userId == activeUserId) {
            activeUserId = 0;
        }
        for (AudioEnergyListener listener : listeners()) {
            listener.onUserStateChanged(userId, left);
        }
    }

    /**
     * Callbacks of the video screens; each screen implements those it needs.
     */
    public interface AudioEnergyListener {
        default void onAudioEnergyUpdated() {
        }

        default void onSwitchToUserVideo(long userId) {
        }

        default void onSwitchToUserImage(long userId) {
        }

        default void onSwitchToClose() {
        }

        default void onHideUserVideo(long userId) {
        }

        default void onUserStateChanged(long userId, boolean left) {
        }

        default void onVideoStateChanged(long userId, boolean opened) {
        }
    }
}
