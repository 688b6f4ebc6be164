/*
 * Holds the JSON body for a withdrawal: a gateway id and a payment address, plus a free-withdrawal
 * flag and a point count. The two-argument constructor leaves freeWithdrawal false and
 * customPoints 0. Gson still writes both keys, because primitive fields are never null, so the
 * server always receives free_withdrawal and custom_points.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class WithdrawalRequest {
    @SerializedName("gateway_id")
    private int gatewayId;

    @SerializedName("payment_address")
    private String paymentAddress;
    
    @SerializedName("free_withdrawal")
    private boolean freeWithdrawal;
    
    /**
     * An int, so a value of 0 in the JSON looks the same whether it was set explicitly or left at
     * the default.
     */
    @SerializedName("custom_points")
    private int customPoints;
    
    /**
     * Leaves freeWithdrawal false and customPoints 0, which are sent as free_withdrawal false and
     * custom_points 0.
     */
    public WithdrawalRequest(int gatewayId, String paymentAddress) {
        this.gatewayId = gatewayId;
        this.paymentAddress = paymentAddress;
    }
    
    /**
     * Sets every field. For example, (3, addr, true, 500) sends gateway_id 3, free_withdrawal true
     * and custom_points 500.
     */
    public WithdrawalRequest(int gatewayId, String paymentAddress, boolean freeWithdrawal, int customPoints) {
        this.gatewayId = gatewayId;
        this.paymentAddress = paymentAddress;
        this.freeWithdrawal = freeWithdrawal;
        this.customPoints = customPoints;
    }
    
    public int getGatewayId() {
        return gatewayId;
    }
    
    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }
    
    public String getPaymentAddress() {
        return paymentAddress;
    }
    
    public void setPaymentAddress(String paymentAddress) {
        this.paymentAddress = paymentAddress;
    }
    
    public boolean isFreeWithdrawal() {
        return freeWithdrawal;
    }
    
    public void setFreeWithdrawal(boolean freeWithdrawal) {
        this.freeWithdrawal = freeWithdrawal;
    }
    
    public int getCustomPoints() {
        return customPoints;
    }
    
    public void setCustomPoints(int customPoints) {
        this.customPoints = customPoints;
    }
}
