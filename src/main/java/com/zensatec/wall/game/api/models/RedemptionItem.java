/*
 * Describes one past promo code redemption, as listed in PromoCodeData: its id, the code text, the
 * value credited, and its creation time as raw text and as a readable string.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class RedemptionItem {

    @SerializedName("id")
    private int id;

    @SerializedName("code")
    private String code;

    @SerializedName("value")
    private double value;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Arrives already formatted in the JSON, so it can be shown without parsing createdAt.
     */
    @SerializedName("created_at_human")
    private String createdAtHuman;

    public RedemptionItem() {
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedAtHuman() {
        return createdAtHuman;
    }
}
