/*
 * Gson-mapped reply to starting an ad view. It carries the view's numeric ID plus the ad network's
 * ID and name, all exposed through read-only getters.
 */
package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;

public class StartAdViewResponse {

    @SerializedName("view_id")
    private int viewId;

    @SerializedName("network_id")
    private int networkId;

    @SerializedName("network_name")
    private String networkName;

    public int getViewId() { return viewId; }
    public int getNetworkId() { return networkId; }
    public String getNetworkName() { return networkName; }
}
