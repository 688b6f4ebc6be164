/*
 * Read-only holder for the server's transfer rules: an on switch, minimum and maximum amounts as
 * doubles, a fee percentage and a daily count limit. There are no setters, so only Gson writes
 * these fields.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * BalanceTransferSettings Model
 *
 * Represents balance transfer configuration from the API.
 * Contains limits and fees for balance transfers.
 */
public class BalanceTransferSettings {

    /**
     * If the key is missing, this stays false and the numeric limits stay 0 or 0.0, so the switch
     * reads as off.
     */
    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("min_transfer_amount")
    private double minTransferAmount;

    @SerializedName("max_transfer_amount")
    private double maxTransferAmount;

    @SerializedName("transfer_fee_percentage")
    private double transferFeePercentage;

    @SerializedName("daily_transfer_limit")
    private int dailyTransferLimit;

    // Getters

    public boolean isEnabled() {
        return isEnabled;
    }

    public double getMaxTransferAmount() {
        return maxTransferAmount;
    }

    public double getMinTransferAmount() {
        return minTransferAmount;
    }

    public double getTransferFeePercentage() {
        return transferFeePercentage;
    }

    public int getDailyTransferLimit() {
        return dailyTransferLimit;
    }

}
