/*
 * Gson fills this read-only holder with ad-viewing totals: lifetime coins and views, plus today's
 * views and coins. All are whole numbers that default to 0 when a key is missing.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class AdStats {

    @SerializedName("total_coins_earned")
    private int totalCoinsEarned;

    @SerializedName("total_views")
    private int totalViews;

    @SerializedName("today_views")
    private int todayViews;

    @SerializedName("today_coins")
    private int todayCoins;

    public int getTotalCoinsEarned() {
        return totalCoinsEarned;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public int getTodayViews() {
        return todayViews;
    }

    public int getTodayCoins() {
        return todayCoins;
    }
}
