/*
 * Realm model of a tracked account. setValues writes the profile values seen at the last check
 * into the first group of fields. The notRead fields count the changes found since then, and
 * checkFavorite raises them on each run.
 */
package com.qualarex.baby.model;

import io.realm.RealmObject;

/**
 * A tracked account: its values at the last check and the changes not read yet.
 */
public class Favorite extends RealmObject {
    /**
     * The account id, which the status service turns into text for the info request.
     */
    private long instaId;
    private String username;
    private String full_name;
    private String biography;
    private String profile_picture;
    /**
     * Base for the next check: followers, follows and media are compared with the current counts
     * and then replaced by them.
     */
    private int followers;
    private int follows;
    private int media;
    /**
     * A sum of absolute count changes, so a gain of 3 then a loss of 3 gives 6, not 0.
     */
    private int notReadFollowers;
    private int notReadFollows;
    private int notReadMedia;
    /**
     * The number of checks in which name, biography or picture changed, one per check however many
     * fields changed.
     */
    private int notReadPage;

    public long getInstaId() {
        return instaId;
    }

    public void setInstaId(long instaId) {
        this.instaId = instaId;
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

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public int getNotReadFollowers() {
        return notReadFollowers;
    }

    public void setNotReadFollowers(int notReadFollowers) {
        this.notReadFollowers = notReadFollowers;
    }

    public int getNotReadFollows() {
        return notReadFollows;
    }

    public void setNotReadFollows(int notReadFollows) {
        this.notReadFollows = notReadFollows;
    }

    public int getNotReadMedia() {
        return notReadMedia;
    }

    public void setNotReadMedia(int notReadMedia) {
        this.notReadMedia = notReadMedia;
    }

    public int getNotReadPage() {
        return notReadPage;
    }

    public void setNotReadPage(int notReadPage) {
        this.notReadPage = notReadPage;
    }
}
