package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The code is sent as typed, after trimming by the caller.
 */
public class PromoCodeRedeemRequest {
    @SerializedName("code")
    private String code;

    public PromoCodeRedeemRequest(String code) {
        this.code = code;
    }
}
