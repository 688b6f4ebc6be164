package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * JSON variant of the profile update, without a picture.
 */
public class UpdateProfileRequest {
    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    public UpdateProfileRequest(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
