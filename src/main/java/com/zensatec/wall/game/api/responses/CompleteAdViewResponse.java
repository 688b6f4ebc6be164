/*
 * Gson-mapped result of finishing an ad view: coins awarded, the resulting balance as a float,
 * today's view count and the views remaining. It exposes read-only getters.
 */
package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;

public class CompleteAdViewResponse {

    @SerializedName("coins_earned")
    private int coinsEarned;

    @SerializedName("new_balance")
    private float newBalance;

    @SerializedName("views_today")
    private int viewsToday;

    @SerializedName("remaining_views")
    private int remainingViews;

    public int getCoinsEarned() { return coinsEarned; }
    public float getNewBalance() { return newBalance; }
    public int getViewsToday() { return viewsToday; }
    public int getRemainingViews() { return remainingViews; }
}
