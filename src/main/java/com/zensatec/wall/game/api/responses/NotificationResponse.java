/*
 * Extends ApiResponse with a notification list as its payload type. It adds an unread message
 * count, which Gson fills from message_unread_count or code can set directly.
 */
package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.IndividualNotification;

import java.util.List;

public class NotificationResponse extends ApiResponse<List<IndividualNotification>> {

    @SerializedName("message_unread_count")
    private int messageUnreadCount;

    public int getMessageUnreadCount() { return messageUnreadCount; }
    public void setMessageUnreadCount(int count) { messageUnreadCount = count; }
}
