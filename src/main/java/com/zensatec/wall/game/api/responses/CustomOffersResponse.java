package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;
import com.zensatec.wall.game.api.models.CustomOffer;

import java.util.List;

/**
 * The custom offers list sits directly under "data". getData() returns null when the server omits
 * it.
 */
public class CustomOffersResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<CustomOffer> data;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List<CustomOffer> getData() { return data; }
}
