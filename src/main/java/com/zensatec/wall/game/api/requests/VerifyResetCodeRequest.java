package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Checks a password reset code before the new password is chosen.
 */
public class VerifyResetCodeRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("code")
    private String code;

    public VerifyResetCodeRequest(String email, String code) {
        this.email = email;
        this.code = code;
    }
}
