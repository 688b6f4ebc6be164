/*
 * Binds CustomOffer entries to item_custom_offer rows. A row shows the name, an optional
 * description, the formatted total, category badge text, an image and Android or iOS platform
 * badges. An image path that does not start with http is treated as relative and given a fixed
 * base address before Glide loads it. Tapping a row passes its offer to the
 * OnCustomOfferClickListener, and updateData swaps the list and redraws every row.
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

public class CustomOffersAdapter extends RecyclerView.Adapter<CustomOffersAdapter.CustomOfferViewHolder> {

    private Context context;
    private List<CustomOffer> offers;
    private OnCustomOfferClickListener listener;

    public interface OnCustomOfferClickListener {
        void onCustomOfferClick(CustomOffer offer);
    }

    public CustomOffersAdapter(Context context, List<CustomOffer> offers, OnCustomOfferClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_custom_offer, parent, false);
        return new CustomOfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomOfferViewHolder holder, int position) {
        CustomOffer offer = offers.get(position);

        holder.tvName.setText(offer.getOfferName());

        // The description is hidden when it is null or empty, so the row closes up instead of
        // showing a blank line.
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
            // The http prefix test matches both http and https addresses. Any other value, such as
            // a bare file path, is added to the end of the base address.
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
            // Setting the fallback image directly stops a recycled row from showing a previous
            // offer's image.
            holder.imgOffer.setImageResource(R.drawable.bg_card_icon);
        }

        // Apply Platform Tags (OS Badges) based on API devices
        List<String> devices = offer.getOfferDevice();
        // Both badges are reset before the loop because holders are reused. Without this, a badge
        // from an earlier offer could stay visible.
        holder.tvDeviceAndroid.setVisibility(View.GONE);
        holder.tvDeviceIos.setVisibility(View.GONE);

        if (devices != null) {
            for (String device : devices) {
                if (device != null) {
                    // Matching ignores case and looks for the text anywhere in the value. For
                    // example, "iPhone" becomes "iphone" and turns on the iOS badge, and a list
                    // with both platforms shows both badges. Null entries and values that are not
                    // recognised show no badge.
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

        // The lambda captures the offer from this bind, and the listener is replaced on each
        // rebind, so a recycled row reports its current offer.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCustomOfferClick(offer);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the grid stays empty instead of failing.
        return offers != null ? offers.size() : 0;
    }

    public void updateData(List<CustomOffer> newOffers) {
        this.offers = newOffers;
        notifyDataSetChanged();
    }

    public static class CustomOfferViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOffer;
        TextView tvName, tvDesc, tvBonus, tvCategory;
        TextView tvDeviceAndroid, tvDeviceIos;

        public CustomOfferViewHolder(@NonNull View itemView) {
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
