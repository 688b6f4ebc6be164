/*
 * Carries a phone number and an ID token to the server as JSON, under the keys firebase_id_token
 * and phone_number. The constructor sets both, and the setters can replace either before the
 * object is serialized.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class VerifyPhoneRequest {
    @SerializedName("firebase_id_token")
    private String firebaseIdToken;

    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * The token comes first, then the phone number. Both are String, so swapping them compiles but
     * sends each value under the wrong key.
     */
    public VerifyPhoneRequest(String firebaseIdToken, String phoneNumber) {
        this.firebaseIdToken = firebaseIdToken;
        this.phoneNumber = phoneNumber;
    }

    public String getFirebaseIdToken() {
        return firebaseIdToken;
    }

    public void setFirebaseIdToken(String firebaseIdToken) {
        this.firebaseIdToken = firebaseIdToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
