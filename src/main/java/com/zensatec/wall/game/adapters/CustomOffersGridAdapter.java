/*
 * Shows CustomOffer entries as grid cells inflated from item_custom_offer_grid. Each cell fills in
 * the name, a description only when one is present, the formatted total, the category badge, a
 * cropped image and platform badges taken from the offer's device list. Relative image paths get a
 * fixed base address before Glide loads them. Tapping a cell reports its offer through
 * OnCustomOfferClickListener, and updateData swaps in a new list and redraws everything.
 */
package com.zensatec.wall.game.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.CustomOffer;

import java.util.List;

public class CustomOffersGridAdapter extends RecyclerView.Adapter<CustomOffersGridAdapter.CustomOfferGridViewHolder> {

    private Context context;
    private List<CustomOffer> offers;
    private OnCustomOfferClickListener listener;

    public interface OnCustomOfferClickListener {
        void onCustomOfferClick(CustomOffer offer);
    }

    public CustomOffersGridAdapter(Context context, List<CustomOffer> offers, OnCustomOfferClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomOfferGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_custom_offer_grid, parent, false);
        return new CustomOfferGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomOfferGridViewHolder holder, int position) {
        CustomOffer offer = offers.get(position);

        holder.tvName.setText(offer.getOfferName());

        // A null or empty description hides the text view, so the cell leaves out that line
        // instead of showing blank text.
        if (offer.getOfferDescription() != null && !offer.getOfferDescription().isEmpty()) {
            holder.tvDesc.setText(offer.getOfferDescription());
            holder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        holder.tvBonus.setText(offer.getFormattedTotal());
        holder.tvCategory.setText(offer.getCategoryBadgeText());

        // Use Glide to load offer image
        if (offer.getOfferImage() != null && !offer.getOfferImage().isEmpty()) {
            String imageUrl = offer.getOfferImage();
            // Values that begin with http, which includes https, are used as they are. Any other
            // value is treated as a path and added after the base address.
            if (!imageUrl.startsWith("http")) {
                imageUrl = "https://offers.example/" + imageUrl;
            }
            Glide.with(context)
                .load(imageUrl)
                .apply(new RequestOptions()
                    .placeholder(R.drawable.bg_card_icon)
                    .error(R.drawable.bg_card_icon)
                    .transform(new CenterCrop()))
                .into(holder.imgOffer);
        } else {
            // Without a usable image path, the placeholder drawable is set directly so that a
            // reused cell drops its old picture.
            holder.imgOffer.setImageResource(R.drawable.bg_card_icon);
        }

        // Apply Platform Tags (OS Badges) based on API devices
        List<String> devices = offer.getOfferDevice();
        // Both badges start hidden on every bind. Only devices found in this offer's list turn a
        // badge back on, so recycled cells never carry over a badge.
        holder.tvDeviceAndroid.setVisibility(View.GONE);
        holder.tvDeviceIos.setVisibility(View.GONE);

        if (devices != null) {
            for (String device : devices) {
                if (device != null) {
                    // Each value is lowercased and trimmed before the substring checks. For
                    // example, "Android" shows the Android badge and "iPad" shows the iOS badge,
                    // and one list can switch on both. Null entries are skipped.
                    String devLower = device.toLowerCase().trim();
                    if (devLower.contains("android")) {
                        holder.tvDeviceAndroid.setVisibility(View.VISIBLE);
                    }
                    if (devLower.contains("ios") || devLower.contains("iphone") || devLower.contains("ipad")) {
                        holder.tvDeviceIos.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The lambda holds the offer bound at this position, and the next bind sets a new
        // listener.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCustomOfferClick(offer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers != null ? offers.size() : 0;
    }

    /**
     * Replaces the list and redraws every cell, because no diff of the changes is computed.
     */
    public void updateData(List<CustomOffer> newOffers) {
        this.offers = newOffers;
        notifyDataSetChanged();
    }

    public static class CustomOfferGridViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOffer;
        TextView tvName, tvDesc, tvBonus, tvCategory;
        TextView tvDeviceAndroid, tvDeviceIos;

        public CustomOfferGridViewHolder(@NonNull View itemView) {
            super(itemView);
            imgOffer = itemView.findViewById(R.id.imgCustomOffer);
            tvName = itemView.findViewById(R.id.tvCustomOfferName);
            tvDesc = itemView.findViewById(R.id.tvCustomOfferDesc);
            tvBonus = itemView.findViewById(R.id.tvCustomOfferBonus);
            tvCategory = itemView.findViewById(R.id.tvCustomOfferCategory);
            tvDeviceAndroid = itemView.findViewById(R.id.tvDeviceAndroid);
            tvDeviceIos = itemView.findViewById(R.id.tvDeviceIos);
        }
    }
}
