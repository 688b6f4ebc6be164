/*
 * Shows support tickets in a RecyclerView, with one item_support_ticket row for each ticket. A row
 * holds the title, the message, a shortened creation date and a reply status. A ticket counts as
 * Replied when its admin reply text is non-null and non-empty, and it then also shows the reply
 * block. Otherwise it shows Pending and hides the block. A null list shows as empty.
 */
package com.zensatec.wall.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.SupportTicket;

import java.util.List;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.ViewHolder> {

    /**
     * The caller's list is used as given, and this adapter has no method to replace it.
     */
    private List<SupportTicket> tickets;

    public SupportAdapter(List<SupportTicket> tickets) {
        this.tickets = tickets;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_support_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SupportTicket ticket = tickets.get(position);

        holder.tvTitle.setText(ticket.getTitle());
        holder.tvMessage.setText(ticket.getMessage());
        holder.tvDate.setText(formatDate(ticket.getCreatedAt()));

        // Both branches set the reply block's visibility, so a recycled row never keeps the reply
        // from a ticket it showed before.
        if (ticket.getReplyAdmin() != null && !ticket.getReplyAdmin().isEmpty()) {
            holder.tvStatus.setText("Replied");
            holder.tvStatus.setTextColor(
                    holder.itemView.getContext().getResources().getColor(R.color.success)
            );

            // Show admin reply
            holder.layoutAdminReply.setVisibility(View.VISIBLE);
            holder.tvAdminReply.setText(ticket.getReplyAdmin());
        } else {
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setTextColor(
                    holder.itemView.getContext().getResources().getColor(R.color.warning)
            );

            // Hide admin reply
            holder.layoutAdminReply.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first ten characters, so a timestamp string that begins with a yyyy-MM-dd date is
     * cut down to just the date, for example 19 characters become 10. A null value or one shorter
     * than ten characters is returned unchanged.
     */
    private String formatDate(String date) {
        if (date != null && date.length() >= 10) {
            return date.substring(0, 10);
        }
        return date;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing, so the RecyclerView simply shows
        // nothing.
        return tickets != null ? tickets.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDate, tvMessage, tvStatus, tvAdminReply;
        LinearLayout layoutAdminReply;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTicketTitle);
            tvDate = itemView.findViewById(R.id.tvTicketDate);
            tvMessage = itemView.findViewById(R.id.tvTicketMessage);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAdminReply = itemView.findViewById(R.id.tvAdminReply);
            layoutAdminReply = itemView.findViewById(R.id.layoutAdminReply);
        }
    }
}
