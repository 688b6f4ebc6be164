/*
 * Binds each AdNetwork to an item_ad_network card that shows its name, description, logo, coins
 * per view, today's views against the daily limit, and remaining views. The watch button is
 * enabled only when the network reports canWatch and has more than zero remaining views. Taps are
 * passed to the OnAdNetworkClickListener that the host supplies. After a view, the host can call
 * updateNetworkViews to change one network's counts in place and redraw just that row, or
 * updateList to replace the whole list.
 */
package com.zensatec.wall.game.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.AdNetwork;

import java.util.List;

public class AdNetworkAdapter extends RecyclerView.Adapter<AdNetworkAdapter.ViewHolder> {

    /**
     * The host implements this to start playback for the network whose button was tapped.
     */
    public interface OnAdNetworkClickListener {
        void onWatchAdClick(AdNetwork network);
    }

    private final Context context;
    private List<AdNetwork> networks;
    private final OnAdNetworkClickListener listener;

    public AdNetworkAdapter(Context context, List<AdNetwork> networks, OnAdNetworkClickListener listener) {
        this.context = context;
        this.networks = networks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_ad_network, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdNetwork network = networks.get(position);

        // Bind data
        holder.tvNetworkName.setText(network.getName());
        holder.tvNetworkDesc.setText(network.getDesc());

        // Load image logo
        if (network.getImage() != null && !network.getImage().isEmpty()) {
            // Glide shows the default icon while the logo loads and also if the load fails. The
            // else branch sets the same icon directly so that a recycled row does not keep an
            // older logo.
            Glide.with(context)
                    .load(network.getImage())
                    .placeholder(R.drawable.ic_grid_video_ads)
                    .error(R.drawable.ic_grid_video_ads)
                    .into(holder.ivNetworkIcon);
        } else {
            holder.ivNetworkIcon.setImageResource(R.drawable.ic_grid_video_ads);
        }

        // Coin per view
        holder.tvCoinsPerView.setText(String.valueOf(network.getVideoCoins()));

        // Views progress
        int viewsToday = network.getViewsToday();
        int videoLimit = network.getVideoLimit();
        int remainingViews = network.getRemainingViews();

        // For example, 3 views today against a limit of 10 shows "3 / 10" and fills the bar to 3
        // out of 10.
        holder.tvViewsProgress.setText(viewsToday + " / " + videoLimit);
        holder.tvRemainingViews.setText(String.valueOf(remainingViews));

        // Progress bar
        if (videoLimit > 0) {
            holder.progressViews.setMax(videoLimit);
            holder.progressViews.setProgress(viewsToday);
        } else {
            // When the limit is zero or negative, the bar is shown empty with a max of 1 instead
            // of being given a max of zero or less.
            holder.progressViews.setMax(1);
            holder.progressViews.setProgress(0);
        }

        // Status + Button state
        if (network.isCanWatch() && remainingViews > 0) {
            holder.btnWatch.setEnabled(true);
            holder.btnWatch.setText(R.string.ad_watch_now);
            holder.btnWatch.setAlpha(1.0f);
            holder.tvStatus.setText(R.string.ad_status_available);
            holder.tvStatus.setTextColor(context.getColor(R.color.success));
        } else {
            holder.btnWatch.setEnabled(false);
            holder.btnWatch.setText(R.string.ad_limit_reached);
            holder.btnWatch.setAlpha(0.5f);
            holder.tvStatus.setText(R.string.ad_status_completed);
            holder.tvStatus.setTextColor(context.getColor(R.color.warning));
        }

        // Button click
        holder.btnWatch.setOnClickListener(v -> {
            // A disabled button does not fire clicks, so taps only arrive when the bound state
            // allowed watching. canWatch is read again from the model at the moment of the tap.
            if (listener != null && network.isCanWatch()) {
                listener.onWatchAdClick(network);
            }
        });
    }

    @Override
    public int getItemCount() {
        return networks != null ? networks.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row, because no per-item change information is
     * available.
     */
    public void updateList(List<AdNetwork> newList) {
        this.networks = newList;
        notifyDataSetChanged();
    }

    /**
     * Searches the list for the id and changes only the first match, updating its model object so
     * that later rebinds see the new counts. Only that position is redrawn. If no network has the
     * id, nothing happens. The video limit is left unchanged.
     */
    public void updateNetworkViews(int networkId, int viewsToday, int remainingViews, boolean canWatch) {
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getId() == networkId) {
                networks.get(i).setViewsToday(viewsToday);
                networks.get(i).setRemainingViews(remainingViews);
                networks.get(i).setCanWatch(canWatch);
                notifyItemChanged(i);
                break;
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardRoot;
        RoundedImageView ivNetworkIcon;
        TextView tvNetworkName, tvNetworkDesc, tvCoinsPerView;
        TextView tvViewsProgress, tvRemainingViews, tvStatus;
        ProgressBar progressViews;
        MaterialButton btnWatch;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardRoot = itemView.findViewById(R.id.cardAdNetwork);
            ivNetworkIcon = itemView.findViewById(R.id.ivNetworkIcon);
            tvNetworkName = itemView.findViewById(R.id.tvNetworkName);
            tvNetworkDesc = itemView.findViewById(R.id.tvNetworkDesc);
            tvCoinsPerView = itemView.findViewById(R.id.tvCoinsPerView);
            tvViewsProgress = itemView.findViewById(R.id.tvViewsProgress);
            tvRemainingViews = itemView.findViewById(R.id.tvRemainingViews);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            progressViews = itemView.findViewById(R.id.progressViews);
            btnWatch = itemView.findViewById(R.id.btnWatchAd);
        }
    }
}
