/*
 * Wraps the reason text into a JSON body under the key reason. With Gson's default settings, a
 * null reason is left out.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteAccountRequest {
    @SerializedName("reason")
    private String reason;
    
    public DeleteAccountRequest(String reason) {
        this.reason = reason;
    }
    
    public String getReason() {
        return reason;
    }
}
