/*
 * Shows every custom offer in a vertical list. onCreateView binds the views, makes Back pop the
 * parent back stack, builds the adapter over an empty list and starts the fetch. The fetch
 * callback then passes the server's list to the adapter and shows or hides the empty label.
 * Tapping an offer opens OfferDetailsBottomSheet in the child fragment manager.
 */
package com.zensatec.wall.game.fragMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.CustomOffersAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.responses.CustomOffersResponse;
import com.zensatec.wall.game.ui.OfferDetailsBottomSheet;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The full custom offers list opened from Home's "view all"; a tap shows the offer's details.
 */
public class CustomOffersAllFragment extends Fragment {

    private RecyclerView rvAllCustomOffers;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private CustomOffersAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_offers_all, container, false);

        rvAllCustomOffers = view.findViewById(R.id.rvAllCustomOffers);
        progressBar = view.findViewById(R.id.progressBar);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());

        rvAllCustomOffers.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter starts empty so the list can be drawn at once; real rows arrive only through
        // updateData in the fetch callback.
        adapter = new CustomOffersAdapter(requireContext(), new ArrayList<>(),
                offer -> OfferDetailsBottomSheet.newInstance(offer).show(getChildFragmentManager(), "OfferDetails"));
        rvAllCustomOffers.setAdapter(adapter);

        fetchCustomOffers();

        return view;
    }

    private void fetchCustomOffers() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getCustomOffers().enqueue(new Callback<CustomOffersResponse>() {
            @Override
            public void onResponse(Call<CustomOffersResponse> call, Response<CustomOffersResponse> response) {
                // The reply can arrive after the fragment has detached. A null context means there
                // is nothing to show a Toast with, so it returns before touching any view.
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // A 2xx body with success false, or with no data, keeps the current rows and
                    // shows the server's message. The empty label is left as it was in that case.
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        adapter.updateData(response.body().getData());
                        // The empty label appears only for a successful reply with an empty list.
                        // For example, data [] shows it, and data with three offers hides it.
                        tvEmpty.setVisibility(response.body().getData().isEmpty() ? View.VISIBLE : View.GONE);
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
                // On a network failure the spinner is hidden and the exception's message is shown.
                // The list keeps what it had, which is nothing on the first load.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
