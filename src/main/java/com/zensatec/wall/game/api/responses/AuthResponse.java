package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;
import com.zensatec.wall.game.api.models.User;

/**
 * The data of a login or register reply: the Bearer token and the signed-in user.
 */
public class AuthResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("user")
    private User user;

    public String getToken() { return token; }
    public User getUser() { return user; }
}
