/*
 * Carries the email and password of a sign-in; Gson writes them under the JSON keys "email" and
 * "password".
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
