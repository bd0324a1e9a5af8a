/*
 * Realm model of one profile check, written by CheckChangeStatusService: the time and the
 * followers, likes and comments counts read then. The counts are nullable Integer fields, while
 * date is a primitive long.
 */
package com.qualarex.baby.model;

import io.realm.RealmObject;

/**
 * One check of the user's profile: its time, followers, and the likes and comments over the feed.
 */
public class AdvertStatistics extends RealmObject {
    /**
     * Epoch milliseconds from System.currentTimeMillis at the check.
     */
    private long date;
    private Integer followersCount;
    private Integer likesCount;
    private Integer commentsCount;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }
}
