/*
 * Shows the user's promo-code redemption limits, cooldown and history, and sends a typed code to
 * the server for redemption. onCreateView binds the views, wires the redeem button and starts
 * fetchPromoCodesData. That fetch's response goes to handlePromoCodeData, which sets whether input
 * is allowed and fills the limit labels, status card, cooldown timer and history list. A
 * successful redeem writes the new balance into the saved user and then fetches again, so counts,
 * cooldown and history show the redemption. Each network callback returns early once the fragment
 * is detached, and the single countdown timer field is cancelled before it is replaced and in
 * onDestroyView.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.PromoCodeHistoryAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.PromoCodeData;
import com.zensatec.wall.game.api.models.PromoCodeRedeemData;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.PromoCodeRedeemRequest;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.utils.VerificationHelper;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodesFragment extends Fragment {

    private TextView tvRemainingCount, tvMaxCount, tvPeriodLabel;
    private TextView tvStatusLabel, tvCooldown, tvHistoryTitle;
    private ImageView ivStatusIcon, ivStatusTick;
    private EditText etPromoCode;
    private Button btnRedeem;
    private RecyclerView rvHistory;
    private LinearLayout layoutEmpty;
    private ProgressBar progressBar;

    private PromoCodeHistoryAdapter adapter;
    /**
     * Holds at most one running cooldown. startCooldown cancels the previous timer before creating
     * the next, and onDestroyView cancels it so no tick reaches views that are gone.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_promo_codes, container, false);

        // Must run before setupRecyclerView and the click listener, since both read fields that
        // initViews fills.
        initViews(root);
        setupRecyclerView();

        btnRedeem.setOnClickListener(v -> redeemCode());

        // Runs each time the view is created, so a recreated view reloads its limits and history
        // from the server.
        fetchPromoCodesData();

        return root;
    }

    private void initViews(View root) {
        tvRemainingCount = root.findViewById(R.id.tvRemainingCount);
        tvMaxCount = root.findViewById(R.id.tvMaxCount);
        tvPeriodLabel = root.findViewById(R.id.tvPeriodLabel);
        tvStatusLabel = root.findViewById(R.id.tvStatusLabel);
        ivStatusIcon = root.findViewById(R.id.ivStatusIcon);
        ivStatusTick = root.findViewById(R.id.ivStatusTick);
        tvCooldown = root.findViewById(R.id.tvCooldown);
        tvHistoryTitle = root.findViewById(R.id.tvHistoryTitle);
        etPromoCode = root.findViewById(R.id.etPromoCode);
        btnRedeem = root.findViewById(R.id.btnRedeem);
        rvHistory = root.findViewById(R.id.rvHistory);
        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        progressBar = root.findViewById(R.id.progressBar);

        // Placeholder counts shown until the first fetch fills them in.
        tvRemainingCount.setText("0");
        tvMaxCount.setText("0");
    }

    private void setupRecyclerView() {
        // Starts empty; handlePromoCodeData later hands server items to the adapter through
        // updateList.
        adapter = new PromoCodeHistoryAdapter(new ArrayList<>());
        rvHistory.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvHistory.setAdapter(adapter);
    }

    private void fetchPromoCodesData() {
        showLoading(true);
        ApiClient.getApiService().getPromoCodes().enqueue(new Callback<ApiResponse<PromoCodeData>>() {
            @Override
            public void onResponse(Call<ApiResponse<PromoCodeData>> call, Response<ApiResponse<PromoCodeData>> response) {
                // The reply can arrive after the fragment is detached. requireContext would throw
                // then, so the callback stops here.
                if (!isAdded()) return;
                // This re-enables the button and field, so it must come before
                // handlePromoCodeData, which sets their final state from the data.
                showLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<PromoCodeData> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        handlePromoCodeData(apiResponse.getData());
                    } else {
                        // A reply with success false but data marked disabled still renders the
                        // disabled state and shows the server message, falling back to a fixed
                        // text. Any other unsuccessful body gets the generic error.
                        if (apiResponse.getData() != null && !apiResponse.getData().isEnabled()) {
                            handlePromoCodeData(apiResponse.getData());
                            
                            Toast.makeText(requireContext(), 
                                apiResponse.getData().getMessage() != null ? apiResponse.getData().getMessage() : "Promo codes are disabled", 
                                Toast.LENGTH_SHORT).show();
                        } else {
                            showError("Failed to fetch data.");
                        }
                    }
                } else {
                    String errorMsg = "An error occurred fetching data.";
                    try {
                        if (response.errorBody() != null) {
                            // An OkHttp response body can be read only once, so the text is kept
                            // in errStr for both the verification check and the JSON parse.
                            String errStr = response.errorBody().string();
                            // A 403 the helper reports as a verification error pops this screen
                            // off the back stack and skips the error toast.
                            if (response.code() == 403 && VerificationHelper.checkVerificationError(requireContext(), errStr)) {
                                if (isAdded() && getParentFragmentManager() != null) {
                                    getParentFragmentManager().popBackStack();
                                }
                                return;
                            }
                            
                            // A body that is not JSON throws here and is caught, leaving the
                            // default message. A "message" key replaces it.
                            org.json.JSONObject obj = new org.json.JSONObject(errStr);
                            if (obj.has("message")) errorMsg = obj.getString("message");
                        } else if (response.body() != null && response.body().getMessage() != null) {
                             errorMsg = response.body().getMessage();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    showError(errorMsg);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PromoCodeData>> call, Throwable t) {
                if (!isAdded()) return;
                showLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    private void handlePromoCodeData(PromoCodeData data) {
        // A disabled service locks input and returns before counts, cooldown and history are
        // touched, so those keep whatever they showed before.
        if (!data.isEnabled()) {
            btnRedeem.setEnabled(false);
            etPromoCode.setEnabled(false);
            setStatusCard(false, "Disabled");
            Toast.makeText(requireContext(), "Promo codes are disabled at the moment.", Toast.LENGTH_LONG).show();
            return;
        } else {
            btnRedeem.setEnabled(true);
            etPromoCode.setEnabled(true);
        }

        tvRemainingCount.setText(String.valueOf(data.getRemainingRedemptions()));
        
        if (data.getSettings() != null) {
            String period = data.getSettings().getPeriod();
            // A literal "null" string counts as missing too. For example, "WEEK" gives "Max Per
            // Week", and null gives "Max Per Period".
            if (period == null || period.isEmpty() || period.equals("null")) {
                period = "Period";
            }
            tvPeriodLabel.setText("Max Per " + capitalize(period));
            tvMaxCount.setText(String.valueOf(data.getSettings().getMaxPerUser()));
        } else {
            tvPeriodLabel.setText("Max Per Period");
            tvMaxCount.setText("0");
        }

        // The cooldown check comes before the remaining count, so the button stays off while the
        // timer runs even if redemptions remain. With none left the limit stands, timer or not.
        if (data.getCooldownSeconds() > 0 && data.getRemainingRedemptions() > 0) {
            // For example, cooldown 90 with 2 remaining starts a 90-second timer and shows
            // "Wait...". Cooldown 90 with 0 remaining falls through to "Limit Reached" and starts
            // no timer.
            startCooldown(data.getCooldownSeconds());
            setStatusCard(false, "Wait...");
        } else {
            if (data.getRemainingRedemptions() <= 0) {
                tvCooldown.setVisibility(View.GONE);
                btnRedeem.setEnabled(false);
                setStatusCard(false, "Limit Reached");
            } else {
                tvCooldown.setVisibility(View.GONE);
                btnRedeem.setEnabled(true);
                setStatusCard(true, "Ready to\nRedeem");
            }
        }

        // When the list is null or empty, the adapter keeps its earlier items but is hidden behind
        // the empty layout.
        if (data.getRecentRedemptions() != null && !data.getRecentRedemptions().isEmpty()) {
            rvHistory.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            adapter.updateList(data.getRecentRedemptions());
        } else {
            rvHistory.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ready tints the icon with the success colour and shows the tick; any other state uses the
     * error colour and hides the tick.
     */
    private void setStatusCard(boolean isReady, String statusText) {
        tvStatusLabel.setText(statusText);
        if (isReady) {
            ivStatusIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.success));
            ivStatusTick.setVisibility(View.VISIBLE);
        } else {
            ivStatusIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.error));
            ivStatusTick.setVisibility(View.GONE);
        }
    }

    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return "";
        // Upper-cases the first character and lower-cases the rest with the default locale, so
        // "wEEK" becomes "Week".
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    private void startCooldown(int seconds) {
        tvCooldown.setVisibility(View.VISIBLE);
        btnRedeem.setEnabled(false);

        // Without this cancel, an older timer could keep ticking and its onFinish would re-enable
        // the button early.
        if (countDownTimer != null) countDownTimer.cancel();

        // Multiplying by 1000L keeps the product a long, so large second counts do not overflow
        // int. Ticks come every second.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down. For example, 125000 ms gives 125 s, shown as
                // 02:05.
                long totalSeconds = millisUntilFinished / 1000;
                long minutes = totalSeconds / 60;
                long remainingSeconds = totalSeconds % 60;
                tvCooldown.setText(String.format(Locale.US, "Please wait %02d:%02d before next redemption", minutes, remainingSeconds));
            }

            @Override
            public void onFinish() {
                // A timer is started only when redemptions remain, so when it ends the card goes
                // straight to ready.
                tvCooldown.setVisibility(View.GONE);
                btnRedeem.setEnabled(true);
                setStatusCard(true, "Ready to\nRedeem");
            }
        }.start();
    }

    private void redeemCode() {
        // Trimming makes input that is only whitespace count as empty, so no request is sent for
        // it.
        String code = etPromoCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            etPromoCode.setError("Please enter a promo code");
            return;
        }

        hideKeyboard();
        // Disables the button and field for the whole request, which blocks a second submission
        // until a callback hides the loading state.
        showLoading(true);

        PromoCodeRedeemRequest request = new PromoCodeRedeemRequest(code);
        ApiClient.getApiService().redeemPromoCode(request).enqueue(new Callback<ApiResponse<PromoCodeRedeemData>>() {
            @Override
            public void onResponse(Call<ApiResponse<PromoCodeRedeemData>> call, Response<ApiResponse<PromoCodeRedeemData>> response) {
                if (!isAdded()) return;
                showLoading(false);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    PromoCodeRedeemData redeemData = response.body().getData();
                    String successMsg = response.body().getMessage();
                    
                    // The saved balance is updated only when data came back. The dialog still
                    // shows, with a fixed fallback when the server gives no message.
                    if (redeemData != null) {
                        updateUserBalance(redeemData.getNewBalance());
                    }

                    showSuccessDialog(successMsg != null ? successMsg : "Code redeemed successfully!");
                    etPromoCode.setText("");
                    
                    // Refetching refreshes the remaining count, any new cooldown and the history,
                    // and shows the loading state again while it runs.
                    fetchPromoCodesData();

                } else {
                    String errMsg = "Failed to redeem code.";
                    try {
                        if (response.errorBody() != null) {
                            String errStr = response.errorBody().string();
                            // For a verification 403 this path shows no toast and leaves the
                            // screen open, unlike the fetch path, which pops the back stack.
                            if (response.code() == 403 && VerificationHelper.checkVerificationError(requireContext(), errStr)) {
                                return;
                            }

                            org.json.JSONObject obj = new org.json.JSONObject(errStr);
                            if (obj.has("message")) errMsg = obj.getString("message");
                        } else if (response.body() != null && response.body().getMessage() != null) {
                            errMsg = response.body().getMessage();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    showError(errMsg);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PromoCodeRedeemData>> call, Throwable t) {
                if (!isAdded()) return;
                showLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Reads the saved user, sets the balance narrowed to float and saves it back. Nothing happens
     * when no user is saved.
     */
    private void updateUserBalance(double newBalance) {
        User user = PreferenceManager.getUser(requireContext());
        if (user != null) {
            user.setBalance((float) newBalance);
            PreferenceManager.saveUser(requireContext(), user);
        }
    }

    private void hideKeyboard() {
        // A window token is needed to hide the keyboard; with no focused view there is none, so
        // nothing is done.
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Only the progress bar is null-checked. Turning loading off always re-enables both the button
     * and the field.
     */
    private void showLoading(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE); 
        }
        btnRedeem.setEnabled(!isLoading);
        etPromoCode.setEnabled(!isLoading);
    }

    private void showSuccessDialog(String message) {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
            .setTitle("Success!")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show();
    }

    private void showError(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks that would otherwise update views after the view is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
