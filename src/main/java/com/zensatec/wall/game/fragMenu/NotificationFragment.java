/*
 * Lists the user's notifications together with the unread count. fetchNotifications loads both and
 * hands them to showNotifications, which fills the adapter, the count label and the empty label.
 * NotificationAdapter calls onNotificationClicked on a tap; that opens a detail dialog and, for an
 * unread item, calls markRead, whose reply triggers a full reload. clearAll deletes all
 * notifications on the server, then empties the screen locally without fetching again.
 */
package com.zensatec.wall.game.fragMenu;

import android.app.Dialog;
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
import com.zensatec.wall.game.adapters.NotificationAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.IndividualNotification;
import com.zensatec.wall.game.api.requests.ReadNotificationRequest;
import com.zensatec.wall.game.api.responses.NotificationResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications with the unread count. A tap shows the full notification and marks it
 * read; "clear all" deletes every notification on the server.
 */
public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationClickListener {

    private ProgressBar progressBar;
    private TextView tvUnreadCount, tvEmpty;
    private NotificationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        tvUnreadCount = view.findViewById(R.id.tvUnreadCount);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        view.findViewById(R.id.btnBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        view.findViewById(R.id.tvClearAll).setOnClickListener(v -> clearAll());

        RecyclerView rvNotifications = view.findViewById(R.id.rvNotifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new NotificationAdapter(requireContext(), this);
        rvNotifications.setAdapter(adapter);

        fetchNotifications();

        return view;
    }

    private void fetchNotifications() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApiService().getNotifications().enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                // Success needs a 2xx status, a body and the success flag. Null data still counts
                // as success and becomes an empty list, so the empty label shows instead of an
                // error.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<IndividualNotification> list = response.body().getData();
                    showNotifications(list != null ? list : new ArrayList<>(), response.body().getMessageUnreadCount());
                } else {
                    // A null body, as with a non-2xx reply, has no server message, so a fixed text
                    // is shown in its place.
                    Toast.makeText(getContext(), response.body() != null ? response.body().getMessage() : "Failed to load notifications", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects a non-null list, because isEmpty is called on it. Both callers make sure of that:
     * fetchNotifications replaces null data with an empty list, and clearAll passes a new empty
     * list.
     */
    private void showNotifications(List<IndividualNotification> list, int unreadCount) {
        adapter.setNotifications(list);
        tvUnreadCount.setText(String.valueOf(unreadCount));
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNotificationClicked(IndividualNotification notification, int position) {
        // The dialog's views are looked up after setContentView, and the casts below assume those
        // ids are TextViews in dialog_notification_details.
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_notification_details);
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(notification.getTitle());
        ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(notification.getMessage());
        String date = notification.getDateTime();
        ((TextView) dialog.findViewById(R.id.tvDialogDate)).setText(date != null ? date.replace("T", " ").replace(".000000Z", "") : "");
        dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        // isRead is an int flag and only 0 sends the request, so tapping an item that is already
        // read just shows the dialog.
        if (notification.getIsRead() == 0) {
            markRead(notification.getId());
        }
    }

    private void markRead(int id) {
        // The reply's status is not inspected. Any HTTP reply, including an error, leads to a
        // reload, and only a network failure shows a toast.
        ApiClient.getApiService().readNotification(new ReadNotificationRequest(id)).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                if (getContext() == null) return;
                // Reloads so the row loses its unread styling and the count drops.
                fetchNotifications();
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearAll() {
        ApiClient.getApiService().deleteAllNotifications().enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // After the server confirms the delete, the screen is emptied locally with a
                    // count of 0 instead of being fetched again.
                    showNotifications(new ArrayList<>(), 0);
                } else {
                    // Like the list fetch, a null body falls back to a fixed message, and the rows
                    // stay on screen.
                    Toast.makeText(getContext(), response.body() != null ? response.body().getMessage() : "Failed to clear notifications", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
