/*
 * Holds the promo code limits that appear nested in PromoCodeData's settings.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Promo code limits from status
 */
public class PromoCodeSettings {

    /**
     * Gson accepts either key name, so "max_per_user" or "max_redemptions_per_period" fills this
     * field. The same holds for period with "limit_period" below.
     */
    @SerializedName(value = "max_per_user", alternate = "max_redemptions_per_period")
    private int maxPerUser;

    @SerializedName(value = "period", alternate = "limit_period")
    private String period;

    /**
     * Given in minutes, while PromoCodeData carries its own cooldown in seconds; nothing here
     * converts one into the other.
     */
    @SerializedName("cooldown_minutes")
    private int cooldownMinutes;

    public PromoCodeSettings() {
    }

    public int getMaxPerUser() {
        return maxPerUser;
    }

    public int getCooldownMinutes() {
        return cooldownMinutes;
    }

    public String getPeriod() {
        return period;
    }
}
