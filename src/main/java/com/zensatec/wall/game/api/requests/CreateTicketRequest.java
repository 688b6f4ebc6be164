/*
 * Builds the JSON body {"title": ..., "message": ...} for a new ticket. There are no getters,
 * because Gson reads the fields directly.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class CreateTicketRequest {
    @SerializedName("title")
    private String title;
    
    @SerializedName("message")
    private String message;
    
    public CreateTicketRequest(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
