/*
 * Wraps the network id into a JSON body of the form {"network_id": n}. The constructor sets the
 * single value.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class StartAdViewRequest {
    @SerializedName("network_id")
    private int networkId;
    
    public StartAdViewRequest(int networkId) {
        this.networkId = networkId;
    }
    
    public int getNetworkId() {
        return networkId;
    }
}
