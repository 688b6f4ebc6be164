/*
 * Shows payment gateways as rows with the amount and currency code, the points and a currency
 * symbol, and passes the tapped gateway to the listener given at construction.
 */
package com.zensatec.wall.game.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.Gateway;

import java.util.List;

public class GatewaysAdapter extends RecyclerView.Adapter<GatewaysAdapter.ViewHolder> {

    private Context context;
    private List<Gateway> gateways;
    private OnGatewayClickListener listener;

    public interface OnGatewayClickListener {
        void onGatewayClick(Gateway gateway);
    }

    public GatewaysAdapter(Context context, List<Gateway> gateways, OnGatewayClickListener listener) {
        this.context = context;
        this.gateways = gateways;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gateway, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Gateway gateway = gateways.get(position);
        
        holder.tvAmount.setText(gateway.getAmount() + " " + gateway.getCurrencyType());
        holder.tvPoints.setText(String.valueOf(gateway.getPoints()));
        
        // Simple currency symbol mapping if possible
        String currency = gateway.getCurrencyType();
        if (currency != null && !currency.isEmpty()) {
            // Four codes map to fixed symbols, compared without case: "usd" and "CAD" give "$",
            // "EUR" gives "€", "GBP" gives "£". Any other code of up to three characters is shown
            // as itself, so "JPY" shows "JPY", and a longer code keeps this "$" start value.
            String currencySymbol = "$";
            if (currency.equalsIgnoreCase("USD") || currency.equalsIgnoreCase("CAD")) {
                currencySymbol = "$";
            } else if (currency.equalsIgnoreCase("EUR")) {
                currencySymbol = "€";
            } else if (currency.equalsIgnoreCase("GBP")) {
                currencySymbol = "£";
            } else if (currency.length() <= 3) {
                currencySymbol = currency;
            }
            holder.tvCurrencySymbol.setText(currencySymbol);
        } else {
            // A null or empty code also shows "$", so a recycled row never keeps the previous
            // row's symbol.
            holder.tvCurrencySymbol.setText("$");
        }

        // The lambda captures this row's gateway, so a tap reports the item bound here.
        holder.itemView.setOnClickListener(v -> listener.onGatewayClick(gateway));
    }

    @Override
    public int getItemCount() {
        return gateways.size();
    }

    /**
     * Caches the three text views once per inflated row for reuse across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAmount, tvPoints, tvCurrencySymbol;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvPoints = itemView.findViewById(R.id.tvPoints);
            tvCurrencySymbol = itemView.findViewById(R.id.tvCurrencySymbol);
        }
    }
}
