/*
 * Gson fills this holder from one server JSON object that describes an ad network. It carries
 * display text, an image, a map of string IDs looked up by key, the coins paid per video and the
 * daily viewing counters. Only the counters and the watch flag have setters, so a caller can
 * change them in place after parsing. Everything else stays as parsed.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * AdNetwork Model
 *
 * Represents an ad network configuration from the API.
 * This is a configuration item from the server, not a shown ad.
 */
public class AdNetwork {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("desc")
    private String desc;

    @SerializedName("slug")
    private String slug;

    @SerializedName("image")
    private String image;

    /**
     * Stays null when the JSON has no "data_ids" key, which is why getDataId checks it before the
     * lookup.
     */
    @SerializedName("data_ids")
    private Map<String, String> dataIds;

    @SerializedName("video_coins")
    private int videoCoins;

    @SerializedName("video_limit")
    private int videoLimit;

    @SerializedName("views_today")
    private int viewsToday;

    @SerializedName("remaining_views")
    private int remainingViews;

    /**
     * A missing key leaves this false, and the int counters above stay 0.
     */
    @SerializedName("can_watch")
    private boolean canWatch;

    // Empty constructor for Gson
    public AdNetwork() {
    }

    // Getters

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getSlug() {
        return slug;
    }

    public String getImage() {
        return image;
    }

    public Map<String, String> getDataIds() {
        return dataIds;
    }

    public int getVideoCoins() {
        return videoCoins;
    }

    public int getVideoLimit() {
        return videoLimit;
    }

    public int getViewsToday() {
        return viewsToday;
    }

    public int getRemainingViews() {
        return remainingViews;
    }

    public boolean isCanWatch() {
        return canWatch;
    }

    // Setters

    public void setViewsToday(int viewsToday) {
        this.viewsToday = viewsToday;
    }

    public void setRemainingViews(int remainingViews) {
        this.remainingViews = remainingViews;
    }

    public void setCanWatch(boolean canWatch) {
        this.canWatch = canWatch;
    }

    // Helper methods

    public String getDataId(String key) {
        // A missing map and a missing key both give null, so callers must handle null in either
        // case.
        if (dataIds == null) return null;
        return dataIds.get(key);
    }

}
