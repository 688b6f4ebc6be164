package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Used both to send and to resend a password reset code.
 */
public class ForgotPasswordRequest {
    @SerializedName("email")
    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }
}
