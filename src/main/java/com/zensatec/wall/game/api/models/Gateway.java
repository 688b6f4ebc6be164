package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gateway Model
 *
 * Represents one payout option of a gate category: an amount in some currency for a price in
 * points. Serializable so it can travel in an Intent extra.
 */
public class Gateway implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * Display text, such as "5" or "$5.00"; Gson also accepts a JSON number here.
     */
    @SerializedName("amount")
    private String amount;

    /**
     * Null for gateways that pay no crypto amount.
     */
    @SerializedName("crypto_amount")
    private String cryptoAmount;

    @SerializedName("points")
    private int points;

    @SerializedName("currency_type")
    private String currencyType;

    // Empty constructor for Gson
    public Gateway() {
    }

    // Getters

    public int getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCryptoAmount() {
        return cryptoAmount;
    }

    public int getPoints() {
        return points;
    }

    public String getCurrencyType() {
        return currencyType;
    }
}
