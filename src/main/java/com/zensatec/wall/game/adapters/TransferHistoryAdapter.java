/*
 * Shows a list of balance transfers in a RecyclerView, one row per item, styling each row as
 * outgoing or incoming. The adapter keeps whatever list reference it was last given, and
 * updateList swaps that reference and redraws every row. For each position, onBindViewHolder reads
 * the item, chooses the icon, colours, label prefix and signed amount by transfer direction, and
 * then turns the creation timestamp into display text through formatDate.
 */
package com.zensatec.wall.game.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.TransferHistoryItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransferHistoryAdapter extends RecyclerView.Adapter<TransferHistoryAdapter.ViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list; the reference is stored as given,
     * so the adapter sees the caller's list object.
     */
    private List<TransferHistoryItem> list;

    public TransferHistoryAdapter(List<TransferHistoryItem> list) {
        this.list = list;
    }

    public void updateList(List<TransferHistoryItem> newList) {
        this.list = newList;
        // No diff is computed, so every visible row is rebound after the swap.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transfer_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransferHistoryItem item = list.get(position);

        // Both branches set all five styled properties because holders are recycled, and a row
        // left partly styled would keep the look of the item it showed before.
        if (item.isSent()) {
            holder.ivTransferIcon.setImageResource(R.drawable.ic_trending_up);
            holder.ivTransferIcon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.error));
            holder.ivTransferIcon.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.error_container));
            // Falls back to "Unknown" when either the other user or that user's name is missing.
            String name = (item.getOtherUser() != null && item.getOtherUser().getName() != null) ? item.getOtherUser().getName() : "Unknown";
            holder.tvTransferLabel.setText("To: " + name);
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so an
            // amount of 12.5 shows as "-12.50 Coins".
            holder.tvTransferAmount.setText(String.format(Locale.US, "-%.2f Coins", item.getAmount()));
            holder.tvTransferAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.error));
        } else {
            holder.ivTransferIcon.setImageResource(R.drawable.ic_trending_down);
            holder.ivTransferIcon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.success));
            holder.ivTransferIcon.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.success_container));
            String name = (item.getOtherUser() != null && item.getOtherUser().getName() != null) ? item.getOtherUser().getName() : "Unknown";
            holder.tvTransferLabel.setText("From: " + name);
            holder.tvTransferAmount.setText(String.format(Locale.US, "+%.2f Coins", item.getAmount()));
            holder.tvTransferAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.success));
        }

        holder.tvTransferDate.setText(formatDate(item.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked for a position.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the four row views once per inflated row so that binding doesn't search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTransferIcon;
        TextView tvTransferLabel, tvTransferDate, tvTransferAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTransferIcon = itemView.findViewById(R.id.ivTransferIcon);
            tvTransferLabel = itemView.findViewById(R.id.tvTransferLabel);
            tvTransferDate = itemView.findViewById(R.id.tvTransferDate);
            tvTransferAmount = itemView.findViewById(R.id.tvTransferAmount);
        }
    }

    /**
     * Returns "" for null or empty input and the raw string when neither pattern parses. Otherwise
     * it returns a local-time text such as "Mar 05, 2024 14:30".
     */
    private String formatDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) return "";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Fractional seconds are dropped, so the zone after them is still read.
            Date date = parser.parse(dateStr.replaceFirst("\\.\\d+", ""));
            if (date != null) {
                // This formatter has no time zone set, so the instant is shown in the device's
                // default zone.
                return new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US).format(date);
            }
        } catch (ParseException e) {
            // Handles timestamps with no offset. They are read in the device's default zone, and
            // parse ignores any trailing text such as a fractional part.
            try {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date d = iso.parse(dateStr);
                if (d != null) {
                    return new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US).format(d);
                }
            } catch (ParseException ignored) {}
        }
        // Reached when both parses fail, so the row shows the server's raw text rather than
        // nothing.
        return dateStr;
    }
}
