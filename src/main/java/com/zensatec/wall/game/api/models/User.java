package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * User Model
 *
 * Represents the signed-in user from the API. It is also kept in PreferenceManager, so
 * setBalance changes the cached copy only until it is saved again.
 */
public class User {

    @SerializedName("userid")
    private String userid;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("country")
    private String country;

    @SerializedName("ip")
    private String ip;

    /**
     * A float, so callers narrow the server's double amounts when they store them here.
     */
    @SerializedName("balance")
    private float balance;

    /**
     * Must arrive as a JSON true or false. An absent key reads as unverified.
     */
    @SerializedName("email_verified")
    private boolean emailVerified;

    @SerializedName("referral_code")
    private String referralCode;

    /**
     * The code this user applied. Empty or null while no referrer is recorded.
     */
    @SerializedName("referraled_with")
    private String referredWith;

    @SerializedName("referraled_user_name")
    private String referredUserName;

    // Empty constructor for Gson
    public User() {
    }

    // Getters

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public float getBalance() {
        return balance;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferredWith() {
        return referredWith;
    }

    public String getReferredUserName() {
        return referredUserName;
    }

    // Setters

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
