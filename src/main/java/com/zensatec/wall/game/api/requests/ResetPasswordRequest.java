/*
 * Request body for the last step of a password reset, carrying the account email, the reset code,
 * and the new password with its confirmation. Gson writes each of the four fields under its
 * snake_case JSON name.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The confirmation is sent as given; the server compares it with the password.
 */
public class ResetPasswordRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("code")
    private String code;

    @SerializedName("password")
    private String password;

    @SerializedName("password_confirmation")
    private String passwordConfirmation;

    public ResetPasswordRequest(String email, String code, String password, String passwordConfirmation) {
        this.email = email;
        this.code = code;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }
}
