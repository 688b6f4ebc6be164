/*
 * Read-only result of a transfer, filled from JSON by Gson. It holds the transfer id, the amount
 * sent, the fee, the total taken, the balance afterwards, the recipient name and the creation
 * time.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class TransferResult {
    @SerializedName("transfer_id")
    private int transferId;
    
    @SerializedName("amount_transferred")
    private double amountTransferred;
    
    @SerializedName("fee_deducted")
    private double feeDeducted;
    
    /**
     * Taken from the server as is. The class does not compute it from amountTransferred and
     * feeDeducted.
     */
    @SerializedName("total_deducted")
    private double totalDeducted;
    
    @SerializedName("new_balance")
    private double newBalance;
    
    @SerializedName("recipient_name")
    private String recipientName;
    
    /**
     * Kept as the raw string, with no date parsing done here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public int getTransferId() { return transferId; }
    public double getAmountTransferred() { return amountTransferred; }
    public double getFeeDeducted() { return feeDeducted; }
    public double getTotalDeducted() { return totalDeducted; }
    public double getNewBalance() { return newBalance; }
    public String getRecipientName() { return recipientName; }
    public String getCreatedAt() { return createdAt; }
}
