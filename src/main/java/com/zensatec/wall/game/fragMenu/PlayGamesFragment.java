/*
 * Fetches the game list from the server, keeps only entries whose status is 1, and shows them in a
 * vertical list, with a message when none remain. onCreateView binds the views, attaches an
 * adapter over gameList and starts the request. The callback refills that same list and tells the
 * adapter to redraw. The list is loaded only when the view is created; nothing here reloads it
 * later.
 */
package com.zensatec.wall.game.fragMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.GamesAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.Game;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayGamesFragment extends Fragment {

    private RecyclerView rvGames;
    private GamesAdapter adapter;
    private ProgressBar progressBar;
    private TextView tvNoGames;
    /**
     * This list is shared with the adapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<Game> gameList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_games, container, false);

        rvGames = view.findViewById(R.id.rvGames);
        progressBar = view.findViewById(R.id.progressBar);
        tvNoGames = view.findViewById(R.id.tvNoGames);

        setupRecyclerView();
        fetchGames();

        return view;
    }

    private void setupRecyclerView() {
        rvGames.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GamesAdapter(getContext(), gameList);
        rvGames.setAdapter(adapter);
    }

    private void fetchGames() {
        // Only the spinner is shown here; the no-games message keeps whatever visibility it had.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getGames().enqueue(new Callback<ApiResponse<List<Game>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Game>>> call, Response<ApiResponse<List<Game>>> response) {
                if (getContext() == null) return; // Fragment detached

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        // The list is cleared only on a full success. After an error or failure,
                        // the previous games and message stay as they were.
                        gameList.clear();
                        List<Game> allGames = response.body().getData();

                        // Filter active games only
                        for (Game game : allGames) {
                            // Only status 1 passes. For example, statuses 1, 0 and 1 keep two
                            // games, and 2 would be dropped like 0.
                            if (game.getGameStatus() == 1) {
                                gameList.add(game);
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // The message appears both when the server returned no games and when
                        // every game failed the status check.
                        if (gameList.isEmpty()) {
                            tvNoGames.setVisibility(View.VISIBLE);
                        } else {
                            tvNoGames.setVisibility(View.GONE);
                        }
                    } else {
                        // Here the HTTP call succeeded but the API reported failure or sent no
                        // data; its message is shown as given.
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Failed to load games", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Game>>> call, Throwable t) {
                if (getContext() == null) return;
                // A network failure hides the spinner and shows the error text, but leaves the
                // list and message untouched.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("PlayGamesFragment", "Error fetching games", t);
            }
        });
    }
}
