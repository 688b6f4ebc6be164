package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a new email verification code; the previous code stops working.
 */
public class ResendCodeRequest {
    @SerializedName("email")
    private String email;

    public ResendCodeRequest(String email) {
        this.email = email;
    }
}
