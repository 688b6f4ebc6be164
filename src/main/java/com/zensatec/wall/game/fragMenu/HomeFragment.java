/*
 * The Home tab shows the cached user's balance at once, then refreshes it: fetchUser calls
 * getCurrentUser, saves the returned user through PreferenceManager and redraws the balance.
 * fetchCustomOffers loads the offers into a two-column grid whose taps open
 * OfferDetailsBottomSheet. The video ads, view-all and notification shortcuts open their screens
 * in the activity's container through open. The offers shortcut switches the bottom tab through
 * Home.selectTab, which needs the host activity to be Home.
 */
package com.zensatec.wall.game.fragMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.CustomOffersGridAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.responses.CustomOffersResponse;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.ui.OfferDetailsBottomSheet;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home tab: the stored balance (refreshed from auth/me), shortcuts to video ads and the offers tab,
 * the custom offers grid and the notifications screen.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    private TextView txtBalance;
    private CustomOffersGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        txtBalance = view.findViewById(R.id.coin_balance);
        // The stored user gives an immediate value. If nothing is stored, showBalance ignores the
        // null and the label keeps its layout text until the refresh lands.
        showBalance(PreferenceManager.getUser(requireContext()));

        view.findViewById(R.id.goto_watch_ads).setOnClickListener(v -> open(new VideoAdsFragment()));
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // Home.
        view.findViewById(R.id.goto_offers).setOnClickListener(v -> ((Home) requireActivity()).selectTab(R.id.nav_offers));
        view.findViewById(R.id.tvViewAllOffers).setOnClickListener(v -> open(new CustomOffersAllFragment()));
        view.findViewById(R.id.imageNotification).setOnClickListener(v -> open(new NotificationFragment()));

        RecyclerView rvCustomOffers = view.findViewById(R.id.rvCustomOffers);
        rvCustomOffers.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // With nested scrolling off, the grid does not take part in nested scrolling with its
        // parent.
        rvCustomOffers.setNestedScrollingEnabled(false);
        adapter = new CustomOffersGridAdapter(requireContext(), new ArrayList<>(),
                offer -> OfferDetailsBottomSheet.newInstance(offer).show(getChildFragmentManager(), "OfferDetails"));
        rvCustomOffers.setAdapter(adapter);

        // The two requests are independent and may finish in either order; each one updates only
        // its own views.
        fetchUser();
        fetchCustomOffers();

        return view;
    }

    private void showBalance(User user) {
        if (user == null) return;
        // Locale.US fixes the decimal point to a dot, and %.2f rounds to two places. For example,
        // a balance of 12.5 shows as "12.50" whatever the device locale is.
        txtBalance.setText(String.format(Locale.US, "%.2f", user.getBalance()));
    }

    private void fetchUser() {
        ApiClient.getApiService().getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                // isAdded is checked because requireContext is called next and throws when the
                // fragment is not attached.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    User user = response.body().getData();
                    // Saving the fresh user updates the cache, so other screens that read
                    // PreferenceManager, such as the Profile tab, get the new balance.
                    PreferenceManager.saveUser(requireContext(), user);
                    showBalance(user);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                // A failure is only logged; the cached balance stays on screen.
                Log.e(TAG, "Failed to refresh user: " + t.getMessage());
            }
        });
    }

    private void fetchCustomOffers() {
        ApiClient.getApiService().getCustomOffers().enqueue(new Callback<CustomOffersResponse>() {
            @Override
            public void onResponse(Call<CustomOffersResponse> call, Response<CustomOffersResponse> response) {
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        // Unlike the full list screen, this grid has no spinner and no empty
                        // label, so an empty list just leaves it blank.
                        adapter.updateData(response.body().getData());
                    } else {
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.custom_offers_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CustomOffersResponse> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens a screen in Home's container; Back returns to this tab.
     */
    private void open(Fragment fragment) {
        // Uses the activity's support fragment manager, so fragment_container must be in the
        // activity's layout; each call pushes one back stack entry.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
