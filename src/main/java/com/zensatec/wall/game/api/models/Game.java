/*
 * Gson fills this read-only holder from one game entry in the server JSON. It holds display text,
 * an image and a link, a bonus amount as a double, and whole-number timer, cooldown, status and
 * attempt count. There are no setters or helpers, so callers get the values exactly as parsed,
 * with missing numbers at 0 and missing strings null.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Game Model
 *
 * Represents a game from the API.
 */
public class Game {

    @SerializedName("id")
    private int id;

    @SerializedName("game_name")
    private String gameName;

    @SerializedName("game_image")
    private String gameImage;

    @SerializedName("game_desc")
    private String gameDesc;

    @SerializedName("game_url")
    private String gameUrl;

    @SerializedName("game_bonus")
    private double gameBonus;

    @SerializedName("game_timer")
    private int gameTimer;

    @SerializedName("game_cooldown")
    private int gameCooldown;

    /**
     * No helper here interprets this code, unlike CustomOffer and Offerwall, so callers compare
     * the raw int themselves.
     */
    @SerializedName("game_status")
    private int gameStatus;

    @SerializedName("game_number_of_attempts")
    private int gameNumberOfAttempts;

    // Empty constructor for Gson
    public Game() {
    }

    // Getters

    public int getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameImage() {
        return gameImage;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public double getGameBonus() {
        return gameBonus;
    }

    public int getGameTimer() {
        return gameTimer;
    }

    public int getGameCooldown() {
        return gameCooldown;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public int getGameNumberOfAttempts() {
        return gameNumberOfAttempts;
    }

}
