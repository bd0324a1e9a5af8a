/*
 * Realm model of a former follower, with the same id and profile fields as MyLastFollowers plus
 * the time the unfollow was found.
 */
package com.qualarex.baby.model;

import io.realm.RealmObject;

/**
 * A follower who has unfollowed the user, with the time it was found.
 */
public class MyUnFollowers extends RealmObject {
    private long instaId;
    private String profile_picture;
    private String username;
    private String full_name;
    private long unfollowDate;

    /**
     * getId and setId map to the field instaId, which is the name Realm queries use.
     */
    public long getId() {
        return instaId;
    }

    public void setId(long id) {
        this.instaId = id;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public long getUnfollowDate() {
        return unfollowDate;
    }

    public void setUnfollowDate(long unfollowDate) {
        this.unfollowDate = unfollowDate;
    }
}
