/*
 * Shows offerwall networks as cards with name, description, logo, a HOT badge, an offer-type badge
 * and an SDK or WEB badge, and forwards taps to an optional listener. The logo and every badge are
 * set on both branches of each check, so a recycled card shows only the current item's state. The
 * list may be null, which counts as empty, and updateData swaps it and redraws all rows.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.Offerwall;

import java.util.List;

public class OfferwallsAdapter extends RecyclerView.Adapter<OfferwallsAdapter.OfferwallViewHolder> {

    private Context context;
    private List<Offerwall> offerwalls;
    private OnOfferwallClickListener listener;

    public interface OnOfferwallClickListener {
        void onOfferwallClick(Offerwall offerwall);
    }

    public OfferwallsAdapter(Context context, List<Offerwall> offerwalls, OnOfferwallClickListener listener) {
        this.context = context;
        this.offerwalls = offerwalls;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OfferwallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_offerwall, parent, false);
        return new OfferwallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferwallViewHolder holder, int position) {
        Offerwall offerwall = offerwalls.get(position);

        holder.tvOfferwallName.setText(offerwall.getNetName());
        holder.tvOfferwallDesc.setText(offerwall.getNetDesc());

        // Load offerwall logo image from remote URL using Glide with rounded corners
        if (offerwall.getNetImage() != null && !offerwall.getNetImage().isEmpty()) {
            // Here the logo field is used as a complete address with no base prefixed. The same
            // icon shows while loading and after a failed load, and corners are rounded with a
            // 16-pixel radius.
            Glide.with(context)
                    .load(offerwall.getNetImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.bg_card_icon)
                            .error(R.drawable.bg_card_icon)
                            .transform(new RoundedCorners(16)))
                    .into(holder.imgOfferwall);
        } else {
            // Setting the icon explicitly replaces any logo left in a recycled view, once a load
            // still pending for it is cleared.
            Glide.with(context).clear(holder.imgOfferwall);
            holder.imgOfferwall.setImageResource(R.drawable.bg_card_icon);
        }

        // Show HOT badge if applicable
        if (offerwall.isHot()) {
            // VISIBLE here and GONE below, so a card without the badge leaves no space for it.
            holder.tvHotBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tvHotBadge.setVisibility(View.GONE);
        }

        // Format and color Offer/Survey category badge
        String offerOrSurvey = offerwall.getOfferOrSurvey();
        if (offerOrSurvey != null) {
            // Matching is on the lowercased value, so "Survey" and "SURVEY" both give the survey
            // badge, and any unrecognised value is shown as offers.
            switch (offerOrSurvey.toLowerCase()) {
                case "offer":
                    holder.tvOfferType.setText("OFFERS");
                    holder.tvOfferType.setBackgroundResource(R.drawable.bg_type_badge);
                    break;
                case "survey":
                    holder.tvOfferType.setText("SURVEYS");
                    holder.tvOfferType.setBackgroundResource(R.drawable.bg_survey_badge);
                    break;
                case "both":
                    holder.tvOfferType.setText("OFFERS & SURVEYS");
                    holder.tvOfferType.setBackgroundResource(R.drawable.bg_both_badge);
                    break;
                default:
                    holder.tvOfferType.setText("OFFERS");
                    holder.tvOfferType.setBackgroundResource(R.drawable.bg_type_badge);
                    break;
            }
        } else {
            // No category: the badge as the layout has it, not a recycled row's label.
            holder.tvOfferType.setText("");
            holder.tvOfferType.setBackgroundResource(R.drawable.bg_type_badge);
        }

        // Format SDK / WEB badge
        if (offerwall.isSdk()) {
            // The single flag picks the badge: true shows SDK, false shows WEB.
            holder.tvSdkWebBadge.setText("SDK");
            holder.tvSdkWebBadge.setBackgroundResource(R.drawable.bg_sdk_badge);
        } else {
            holder.tvSdkWebBadge.setText("WEB");
            holder.tvSdkWebBadge.setBackgroundResource(R.drawable.bg_web_badge);
        }

        // Card click listener
        holder.itemView.setOnClickListener(v -> {
            // With a null listener a tap does nothing rather than fail.
            if (listener != null) {
                listener.onOfferwallClick(offerwall);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind is requested for it.
        return offerwalls != null ? offerwalls.size() : 0;
    }

    public void updateData(List<Offerwall> newOfferwalls) {
        // The new list is held by reference and every row is rebound; a null list shows as empty.
        this.offerwalls = newOfferwalls;
        notifyDataSetChanged();
    }

    /**
     * Finds each view once per inflated card.
     */
    public static class OfferwallViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOfferwall;
        TextView tvOfferwallName, tvOfferwallDesc, tvHotBadge, tvOfferType, tvSdkWebBadge;

        public OfferwallViewHolder(@NonNull View itemView) {
            super(itemView);
            imgOfferwall = itemView.findViewById(R.id.imgOfferwall);
            tvOfferwallName = itemView.findViewById(R.id.tvOfferwallName);
            tvOfferwallDesc = itemView.findViewById(R.id.tvOfferwallDesc);
            tvHotBadge = itemView.findViewById(R.id.tvHotBadge);
            tvOfferType = itemView.findViewById(R.id.tvOfferType);
            tvSdkWebBadge = itemView.findViewById(R.id.tvSdkWebBadge);
        }
    }
}
