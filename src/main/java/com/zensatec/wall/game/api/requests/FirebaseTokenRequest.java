package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the device's messaging token, kept on the user by the server.
 */
public class FirebaseTokenRequest {
    @SerializedName("token")
    private String token;

    public FirebaseTokenRequest(String token) {
        this.token = token;
    }
}
