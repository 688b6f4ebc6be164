package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * A support ticket of the user. replyAdmin stays null or empty until an admin answers.
 */
public class SupportTicket {
    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("reply_admin")
    private String replyAdmin;

    /**
     * Kept as the server sent it, e.g. "2024-05-01T10:00:00.000000Z".
     */
    @SerializedName("created_at")
    private String createdAt;

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getReplyAdmin() { return replyAdmin; }
    public String getCreatedAt() { return createdAt; }
}
