package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The code is the one mailed to this email at sign-up or by the last resend.
 */
public class VerifyEmailRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("code")
    private String code;

    public VerifyEmailRequest(String email, String code) {
        this.email = email;
        this.code = code;
    }
}
