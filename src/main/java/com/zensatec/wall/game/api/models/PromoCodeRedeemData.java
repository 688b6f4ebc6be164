/*
 * Gson fills this with the outcome of one redemption: the amount earned and the balance
 * afterwards. Both are doubles that default to 0.0 when missing.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Promo code redemption result
 */
public class PromoCodeRedeemData {

    @SerializedName("earned")
    private double earned;

    @SerializedName("new_balance")
    private double newBalance;

    public PromoCodeRedeemData() {
    }

    public double getEarned() {
        return earned;
    }

    public double getNewBalance() {
        return newBalance;
    }
}
