/*
 * Binds a list of Game records into cards showing name, description, bonus, play time, today's
 * remaining attempts and a remote image, and starts GamePlayActivity when a card is played. Each
 * bind reads the quota from PreferenceManager to pick the attempts label and its colour. A tap
 * checks the quota again, records one attempt and only then launches the game with its id, URL,
 * timer and bonus as extras. A tap anywhere on the card goes through the play button, so both
 * paths pass the same check.
 */
package com.zensatec.wall.game.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.Game;
import com.zensatec.wall.game.ui.GamePlayActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.List;

public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {
    /**
     * Held by reference and never replaced here, so a caller that changes it must notify the
     * adapter itself.
     */
    private List<Game> games;
    private Context context;

    public GamesAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_b, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Game game = games.get(position);
        holder.tvGameName.setText(game.getGameName());
        holder.tvGameDesc.setText(game.getGameDesc());
        
        // Whole bonus values drop their decimal part: 5.0 equals its long cast 5 and shows "5",
        // while 2.5 differs from its cast 2 and shows "2.5".
        double bonusVal = game.getGameBonus();
        long bonusLong = (long) bonusVal;
        if (bonusVal == bonusLong) {
            holder.tvGameBonus.setText(String.format("%d", bonusLong));
        } else {
            holder.tvGameBonus.setText(String.format("%s", bonusVal));
        }

        // Format Timer
        int seconds = game.getGameTimer();
        // Integer division drops leftover seconds, so 90 seconds gives "Play for 1 min"; only
        // values under 60 are shown in seconds, e.g. 45 gives "Play for 45 sec".
        int minutes = seconds / 60;
        String timerText;
        if (minutes > 0) {
            timerText = "Play for " + minutes + " min";
        } else {
            timerText = "Play for " + seconds + " sec";
        }
        holder.tvGameTimer.setText(timerText);

        // Daily Attempt Quota Display
        int maxAttempts = game.getGameNumberOfAttempts();
        int remaining = PreferenceManager.getRemainingAttempts(context, game.getId(), maxAttempts);
        
        // -1 is treated as no daily limit; 0 and any other value of 0 or less take the used-up
        // branch.
        if (remaining == -1) {
            holder.tvRemainingAttempts.setText("Unlimited plays");
            holder.tvRemainingAttempts.setTextColor(context.getResources().getColor(R.color.success));
        } else if (remaining > 0) {
            holder.tvRemainingAttempts.setText(remaining + " attempts left today");
            holder.tvRemainingAttempts.setTextColor(context.getResources().getColor(R.color.tertiary_light));
        } else {
            holder.tvRemainingAttempts.setText("No attempts left today");
            holder.tvRemainingAttempts.setTextColor(context.getResources().getColor(R.color.error));
        }

        // Load image
        Glide.with(context)
                .load("https://backend.example/" + game.getGameImage())
                .placeholder(R.drawable.bg_card_icon)
                .into(holder.imgGame);

        // The label above reflects the quota at bind time only, so the tap checks it again before
        // playing.
        holder.btnPlay.setOnClickListener(v -> {
            int gameId = game.getId();
            
            if (!PreferenceManager.canPlayGame(context, gameId, maxAttempts)) {
                new AlertDialog.Builder(context)
                        .setTitle("No Attempts Left")
                        .setMessage("You have used all your attempts for this game today. Please try again tomorrow!")
                        .setPositiveButton("OK", null)
                        .show();
                // Returning here leaves the stored attempt count unchanged when play is refused.
                return;
            }

            // Increment usage count
            PreferenceManager.incrementGameAttempt(context, gameId);

            // The attempt is recorded before this launch, so it counts from the tap, not from
            // anything the game screen does later.
            Intent intent = new Intent(context, GamePlayActivity.class);
            intent.putExtra("GAME_ID", gameId);
            intent.putExtra("GAME_URL", game.getGameUrl());
            intent.putExtra("GAME_TIMER", game.getGameTimer());
            intent.putExtra("GAME_BONUS", game.getGameBonus());
            context.startActivity(intent);
        });

        // Setting click listener on the whole card to start the game too
        holder.itemView.setOnClickListener(v -> holder.btnPlay.performClick());
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Looks up each child view once when the row is created, so binds only set values on the
     * cached views.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView imgGame;
        TextView tvGameName, tvGameDesc, tvGameBonus, tvGameTimer, tvRemainingAttempts;
        Button btnPlay;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            imgGame = itemView.findViewById(R.id.imgGame);
            tvGameName = itemView.findViewById(R.id.tvGameName);
            tvGameDesc = itemView.findViewById(R.id.tvGameDesc);
            tvGameBonus = itemView.findViewById(R.id.tvGameBonus);
            tvGameTimer = itemView.findViewById(R.id.tvGameTimer);
            tvRemainingAttempts = itemView.findViewById(R.id.tvRemainingAttempts);
            btnPlay = itemView.findViewById(R.id.btnPlay);
        }
    }
}
