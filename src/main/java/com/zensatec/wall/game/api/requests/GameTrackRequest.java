/*
 * Holds a game tracking report sent as JSON. The constructor sets the game id, points and type,
 * and the setters add trans_id, device_id and country.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class GameTrackRequest {
    @SerializedName("game_id")
    private int gameId;
    
    /**
     * Stored as a double, so fractional points such as 2.5 survive into the JSON.
     */
    @SerializedName("points")
    private double points;
    
    /**
     * Stays null unless setTransId is called. Gson's default settings then drop the key, as they
     * also do for deviceId and country.
     */
    @SerializedName("trans_id")
    private String transId;
    
    @SerializedName("type")
    private String type;
    
    @SerializedName("device_id")
    private String deviceId;
    
    @SerializedName("country")
    private String country;
    
    public GameTrackRequest(int gameId, double points, String type) {
        this.gameId = gameId;
        this.points = points;
        this.type = type;
    }
    
    public void setTransId(String transId) {
        this.transId = transId;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
}
