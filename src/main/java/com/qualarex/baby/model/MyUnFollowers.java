package com.qualarex.baby.model;

/**
 * A follower who has unfollowed the user, with the time it was found.
 */
public class MyUnFollowers extends MyLastFollowers {
    private long unfollowDate;

    public long getUnfollowDate() {
        return unfollowDate;
    }

    public void setUnfollowDate(long unfollowDate) {
        this.unfollowDate = unfollowDate;
    }
}
