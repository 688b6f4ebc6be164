/*
 * Lists promo-code redemptions with the code, a readable creation time and the credited value,
 * from a list that updateList replaces and redraws in full.
 */
package com.zensatec.wall.game.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.RedemptionItem;

import java.util.List;
import java.util.Locale;

public class PromoCodeHistoryAdapter extends RecyclerView.Adapter<PromoCodeHistoryAdapter.ViewHolder> {
    private List<RedemptionItem> list;

    public PromoCodeHistoryAdapter(List<RedemptionItem> list) {
        this.list = list;
    }

    public void updateList(List<RedemptionItem> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter needs no stored context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_code_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RedemptionItem item = list.get(position);
        // A null code shows "Unknown" instead of an empty field.
        holder.tvPromoCode.setText(item.getCode() != null ? item.getCode() : "Unknown");
        holder.tvTime.setText(item.getCreatedAtHuman());
        // Locale.US keeps a dot as the decimal mark, and two decimal places are always shown: 1.5
        // becomes "+1.50", 3 becomes "+3.00".
        String formattedValue = "+" + String.format(Locale.US, "%.2f", item.getValue());
        holder.tvValue.setText(formattedValue);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPromoCode, tvTime, tvValue;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPromoCode = itemView.findViewById(R.id.tvPromoCode);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
