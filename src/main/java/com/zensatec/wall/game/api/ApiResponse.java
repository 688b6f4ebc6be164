package com.zensatec.wall.game.api;

import com.google.gson.annotations.SerializedName;

/**
 * The server's common reply envelope. Not final, so a reply with extra keys can extend it, as
 * NotificationResponse does. A missing "success" reads as false and a missing "data" as null.
 */
public class ApiResponse<T> {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
