/*
 * Lists support tickets from the server and lets the user open a new one. onCreateView wires the
 * list to the shared tickets list and starts fetchTickets. The floating button opens a bottom
 * sheet. Its submit checks both fields and then calls createTicket. A successful create closes the
 * sheet and calls fetchTickets again, so the new ticket comes back from the server rather than
 * being added locally. Each server callback checks that the fragment still has a context before it
 * touches views or shows a Toast.
 */
package com.zensatec.wall.game.fragMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapter.SupportAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.SupportTicket;
import com.zensatec.wall.game.api.requests.CreateTicketRequest;
import com.zensatec.wall.game.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's support tickets, and a sheet to open a new one; the list reloads after a ticket is
 * created.
 */
public class SupportFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView tvEmpty;
    private SupportAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Filled and cleared in place and never reassigned, because the adapter keeps this same
     * instance.
     */
    private final List<SupportTicket> tickets = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        loadingDialog = new LoadingDialog(requireContext());

        // Returns to whatever screen lies beneath this one on the parent fragment manager's back
        // stack.
        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        view.findViewById(R.id.fabCreateTicket).setOnClickListener(v -> showCreateTicket());

        RecyclerView rvSupport = view.findViewById(R.id.rvSupport);
        rvSupport.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter holds this list, so a fetch refills it in place.
        adapter = new SupportAdapter(tickets);
        rvSupport.setAdapter(adapter);

        fetchTickets();

        return view;
    }

    private void fetchTickets() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getSupportTickets().enqueue(new Callback<ApiResponse<List<SupportTicket>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<SupportTicket>>> call, Response<ApiResponse<List<SupportTicket>>> response) {
                // A reply that arrives after the fragment has left its host is dropped, since the
                // Toast and views need a live context.
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // A successful reply replaces the whole list, and null data leaves it empty,
                    // which is why the full-set notify follows.
                    tickets.clear();
                    if (response.body().getData() != null) {
                        tickets.addAll(response.body().getData());
                    }
                    adapter.notifyDataSetChanged();
                    // The empty message is updated only after a successful load; a failed one
                    // leaves the list and message as they were.
                    tvEmpty.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // Retrofit gives a null body for a non-2xx status, so the fixed text covers
                    // HTTP errors, while a 2xx reply with success false shows the server's own
                    // message.
                    Toast.makeText(getContext(), response.body() != null ? response.body().getMessage() : "Failed to load tickets", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<SupportTicket>>> call, Throwable t) {
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCreateTicket() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        // The content must be set before the findViewById calls below, which look inside the
        // sheet.
        dialog.setContentView(R.layout.bottom_sheet_create_ticket);

        EditText etTitle = dialog.findViewById(R.id.etTitle);
        EditText etMessage = dialog.findViewById(R.id.etMessage);

        dialog.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            String message = etMessage.getText().toString().trim();
            // Title is checked first, so with both fields empty only the title shows an error;
            // either failure returns early and keeps the sheet open.
            if (title.isEmpty()) {
                etTitle.setError("Please enter a title");
                return;
            }
            if (message.isEmpty()) {
                etMessage.setError("Please enter a message");
                return;
            }
            createTicket(dialog, title, message);
        });

        dialog.show();
    }

    private void createTicket(BottomSheetDialog dialog, String title, String message) {
        loadingDialog.show();
        ApiClient.getApiService().createSupportTicket(new CreateTicketRequest(title, message)).enqueue(new Callback<ApiResponse<SupportTicket>>() {
            @Override
            public void onResponse(Call<ApiResponse<SupportTicket>> call, Response<ApiResponse<SupportTicket>> response) {
                // The spinner is hidden before the context check, so it also goes away when the
                // fragment has gone.
                loadingDialog.hide();
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The sheet is dismissed only on success; on an error it stays open with the
                    // typed text, ready to resubmit.
                    dialog.dismiss();
                    Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    fetchTickets();
                } else {
                    Toast.makeText(getContext(), ApiClient.errorMessage(response, "Failed to create ticket"),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SupportTicket>> call, Throwable t) {
                loadingDialog.hide();
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a spinner that might still be up. After this, the pending callbacks' hide
        // calls do nothing.
        loadingDialog.destroy();
    }
}
