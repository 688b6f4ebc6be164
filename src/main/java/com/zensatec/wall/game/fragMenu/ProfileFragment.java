/*
 * The Profile tab shows the cached user's name, email and balance on every resume. It reloads the
 * user from getCurrentUser only when the static updateUser flag has been raised, and saves the
 * result through PreferenceManager. The cards open sub-screens in fragment_container through the
 * parent fragment manager. The privacy and terms cards open LegalWebViewActivity with a URL
 * resolved against the API client's base URL and a title string.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.ui.LegalWebViewActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile tab: the stored user's name, email and balance, and entries to the account screens.
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    /**
     * Raised by screens that change the balance on the server (a withdrawal); the next resume
     * re-reads the user from auth/me and clears it.
     */
    public static boolean updateUser = false;

    private TextView txtWelcome, txtEmail, txtBalance;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        txtWelcome = view.findViewById(R.id.txtWelcome);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtBalance = view.findViewById(R.id.txtBalance);

        view.findViewById(R.id.cardInviteFriends).setOnClickListener(v -> open(new ReferralFragment()));
        view.findViewById(R.id.cardPromoCodes).setOnClickListener(v -> open(new PromoCodesFragment()));
        view.findViewById(R.id.btnTransfer).setOnClickListener(v -> open(new BalanceTransferFragment()));
        view.findViewById(R.id.cardSupport).setOnClickListener(v -> open(new SupportFragment()));
        view.findViewById(R.id.cardNotification).setOnClickListener(v -> open(new NotificationFragment()));
        view.findViewById(R.id.cardPrivacy).setOnClickListener(v -> openLegal("/privacy", R.string.privacy_policy));
        view.findViewById(R.id.cardTerms).setOnClickListener(v -> openLegal("/terms", R.string.terms));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is read on every resume, not only in onCreateView, so changes that other
        // screens saved while this tab was hidden appear when it returns.
        showUser(PreferenceManager.getUser(requireContext()));
        if (updateUser) {
            // The flag is cleared before the request starts, so a failed refresh is not retried on
            // the next resume and the cached values stay shown.
            updateUser = false;
            fetchUser();
        }
    }

    private void showUser(User user) {
        if (user == null) return;
        txtWelcome.setText(user.getName());
        txtEmail.setText(user.getEmail());
        // Locale.US with %.2f always prints a dot and two decimals. For example, a balance of 3
        // shows as "3.00".
        txtBalance.setText(String.format(Locale.US, "%.2f", user.getBalance()));
    }

    private void fetchUser() {
        ApiClient.getApiService().getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                // isAdded guards the requireContext call below, which would throw if the fragment
                // has detached before the reply arrives.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    User user = response.body().getData();
                    PreferenceManager.saveUser(requireContext(), user);
                    showUser(user);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                Log.e(TAG, "Failed to refresh user: " + t.getMessage());
            }
        });
    }

    /**
     * Opens a screen in Home's container; Back returns to this tab.
     */
    private void open(Fragment fragment) {
        // Unlike HomeFragment, this uses the parent fragment manager; both push one back stack
        // entry for fragment_container.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The legal pages live on the backend host, outside the API path.
     */
    private void openLegal(String path, int titleRes) {
        Intent intent = new Intent(requireContext(), LegalWebViewActivity.class);
        // A path that starts with "/" replaces the base URL's whole path and keeps its scheme and
        // host. With a base path of /api/, "/privacy" resolves to /privacy on the same host, while
        // a path without the slash would resolve under /api/.
        intent.putExtra("url", ApiClient.getClient().baseUrl().resolve(path).toString());
        // The title is passed as text, resolved here from the resource id, and the activity reads
        // it under the "title" key.
        intent.putExtra("title", getString(titleRes));
        startActivity(intent);
    }
}
