package com.qualarex.baby.core.heap;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The media list of the promotion gallery, shared with PhotoStatisticsActivity.
 */
public class PhotoHeap {
    private static ArrayList<JSONObject> photoList = new ArrayList<>();

    public static ArrayList<JSONObject> getPhotoList() {
        return photoList;
    }

    public static void setPhotoList(ArrayList<JSONObject> photoList) {
        PhotoHeap.photoList = photoList;
    }
}
