package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * recipientId is the userid the server confirmed through check-recipient, not the text typed.
 */
public class BalanceTransferRequest {
    @SerializedName("recipient_id")
    private String recipientId;

    @SerializedName("amount")
    private double amount;

    public BalanceTransferRequest(String recipientId, double amount) {
        this.recipientId = recipientId;
        this.amount = amount;
    }
}
