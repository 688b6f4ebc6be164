/*
 * Shows the user's own referral code and the reward per referral, copies that code to the
 * clipboard, and lets a user who has no referrer yet submit another user's code. loadData reads
 * the saved user and settings through PreferenceManager. Without a saved user it finishes the host
 * activity. updateReferralState picks between the input panel and the "already referred" panel
 * based on the user's referredWith value. After a successful submission, refreshUserData fetches
 * the current user, saves it and reruns updateReferralState, so the input panel gives way to the
 * referrer's name.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.ApiService;
import com.zensatec.wall.game.api.models.Settings;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.ReferralBonus;
import com.zensatec.wall.game.utils.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralFragment extends Fragment {

    private TextView tvReferralDescription, tvRewardPoints, tvMyReferralCode;
    private ImageView btnCopyCode;
    private LinearLayout layoutInputReferral, layoutAlreadyReferred;
    private EditText etReferralCode;
    private Button btnSubmitReferral;
    private TextView tvReferredBy;

    private ApiService apiService;
    /**
     * Starts as the saved copy from loadData and is replaced by the server copy in
     * refreshUserData. Both submitReferralCode and updateReferralState read it.
     */
    private User user;
    private Settings settings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_referral, container, false);

        tvReferralDescription = root.findViewById(R.id.tv_referral_description);
        tvRewardPoints = root.findViewById(R.id.tv_reward_points);
        tvMyReferralCode = root.findViewById(R.id.tv_my_referral_code);
        btnCopyCode = root.findViewById(R.id.btn_copy_code);
        layoutInputReferral = root.findViewById(R.id.layout_input_referral);
        layoutAlreadyReferred = root.findViewById(R.id.layout_already_referred);
        etReferralCode = root.findViewById(R.id.et_referral_code);
        btnSubmitReferral = root.findViewById(R.id.btn_submit_referral);
        tvReferredBy = root.findViewById(R.id.tv_referred_by);

        btnCopyCode.setOnClickListener(v -> copyReferralCode());
        btnSubmitReferral.setOnClickListener(v -> submitReferralCode());

        // Initialize ApiService
        apiService = ApiClient.getClient().create(ApiService.class);

        // Runs after the listeners are attached; it may finish the activity when no user is saved.
        loadData();

        return root;
    }

    private void loadData() {
        user = PreferenceManager.getUser(requireContext());
        settings = PreferenceManager.getSettings(requireContext());

        if (settings != null) {
            // With a currency this adds a space before it. For example, 50 points and "COIN" give
            // "+50 COIN" followed by the per-referral text. With no currency the string resource
            // is used as it is, with no space added here.
            String currency = settings.getCurrency() != null ? " " + settings.getCurrency() : getString(R.string.referral_default_currency_points);
            tvRewardPoints.setText("+" + settings.getCReferralPoints() + currency + getString(R.string.referral_reward_per_referral));

            // Only a non-empty description replaces the text; otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(settings.getCReferralTextDesc())) {
                tvReferralDescription.setText(settings.getCReferralTextDesc());
            }
        }

        if (user != null) {
            tvMyReferralCode.setText(user.getReferralCode());
            updateReferralState();
        } else {
            Toast.makeText(requireContext(),  getString(R.string.referral_login_required), Toast.LENGTH_SHORT).show();
            // No saved user means no code to show, so the hosting activity is closed after the
            // toast.
            requireActivity().finish();
        }
    }

    private void updateReferralState() {
        // With no user neither panel's visibility is changed, so both keep their layout defaults.
        if (user != null) {
            // A non-empty referredWith marks the user as already referred. A blank referrer name
            // falls back to the "unknown user" string.
            if (!TextUtils.isEmpty(user.getReferredWith())) {
                layoutInputReferral.setVisibility(View.GONE);
                layoutAlreadyReferred.setVisibility(View.VISIBLE);

                String referredUser = user.getReferredUserName();
                String displayUser;
                if (!TextUtils.isEmpty(referredUser)) {
                    displayUser = referredUser;
                } else {
                    displayUser = getString(R.string.referral_unknown_user);
                }
                tvReferredBy.setText(getString(R.string.referral_referred_by_prefix) + displayUser);
            } else {
                layoutInputReferral.setVisibility(View.VISIBLE);
                layoutAlreadyReferred.setVisibility(View.GONE);
            }
        }
    }

    private void copyReferralCode() {
        // Copies whatever the TextView currently shows, which loadData set from the saved user.
        String code = tvMyReferralCode.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.referral_code_clip_label), code);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(requireActivity(), getString(R.string.referral_code_copied_toast), Toast.LENGTH_SHORT).show();
    }

    private void submitReferralCode() {
        String code = etReferralCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            etReferralCode.setError(getString(R.string.referral_enter_code_error));
            return;
        }

        // Compared without regard to case, so a user cannot submit their own code in different
        // letter case. The check is skipped when no user is loaded.
        if (user != null && code.equalsIgnoreCase(user.getReferralCode())) {
            etReferralCode.setError(getString(R.string.referral_own_code_error));
            return;
        }

        // The button stays disabled, with the checking label, until a callback restores it, which
        // blocks duplicate submissions.
        btnSubmitReferral.setEnabled(false);
        btnSubmitReferral.setText(getString(R.string.referral_status_checking));

        ReferralBonus bonus = new ReferralBonus(code);

        apiService.userReferralBonus(bonus).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call,
                                   Response<ApiResponse<String>> response) {
                if (!isAdded()) return;
                // The button is restored before any branch runs, so it returns to "apply" on
                // success, server refusal or HTTP error alike.
                btnSubmitReferral.setEnabled(true);
                btnSubmitReferral.setText(getString(R.string.referral_button_apply));

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<String> apiResponse = response.body();

                    if (apiResponse.isSuccess()) {
                        String successMessage = apiResponse.getMessage();
                        showSuccess(successMessage);
                        Log.d("ReferralActivity", "onResponse1: " + apiResponse.getMessage());

                        // Fetches the user again so a newly set referredWith switches the screen
                        // to the "already referred" panel.
                        refreshUserData();
                    } else {
                        // Server returned success: false
                        String errorMessage = apiResponse.getMessage();
                        showError(errorMessage);
                        Log.d("ReferralActivity", "onResponse2: " + apiResponse.getMessage());

                    }
                } else {
                    // Unsuccessful HTTP response or empty body
                    Log.d("ReferralActivity", "onResponse3: " + response.message());
                    // response.message() is the HTTP status reason phrase, appended after the
                    // connection-error prefix.
                    showError(getString(R.string.referral_connection_error_prefix) + response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                if (!isAdded()) return;
                btnSubmitReferral.setEnabled(true);
                btnSubmitReferral.setText(getString(R.string.referral_button_apply));
                Log.d("ReferralActivity", "onFailure: " + t.getMessage());

                Toast.makeText(requireActivity(), getString(R.string.referral_connection_error_prefix) + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshUserData() {
        // The refreshed user is saved even when the user has left this screen by then.
        Context context = requireContext().getApplicationContext();
        apiService.getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // The field is replaced only when the server returned a user; on an error
                    // response the old user stays and no message is shown.
                    user = response.body().getData();

                    // Save the refreshed user
                    PreferenceManager.saveUser(context, user);

                    // Update the UI on this screen
                    if (isAdded()) updateReferralState();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                if (!isAdded()) return;
                // The toast text is the throwable's message with a space in front of it.
                showError( " " + t.getMessage() );
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showSuccess(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
