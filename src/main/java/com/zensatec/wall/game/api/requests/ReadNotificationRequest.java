package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * notificationId is always sent, because an int field is never omitted.
 */
public class ReadNotificationRequest {
    @SerializedName("notification_id")
    private int notificationId;

    public ReadNotificationRequest(int notificationId) {
        this.notificationId = notificationId;
    }
}
