package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The transfer recipient the server found for a user ID or email. Filled only by Gson.
 */
public class RecipientInfo {
    @SerializedName("userid")
    private String userid;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    /**
     * A path relative to the backend host, or null when the user has no picture.
     */
    @SerializedName("image")
    private String image;

    public String getUserid() { return userid; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getImage() { return image; }
}
