/*
 * Tracks which room users are bound and which single user is active, and notifies UserBindListener
 * observers of changes. setUserBound adds or removes a user together with the bind partners the
 * native UserManager reports for it, and binding the active user clears the active id.
 * handleMessage clears the active id when a type 202 or 213 message, or a type 206 message whose
 * member type is not 2, names the active user. It returns true only for a type 206 message about a
 * bound user.
 */
package com.galratra.android.manager;

import android.os.Message;

import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserBindManager {
    public static UserBindManager instance;
    /**
     * Holds partner ids as well, so isUserBound is true for either side of a bind.
     */
    private Set<Long> boundUserIds = new HashSet<>();
    /**
     * -1 means no user is active. reset and every clearing path return to it.
     */
    private long activeUserId = -1;

    private List<UserBindListener> listeners = new ArrayList<>();

    private UserBindManager() {

    }

    public static UserBindManager getInstance() {

        if (instance == null) {

            synchronized (UserBindManager.class) {

                if (instance == null) {

                    instance = new UserBindManager();
                }
            }
        }

        return instance;
    }

    /**
     * Listeners are notified on every call, even when the id is unchanged.
     */
    public void setActiveUserId(long userId) {

        activeUserId = userId;
        notifyActiveUserChanged(userId);
    }

    public long getActiveUserId() {

        return activeUserId;
    }

    // 判断当前ID是不是激活ID
    public boolean isActiveUser(long userId) {

        return activeUserId == userId;
    }

    public void setUserBound(long userId, boolean bound) {

        // Partner ids are looked up before the branch. Values of zero or below mean no partner and
        // are skipped.
        long bindUserId = UserManager.native_getUserBindIdById(userId);
        long bindedUserId= UserManager.native_getUserBindedIdById(userId);
        if (bound) {

            boundUserIds.add(userId);

            if (bindUserId > 0) {

                boundUserIds.add(bindUserId);
            }

            if (bindedUserId > 0) {

                boundUserIds.add(bindedUserId);
            }

            // A bound user can't stay active. Clearing it fires onActiveUserChanged(-1) before
            // onUserBoundChanged below.
            if (activeUserId == userId) {

                setActiveUserId(-1);
            }
        } else {

            // Unbinding removes the partners too. Example: unbinding 5 whose partner is 9 removes
            // both 5 and 9.
            if (bindUserId > 0) {

                boundUserIds.remove(bindUserId);
            }

            if (bindedUserId > 0) {

                boundUserIds.remove(bindedUserId);
            }

            boundUserIds.remove(userId);
        }

        notifyUserBound(userId, bound);
    }

    public boolean isUserBound(long userId) {

        return boundUserIds.contains(userId);
    }

    /**
     * Returns the live set, so changes made by the caller alter bound state without notifying
     * listeners.
     */
    public Set<Long> getBoundUserIds() {

        return boundUserIds;
    }

    public void notifyUserBound(long userId, boolean bound) {

        for (UserBindListener listener : listeners) {

            if (listener != null) {

                listener.onUserBoundChanged(userId, bound);
            }
        }
    }

    public void notifyActiveUserChanged(long userId) {

        for (UserBindListener listener : listeners) {

            if (listener != null) {

                listener.onActiveUserChanged(userId);
            }
        }
    }

    /**
     * Does not notify listeners and keeps them registered.
     */
    public void reset() {

        activeUserId = -1;
        boundUserIds.clear();
    }

    public void addListener(UserBindListener listener) {

        if (!listeners.contains(listener)) {

            listeners.add(listener);
        }
    }

    public void removeListener(UserBindListener listener) {

        if (listeners.contains(listener)) {

            listeners.remove(listener);
        }
    }

    /**
     * Returns true only for a type 206 message about a bound user. Every other message returns
     * false, so the caller keeps handling it.
     */
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case 206: {

                // arg1 is an int, widened here to long to match the stored ids.
                long userId = msg.arg1;

                // 低 8 位为成员类型
                if ((msg.arg2 & 0x00FF) != 2) {

                    if (isActiveUser(userId)) {

                        setActiveUserId(-1);
                    }
                }

                if (isUserBound(userId)) {

                    return true;
                }
            }
                break;
            case 202:
            case 213: {

                long userId = msg.arg1;
                if (isActiveUser(userId)) {

                    setActiveUserId(-1);
                }
            }
            break;
        }

        return false;
    }

    // 用户是否打开摄像头
    public boolean isUserVideoOn(long userId) {

        // Asks the native layer on every call; nothing is cached here.
        return RoomUserInfo.native_getUserVideoState(userId);
    }

    public interface UserBindListener {

        void onUserBoundChanged(long userID, boolean isBound);
        void onActiveUserChanged(long userID);
    }
}
