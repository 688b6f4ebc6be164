/*
 * Lists gift categories as cards with a name and a remote image, and hands the tapped category to
 * the listener given at construction.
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
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.GateCategory;

import java.util.List;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {

    private Context context;
    private List<GateCategory> categories;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(GateCategory category);
    }

    public GiftsAdapter(Context context, List<GateCategory> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gate_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GateCategory category = categories.get(position);
        
        // The image request that follows loads asynchronously: the category's image path is
        // appended to a fixed base address, and the gifts icon shows until the image arrives.
        holder.tvCategoryName.setText(category.getName());
        
        // Load category image with a placeholder
        Glide.with(context)
                .load("https://backend.example/" + category.getImage())
                .placeholder(R.drawable.gifts_icon)
                .into(holder.imgCategory);

        // Each bind replaces the click listener, so a recycled card reports the category now bound
        // to it.
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Holds the image and name views found once when the card is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView tvCategoryName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
