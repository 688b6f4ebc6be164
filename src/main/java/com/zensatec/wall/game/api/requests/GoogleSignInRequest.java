package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the ID token of a Google account sign-in.
 */
public class GoogleSignInRequest {
    @SerializedName("id_token")
    private String idToken;

    public GoogleSignInRequest(String idToken) {
        this.idToken = idToken;
    }
}
