/*
 * Holds a user's ids, names, times and selection state for lists. Missing names are filled from
 * the native UserManager lookup by id. The setters differ in whether a passed name is used
 * directly or the lookup result is kept.
 */
package com.galratra.android.bean;

import android.text.TextUtils;

import com.galratra.android.nativeclass.UserManager;

public class UserInfoBase {
    private final static String logTag = UserInfoBase.class.getSimpleName();
    private String email;
    private String displayName;
    private String userName;
    private String avatarUrl;
    private long userId;
    private long loginId;
    private long joinTime;
    private long leaveTime;
    private long parentId;
    private long timestamp;
    private long lastSeenTime;
    private boolean selected = false;
    /**
     * Items start selectable and unselected.
     */
    private boolean enabled = true;// 是否可被选择

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // 是否被选中
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getLoginId() {
        return loginId;
    }

    /**
     * The lookup runs only while displayName is empty. The passed name is used only when loginId
     * is 0, and then it overwrites whatever the lookup found. For example, loginId 7 with name X
     * keeps the looked-up name, while loginId 0 with name X gives X.
     */
    public void setLoginIdWithName(long loginId, String displayName) {
        this.loginId = loginId;
        if (TextUtils.isEmpty(this.displayName)) {
            this.displayName = UserManager.native_getUserNameById(loginId);
        }
        if (loginId == 0) {
            this.displayName = displayName;
        }
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Looks up userName by id only if none is set yet, so a name set earlier is kept when the id
     * changes.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = UserManager.native_getUserNameById(userId);
        }
    }

    /**
     * Sets the name directly and skips the native lookup.
     */
    public void setUserIdWithName(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 获取用户显示名
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setLeaveTime(long l) {
        this.leaveTime = l;
    }

    public void setJoinTime(long l) {
        this.joinTime = l;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

}
