/*
 * Plain mutable holder for one profile row: a nullable Long id, four strings and two long
 * timestamps, each reachable through a getter and a setter.
 */
package com.galratra.android.database.bean;

/**
 * The signed-in user's own profile row (UserDao): id is the account user id, title the first
 * name, subtitle the last name, imageUrl the login account and description the time zone.
 */
public class Profile {

    /**
     * Null until a value is set, which the boxed type allows.
     */
    private Long id;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String description;
    /**
     * Primitive longs, so the empty constructor leaves both times at 0 rather than null, and code
     * cannot tell an unset time from a stored zero.
     */
    private long createTime;
    private long updateTime;

    /**
     * Arguments follow field order; title, subtitle, imageUrl and description are all String, so
     * passing two of them swapped compiles and silently stores them in the wrong fields.
     */
    public Profile(Long id, String title, String subtitle, String imageUrl, String description,
                   long createTime, long updateTime) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.description = description;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Profile() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
