/*
 * Maps one entry of a transfer history list from JSON, including a nested OtherUser object for the
 * account on the other side. Only getters exist, so values reach the fields only through Gson
 * reflection.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class TransferHistoryItem {
    @SerializedName("id")
    private int id;
    
    @SerializedName("type")
    private String type;
    
    @SerializedName("amount")
    private double amount;
    
    @SerializedName("fee_amount")
    private double feeAmount;
    
    @SerializedName("net_amount")
    private double netAmount;
    
    @SerializedName("status")
    private String status;
    
    /**
     * Null when the JSON has no other_user key or its value is null. Check it before calling
     * getUserid, getName or getImage.
     */
    @SerializedName("other_user")
    private OtherUser otherUser;
    
    @SerializedName("created_at")
    private String createdAt;

    public static class OtherUser {
        @SerializedName("userid")
        private String userid;
        
        @SerializedName("name")
        private String name;
        
        @SerializedName("image")
        private String image;

        public String getUserid() { return userid; }
        public String getName() { return name; }
        public String getImage() { return image; }
    }

    public int getId() { return id; }
    public String getType() { return type; }
    public double getAmount() { return amount; }
    public double getFeeAmount() { return feeAmount; }
    public double getNetAmount() { return netAmount; }
    public String getStatus() { return status; }
    public OtherUser getOtherUser() { return otherUser; }
    public String getCreatedAt() { return createdAt; }
    /**
     * An exact, case-sensitive match on "sent", so "Sent", any other type, or null all give false.
     * Calling equals on the literal avoids a NullPointerException when type is null.
     */
    public boolean isSent() { return "sent".equals(type); }
}
