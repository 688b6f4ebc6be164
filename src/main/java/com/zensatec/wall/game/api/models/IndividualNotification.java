package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of the user, filled only by Gson.
 */
public class IndividualNotification {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * An ISO-style UTC timestamp, kept as sent.
     */
    @SerializedName("date_time")
    private String dateTime;

    /**
     * 0 for unread, 1 for read. A missing key reads as 0, so as unread.
     */
    @SerializedName("is_read")
    private int isRead;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getDateTime() { return dateTime; }
    public int getIsRead() { return isRead; }
}
