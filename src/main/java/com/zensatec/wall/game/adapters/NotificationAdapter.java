/*
 * Shows notifications as cards with a title, a message cut to 30 characters, a relative time and
 * read or unread styling, and reports taps with the notification and its position. The list starts
 * empty and is replaced as a whole by setNotifications, which redraws every row. Dates arrive as
 * UTC strings in two shapes; formatNotificationDate tries each pattern in turn and falls back to
 * the raw string with "T" turned into a space and a ".000000Z" suffix removed.
 */
package com.zensatec.wall.game.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.IndividualNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Context context;
    private List<IndividualNotification> notifications;
    private OnNotificationClickListener listener;

    public interface OnNotificationClickListener {
        void onNotificationClicked(IndividualNotification notification, int position);
    }

    public NotificationAdapter(Context context, OnNotificationClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Starting with an empty list lets the RecyclerView ask for a count before any data is
        // set.
        this.notifications = new ArrayList<>();
    }

    public void setNotifications(List<IndividualNotification> notifications) {
        this.notifications = notifications;
        // Every row is rebound, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        IndividualNotification notification = notifications.get(position);

        holder.tvTitle.setText(notification.getTitle());
        
        String message = notification.getMessage();
        // Longer messages keep their first 30 characters plus "...", so a 45-character message
        // shows as 33 characters; a null message is passed straight to setText.
        if (message != null && message.length() > 30) {
            holder.tvMessage.setText(message.substring(0, 30) + "...");
        } else {
            holder.tvMessage.setText(message);
        }
        
        // Format date/time
        holder.tvDate.setText(formatNotificationDate(notification.getDateTime()));

        // Only 0 counts as unread; any other value gets the read styling. Both branches set the
        // dot, background, typeface and stroke, so a recycled card keeps nothing from its previous
        // item.
        if (notification.getIsRead() == 0) {
            // Highlight unread notifications using the dynamic Material 3 primary colors
            holder.viewUnreadDot.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.surface_light));
            holder.tvTitle.setTypeface(null, Typeface.BOLD);
            holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.primary_light));
        } else {
            // Dim read notifications with surface-container
            holder.viewUnreadDot.setVisibility(View.INVISIBLE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.surface_container_light));
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.outline_variant_light));
        }

        // The position is the one captured at this bind, not read again at tap time.
        holder.itemView.setOnClickListener(v -> listener.onNotificationClicked(notification, position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private String formatNotificationDate(String rawDate) {
        // Null or empty input shows no date text at all.
        if (rawDate == null || rawDate.isEmpty()) return "";
        
        try {
            // Try format 1: with microseconds
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The pattern reads the fraction as milliseconds, so microseconds are cut to three
            // digits first.
            Date date = sdf1.parse(rawDate.replaceFirst("(\\.\\d{3})\\d+Z$", "$1Z"));
            // The parsed instant is shown in words relative to now, with a minimum resolution of
            // one minute.
            if (date != null) {
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            }
        } catch (ParseException e) {
        }
        // Reached when the first pattern fails, as for a string with no fractional seconds.
        try {
            // Try format 2: without microseconds
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The raw string is parsed unchanged here, so a string with a fractional part fails
            // this pattern as well and reaches the fallback.
            Date date = sdf2.parse(rawDate);
            if (date != null) {
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            }
        } catch (ParseException e2) {
        }
        // Return the lightly cleaned raw string if parsing fails
        return rawDate.replace("T", " ").replace(".000000Z", "");
    }

    /**
     * Finds the card, text, dot and icon views once per inflated row.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvDate;
        ImageView imgIcon;
        View viewUnreadDot;
        MaterialCardView cardView;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            viewUnreadDot = itemView.findViewById(R.id.viewUnreadDot);
            cardView = itemView.findViewById(R.id.cardNotification);
        }
    }
}
