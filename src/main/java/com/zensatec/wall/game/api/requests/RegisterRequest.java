package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The referral code is optional. Under Gson defaults a null code is left out of the JSON.
 */
public class RegisterRequest {
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("referral_code")
    private String referralCode;

    public RegisterRequest(String name, String email, String password, String referralCode) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.referralCode = referralCode;
    }
}
