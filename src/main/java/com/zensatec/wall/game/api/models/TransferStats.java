/*
 * Read-only transfer totals and daily counters for the account, filled from JSON by Gson, with a
 * getter for each value.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class TransferStats {
    @SerializedName("total_sent")
    private double totalSent;
    
    @SerializedName("total_received")
    private double totalReceived;
    
    @SerializedName("total_fees_paid")
    private double totalFeesPaid;
    
    @SerializedName("today_transfer_count")
    private int todayTransferCount;
    
    @SerializedName("daily_limit")
    private int dailyLimit;
    
    /**
     * Not derived here. With daily_limit 5 and today_transfer_count 2, this holds whatever the
     * server sent, not a computed 3.
     */
    @SerializedName("remaining_transfers_today")
    private int remainingTransfersToday;

    public double getTotalSent() { return totalSent; }
    public double getTotalReceived() { return totalReceived; }
    public double getTotalFeesPaid() { return totalFeesPaid; }
    public int getTodayTransferCount() { return todayTransferCount; }
    public int getDailyLimit() { return dailyLimit; }
    public int getRemainingTransfersToday() { return remainingTransfersToday; }
}
