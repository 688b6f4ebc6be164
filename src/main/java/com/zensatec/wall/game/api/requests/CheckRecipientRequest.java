package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The identifier is a userid or an email; the server tells them apart.
 */
public class CheckRecipientRequest {
    @SerializedName("identifier")
    private String identifier;

    public CheckRecipientRequest(String identifier) {
        this.identifier = identifier;
    }
}
