/*
 * Loads the payout categories into a two-column grid. Tapping a category calls showGateways, which
 * builds a bottom sheet listing that category's gateways. Tapping a gateway closes the sheet and
 * starts RequestGiftActivity with the gateway and the category under the "gateway" and "category"
 * extras. The categories list belongs to this fragment and is shared with GiftsAdapter, so
 * fetchCategories changes that list and then notifies the adapter.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.GatewaysAdapter;
import com.zensatec.wall.game.adapters.GiftsAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.GateCategory;
import com.zensatec.wall.game.api.models.Gateway;
import com.zensatec.wall.game.ui.RequestGiftActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gifts tab: the payout categories; a category opens a sheet of its gateways, and a gateway opens
 * RequestGiftActivity with both as extras.
 */
public class GiftsFragment extends Fragment {

    private ProgressBar progressBar;
    private GiftsAdapter adapter;
    /**
     * Final, so the adapter always sees this same instance. If the fragment instance outlives its
     * view, a rebuilt view shows the earlier categories until the new fetch replaces them.
     */
    private final List<GateCategory> categories = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        RecyclerView rvCategories = view.findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // The adapter holds this list, so a fetch refills it in place.
        adapter = new GiftsAdapter(requireContext(), categories, this::showGateways);
        rvCategories.setAdapter(adapter);

        fetchCategories();

        return view;
    }

    private void fetchCategories() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getPaymentMethods().enqueue(new Callback<ApiResponse<List<GateCategory>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<GateCategory>>> call, Response<ApiResponse<List<GateCategory>>> response) {
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // A body with success false or null data leaves the grid as it was and shows
                    // the server's message instead.
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        // Clearing before addAll replaces the list instead of appending to it, so
                        // a repeated fetch cannot duplicate categories.
                        categories.clear();
                        categories.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.gifts_error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<GateCategory>>> call, Throwable t) {
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new sheet is built on every category tap. The dialog's findViewById calls find views only
     * after setContentView, so these steps must stay in this order.
     */
    private void showGateways(GateCategory category) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.bottom_sheet_gifts);

        TextView tvCategoryTitle = dialog.findViewById(R.id.tvCategoryTitle);
        tvCategoryTitle.setText(category.getName());

        // A category whose gateways are null gets an empty sheet, so GatewaysAdapter always
        // receives a list.
        List<Gateway> gateways = category.getGateways() != null ? category.getGateways() : new ArrayList<>();
        RecyclerView rvGateways = dialog.findViewById(R.id.rvGateways);
        rvGateways.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvGateways.setAdapter(new GatewaysAdapter(requireContext(), gateways, gateway -> {
            // The sheet is dismissed first, so it is no longer open when the user comes back from
            // the request screen.
            dialog.dismiss();
            Intent intent = new Intent(requireContext(), RequestGiftActivity.class);
            // Gateway and GateCategory travel as extras, so each must be Serializable or
            // Parcelable for these putExtra calls to compile; RequestGiftActivity reads them back
            // under the same two keys.
            intent.putExtra("gateway", gateway);
            intent.putExtra("category", category);
            startActivity(intent);
        }));

        dialog.show();
    }
}
