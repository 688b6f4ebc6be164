/*
 * Gson builds this from the promo code status response. It holds whether codes are on, a message,
 * nested limit settings, the number of redemptions left, a list of recent RedemptionItem entries
 * and a cooldown in seconds. The nested settings and the list stay null when their keys are
 * missing, so callers must check them before use.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Promo code status data
 */
public class PromoCodeData {

    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("message")
    private String message;

    @SerializedName("settings")
    private PromoCodeSettings settings;

    @SerializedName("remaining_redemptions")
    private int remainingRedemptions;

    @SerializedName("recent_redemptions")
    private List<RedemptionItem> recentRedemptions;

    @SerializedName("cooldown_seconds")
    private int cooldownSeconds;

    public PromoCodeData() {
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getMessage() {
        return message;
    }

    public PromoCodeSettings getSettings() {
        return settings;
    }

    public int getRemainingRedemptions() {
        return remainingRedemptions;
    }

    public List<RedemptionItem> getRecentRedemptions() {
        return recentRedemptions;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }
}
