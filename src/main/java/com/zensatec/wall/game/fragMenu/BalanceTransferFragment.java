/*
 * Lets the signed-in user send coins to another user and shows their transfer totals and recent
 * history. Creating the view loads the transfer settings, stats and history in parallel; the
 * settings fill the limit chips and drive the client-side checks and fee preview. A transfer is a
 * two-step flow. First the typed identifier is checked with the server, which sets the shared
 * isRecipientVerified and verifiedRecipient pair. Then the amount is validated, confirmed in a
 * dialog and sent by recipient userid. Every network callback returns early once the fragment is
 * detached, so views are only touched while it is added.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.TransferHistoryAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.BalanceTransferSettings;
import com.zensatec.wall.game.api.models.RecipientInfo;
import com.zensatec.wall.game.api.models.TransferResult;
import com.zensatec.wall.game.api.models.TransferStats;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.BalanceTransferRequest;
import com.zensatec.wall.game.api.requests.CheckRecipientRequest;
import com.zensatec.wall.game.api.responses.TransferHistoryResponse;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.utils.VerificationHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceTransferFragment extends Fragment {
    
    /**
     * Log tag shared by every error log in this fragment.
     */
    private static final String TAG = "BalanceTransfer";
    
    /**
     * Four header chips for max, min, fee percentage and daily limit; initViews gives them "--"
     * placeholders until the settings arrive.
     */
    private TextView chipMax, chipMin, chipFee, chipDaily;
    private EditText etRecipient;
    private MaterialButton btnCheck;
    private MaterialCardView cardRecipientInfo;
    private RoundedImageView ivRecipientAvatar;
    private TextView tvRecipientName, tvRecipientEmail;
    private EditText etAmount;
    private TextView tvFeeInfo;
    private MaterialButton btnTransfer;
    private TextView tvTotalSent, tvTotalReceived;
    private RecyclerView rvHistory;
    private LinearLayout layoutEmpty;
    private ProgressBar progressBar;
    private MaterialCardView cardDisabled;
    private MaterialCardView cardRecipient;
    
    /**
     * Last settings from the server; null until fetchSettings succeeds, and while null the limit
     * checks, the non-zero fee and the fee preview are all skipped.
     */
    private BalanceTransferSettings settings;
    private TransferHistoryAdapter adapter;
    
    /**
     * True only after a successful check whose identifier still matches the field; performTransfer
     * refuses to run unless this is set and verifiedRecipient is non-null.
     */
    private boolean isRecipientVerified = false;
    /**
     * Recipient returned by the check; its userid, not the typed text, is what executeTransfer
     * sends.
     */
    private RecipientInfo verifiedRecipient = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before the adapter, listeners and fetch callbacks use them,
        // which is why initViews runs first.
        View view = inflater.inflate(R.layout.fragment_balance_transfer, container, false);
        
        initViews(view);
        setupRecyclerView();
        setupListeners();
        fetchSettings();
        // Stats are requested here and again once the settings arrive, so the daily chip gets its
        // count/limit form whichever response lands first.
        fetchStats();
        fetchHistory();
        
        return view;
    }
    
    private void initViews(View view) {
        // Settings chips
        chipMax = view.findViewById(R.id.chipMax);
        chipMin = view.findViewById(R.id.chipMin);
        chipFee = view.findViewById(R.id.chipFee);
        chipDaily = view.findViewById(R.id.chipDaily);
        
        // Recipient section
        etRecipient = view.findViewById(R.id.etRecipient);
        btnCheck = view.findViewById(R.id.btnCheck);
        cardRecipientInfo = view.findViewById(R.id.cardRecipientInfo);
        ivRecipientAvatar = view.findViewById(R.id.ivRecipientAvatar);
        tvRecipientName = view.findViewById(R.id.tvRecipientName);
        tvRecipientEmail = view.findViewById(R.id.tvRecipientEmail);
        
        // Amount section
        etAmount = view.findViewById(R.id.etAmount);
        tvFeeInfo = view.findViewById(R.id.tvFeeInfo);
        btnTransfer = view.findViewById(R.id.btnTransfer);
        
        // Stats
        tvTotalSent = view.findViewById(R.id.tvTotalSent);
        tvTotalReceived = view.findViewById(R.id.tvTotalReceived);
        
        // History
        rvHistory = view.findViewById(R.id.rvHistory);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        progressBar = view.findViewById(R.id.progressBar);
        
        // Cards
        cardDisabled = view.findViewById(R.id.cardDisabled);
        cardRecipient = view.findViewById(R.id.cardRecipient);

        // Neutral placeholder values, so the screen never shows empty fields while the three
        // requests are still in flight.
        tvTotalSent.setText("0.00");
        tvTotalReceived.setText("0.00");
        chipMax.setText("\u2191 Max: --");
        chipMin.setText("\u2193 Min: --");
        chipFee.setText("\u2715 Fee: --");
        chipDaily.setText("\u25cf Daily: --");
    }
    
    private void setupRecyclerView() {
        // Starts with an empty list; fetchHistory later replaces the items through updateList.
        adapter = new TransferHistoryAdapter(new ArrayList<>());
        rvHistory.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvHistory.setAdapter(adapter);
    }
    
    private void setupListeners() {
        // Check recipient
        btnCheck.setOnClickListener(v -> checkRecipient());
        
        // Transfer button
        btnTransfer.setOnClickListener(v -> performTransfer());
        
        // Recipient text change - reset verification
        etRecipient.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Any edit after a successful check drops the verification, so a transfer can never go
            // to a recipient other than the one shown on the card.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isRecipientVerified) {
                    isRecipientVerified = false;
                    verifiedRecipient = null;
                    cardRecipientInfo.setVisibility(View.GONE);
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        
        // Amount text change - update fee
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Recomputes the fee preview on every keystroke; updateFeeInfo itself decides whether
            // the line is shown or hidden.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateFeeInfo();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }
    
    private void fetchSettings() {
        ApiClient.getApiService().getTransferSettings().enqueue(new Callback<ApiResponse<BalanceTransferSettings>>() {
            @Override
            public void onResponse(Call<ApiResponse<BalanceTransferSettings>> call, Response<ApiResponse<BalanceTransferSettings>> response) {
                // The callback can arrive after the user has left the screen, and the view calls
                // below would then act on a detached fragment.
                if (!isAdded()) return;
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    settings = response.body().getData();
                    applySettings();
                    // The stats may have come first, when the limit was not yet known.
                    fetchStats();
                } else {
                    Log.e(TAG, "Failed to fetch transfer settings");
                    // Check for verification errors
                    if (response.errorBody() != null) {
                        // Reading the error body can throw, and any failure here is only printed
                        // so the screen stays open with its placeholders.
                        try {
                            String errorBody = response.errorBody().string();
                            // A 403 whose body the helper reports as a verification problem closes
                            // this screen by popping the back stack.
                            if (response.code() == 403 && VerificationHelper.checkVerificationError(requireContext(), errorBody)) {
                                if (isAdded() && getParentFragmentManager() != null) {
                                    getParentFragmentManager().popBackStack();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BalanceTransferSettings>> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Error fetching settings: " + t.getMessage());
            }
        });
    }
    
    private void applySettings() {
        // Guard for calls before the first successful settings fetch.
        if (settings == null) return;
        
        // Update chips
        if (settings.getMaxTransferAmount() > 0) {
            chipMax.setText(String.format(Locale.US, "\u2191 Max: %.2f Coins", settings.getMaxTransferAmount()));
        } else {
            chipMax.setText("\u2191 Max: Unlimited");
        }
        
        if (settings.getMinTransferAmount() > 0) {
            chipMin.setText(String.format(Locale.US, "\u2193 Min: %.2f Coins", settings.getMinTransferAmount()));
        } else {
            chipMin.setText("\u2193 Min: None");
        }
        
        // The doubled percent sign in the pattern prints a literal "%", so for example 2.5 shows
        // as "✕ Fee: 2.50%".
        chipFee.setText(String.format(Locale.US, "\u2715 Fee: %.2f%%", settings.getTransferFeePercentage()));
        
        // The daily limit is a count formatted with %d, not a coin amount. The stats requested
        // after the settings then give it the "count/limit" form.
        if (settings.getDailyTransferLimit() > 0) {
            chipDaily.setText(String.format(Locale.US, "\u25cf Daily: %d", settings.getDailyTransferLimit()));
        } else {
            chipDaily.setText("\u25cf Daily: Unlimited");
        }
        
        // Check if transfers are allowed
        if (!settings.isEnabled()) {
            cardDisabled.setVisibility(View.VISIBLE);
            cardRecipient.setVisibility(View.GONE);
            btnTransfer.setEnabled(false);
            // Also disable other inputs
            etRecipient.setEnabled(false);
            etAmount.setEnabled(false);
            btnCheck.setEnabled(false);
        } else {
            cardDisabled.setVisibility(View.GONE);
            cardRecipient.setVisibility(View.VISIBLE);
        }
    }
    
    private void checkRecipient() {
        // The trimmed identifier is kept in a local so the response can be matched against the
        // field's text when it arrives.
        String identifier = etRecipient.getText().toString().trim();
        
        if (TextUtils.isEmpty(identifier)) {
            etRecipient.setError("Please enter a user ID or email");
            return;
        }
        
        hideKeyboard();
        // The button is disabled and shows "..." while the check runs, which stops a second check
        // from being sent until this one answers.
        btnCheck.setEnabled(false);
        btnCheck.setText("...");
        
        CheckRecipientRequest request = new CheckRecipientRequest(identifier);
        
        ApiClient.getApiService().checkRecipient(request).enqueue(new Callback<ApiResponse<RecipientInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<RecipientInfo>> call, Response<ApiResponse<RecipientInfo>> response) {
                if (!isAdded()) return;
                
                // The button is restored before the stale-response test, so it comes back even
                // when the answer is then discarded.
                btnCheck.setEnabled(true);
                btnCheck.setText("Check");
                // An edit made while the check was on its way leaves the field unverified.
                if (!identifier.equals(etRecipient.getText().toString().trim())) return;
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    verifiedRecipient = response.body().getData();
                    isRecipientVerified = true;
                    showRecipientInfo();
                } else {
                    isRecipientVerified = false;
                    verifiedRecipient = null;
                    cardRecipientInfo.setVisibility(View.GONE);

                    // The message comes from the JSON "message" field of the error body if
                    // present, else from the body's own message, else stays "User not found". A
                    // body that is not JSON throws and keeps the default.
                    String message = "User not found";
                    String errorBodyStr = null;
                    try {
                        if (response.errorBody() != null) {
                            errorBodyStr = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorBodyStr);
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                        } else if (response.body() != null && response.body().getMessage() != null) {
                            message = response.body().getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    showError(message);

                    // Check for verification errors
                    if (response.code() == 403 && errorBodyStr != null) {
                        final String finalErrorBody = errorBodyStr;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (isAdded() && VerificationHelper.checkVerificationError(requireContext(), finalErrorBody)) {
                                if (getParentFragmentManager() != null) {
                                    getParentFragmentManager().popBackStack();
                                }
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<RecipientInfo>> call, Throwable t) {
                if (!isAdded()) return;
                
                btnCheck.setEnabled(true);
                btnCheck.setText("Check");
                showError("Network error: " + t.getMessage());
            }
        });
    }
    
    private void showRecipientInfo() {
        // Callers set verifiedRecipient first; this guard covers a null data field in a successful
        // response.
        if (verifiedRecipient == null) return;
        
        cardRecipientInfo.setVisibility(View.VISIBLE);
        tvRecipientName.setText(verifiedRecipient.getName());
        tvRecipientEmail.setText(verifiedRecipient.getEmail());
        
        // Without a stored image the avatar is not loaded and keeps whatever the layout shows.
        // Glide's placeholder and error images cover the loading time and failed loads.
        if (verifiedRecipient.getImage() != null && !verifiedRecipient.getImage().isEmpty()) {
            Glide.with(this)
                .load("https://backend.example/" + verifiedRecipient.getImage())
                .placeholder(R.drawable.user_logo)
                .error(R.drawable.user_logo)
                .into(ivRecipientAvatar);
        }
    }
    
    private void performTransfer() {
        // Both the flag and the object are checked, since the form reset and the text watcher
        // clear them together.
        if (!isRecipientVerified || verifiedRecipient == null) {
            showError("Please verify the recipient first");
            return;
        }
        
        String amountStr = etAmount.getText().toString().trim();
        
        if (TextUtils.isEmpty(amountStr)) {
            etAmount.setError("Please enter an amount");
            return;
        }
        
        double amount;
        try {
            // Double.parseDouble accepts forms like "1." or "1e2" (100.0) and rejects things like
            // "." or "abc", which end here with "Invalid amount".
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            etAmount.setError("Invalid amount");
            return;
        }
        
        if (amount <= 0) {
            etAmount.setError("Amount must be greater than 0");
            return;
        }
        
        // Validate against settings
        if (settings != null) {
            if (settings.getMinTransferAmount() > 0 && amount < settings.getMinTransferAmount()) {
                showError("Minimum transfer amount is " + settings.getMinTransferAmount());
                return;
            }
            if (settings.getMaxTransferAmount() > 0 && amount > settings.getMaxTransferAmount()) {
                showError("Maximum transfer amount is " + settings.getMaxTransferAmount());
                return;
            }
        }
        
        double fee = 0;
        // The fee is amount times percentage divided by 100, rounded half-up to two places. For
        // example 150 at 2.5% gives 375.0 / 100 = 3.75 and a total of 153.75, and 33.3 at 1.5%
        // gives 0.4995, which rounds to 0.50. Division by 100 always terminates, so
        // BigDecimal.divide without a scale cannot throw here.
        if (settings != null && settings.getTransferFeePercentage() > 0) {
            fee = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(settings.getTransferFeePercentage()))
                    .divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        double total = amount + fee;
        
        // Confirm transfer
        String message = String.format(Locale.US,
            "Transfer %.2f Coins to %s?\n\n" +
            "Fee: %.2f Coins\n" +
            "Total deduction: %.2f Coins",
            amount, verifiedRecipient.getName(), fee, total);
        
        // The confirmed amount is passed into executeTransfer through the lambda, so the request
        // carries exactly the amount shown in the dialog.
        new MaterialAlertDialogBuilder(requireContext())
            .setTitle("Confirm Transfer")
            .setMessage(message)
            .setPositiveButton("Confirm", (dialog, which) -> executeTransfer(amount))
            .setNegativeButton("Cancel", null)
            .show();
    }
    
    private void executeTransfer(double amount) {
        hideKeyboard();
        // Locks all inputs and shows the shared progress bar until either callback calls
        // showLoading(false).
        showLoading(true);
        
        // Use userid from verified recipient (not email/userId input)
        String recipientId = verifiedRecipient.getUserid();
        
        // Only the recipient id and the gross amount are sent. The fee actually charged comes back
        // in the result and is what the success dialog shows, not the local estimate.
        BalanceTransferRequest request = new BalanceTransferRequest(recipientId, amount);
        
        ApiClient.getApiService().transferBalance(request).enqueue(new Callback<ApiResponse<TransferResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<TransferResult>> call, Response<ApiResponse<TransferResult>> response) {
                if (!isAdded()) return;
                
                showLoading(false);
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    TransferResult result = response.body().getData();
                    
                    // Update user balance in preferences
                    if (result != null) {
                        // The stored user's balance is set from the server's new balance, so other
                        // screens reading the preferences see the post-transfer figure.
                        updateUserBalance(result.getNewBalance());
                    }
                    
                    // Show success dialog
                    String successMessage = response.body().getMessage() != null 
                        ? response.body().getMessage() 
                        : "Transfer completed successfully!";
                    
                    if (result != null) {
                        successMessage += String.format(Locale.US,
                            "\n\nAmount: %.2f Coins\n" +
                            "Fee: %.2f Coins\n" +
                            "New Balance: %.2f Coins",
                            result.getAmountTransferred(),
                            result.getFeeDeducted(),
                            result.getNewBalance());
                    }
                    
                    new MaterialAlertDialogBuilder(requireContext())
                        .setTitle("Transfer Successful!")
                        .setMessage(successMessage)
                        .setPositiveButton("OK", null)
                        .show();
                    
                    // Reset form
                    etAmount.setText("");
                    etRecipient.setText("");
                    isRecipientVerified = false;
                    verifiedRecipient = null;
                    cardRecipientInfo.setVisibility(View.GONE);
                    tvFeeInfo.setVisibility(View.GONE);
                    
                    // Refresh stats and history
                    fetchStats();
                    fetchHistory();
                    
                } else {
                    // Same message order as the recipient check: the error body's JSON "message",
                    // then the body's message, with "Transfer failed" as the default.
                    String message = "Transfer failed";
                    String errorBodyStr = null;
                    try {
                        if (response.errorBody() != null) {
                            errorBodyStr = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorBodyStr);
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                        } else if (response.body() != null && response.body().getMessage() != null) {
                            message = response.body().getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    showError(message);

                    // Check for verification errors
                    if (response.code() == 403 && errorBodyStr != null) {
                        final String finalErrorBody = errorBodyStr;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (isAdded() && VerificationHelper.checkVerificationError(requireContext(), finalErrorBody)) {
                                if (getParentFragmentManager() != null) {
                                    getParentFragmentManager().popBackStack();
                                }
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<TransferResult>> call, Throwable t) {
                if (!isAdded()) return;
                
                // Unlocks the inputs again; the user can retry with the same recipient, since
                // verification is only cleared on success.
                showLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }
    
    private void fetchStats() {
        ApiClient.getApiService().getTransferStats().enqueue(new Callback<ApiResponse<TransferStats>>() {
            @Override
            public void onResponse(Call<ApiResponse<TransferStats>> call, Response<ApiResponse<TransferStats>> response) {
                if (!isAdded()) return;
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    TransferStats stats = response.body().getData();
                    // A successful response with null data leaves the totals at their previous
                    // text.
                    if (stats != null) {
                        tvTotalSent.setText(String.format(Locale.US, "%.2f", stats.getTotalSent()));
                        tvTotalReceived.setText(String.format(Locale.US, "%.2f", stats.getTotalReceived()));
                        
                        // Update daily transfer count in chip
                        if (settings != null && settings.getDailyTransferLimit() > 0) {
                            chipDaily.setText(String.format(Locale.US, "\u25cf Daily: %d/%d", 
                                stats.getTodayTransferCount(), settings.getDailyTransferLimit()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<TransferStats>> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Error fetching stats: " + t.getMessage());
            }
        });
    }
    
    private void fetchHistory() {
        // The same progress bar is driven by showLoading, so overlapping history and transfer
        // calls each hide it when they finish.
        progressBar.setVisibility(View.VISIBLE);
        
        // Asks for the "all" history with 20 as the second argument, and shows only what this
        // single call returns.
        ApiClient.getApiService().getTransferHistory("all", 20).enqueue(new Callback<TransferHistoryResponse>() {
            @Override
            public void onResponse(Call<TransferHistoryResponse> call, Response<TransferHistoryResponse> response) {
                if (!isAdded()) return;
                
                progressBar.setVisibility(View.GONE);
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    TransferHistoryResponse.PaginatedData data = response.body().getData();
                    
                    // An empty list, a null data block, a failed response and a network failure
                    // all end in the same empty-state view.
                    if (data != null && data.getItems() != null && !data.getItems().isEmpty()) {
                        rvHistory.setVisibility(View.VISIBLE);
                        layoutEmpty.setVisibility(View.GONE);
                        adapter.updateList(data.getItems());
                    } else {
                        rvHistory.setVisibility(View.GONE);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    rvHistory.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TransferHistoryResponse> call, Throwable t) {
                if (!isAdded()) return;
                
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Error fetching history: " + t.getMessage());
                rvHistory.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void updateFeeInfo() {
        // Before the settings load, the preview is left untouched, so typing shows nothing until
        // then.
        if (settings == null) return;
        
        String amountStr = etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amountStr)) {
            tvFeeInfo.setVisibility(View.GONE);
            return;
        }
        
        try {
            double amount = Double.parseDouble(amountStr);
            // Zero or negative amounts hide the preview rather than show a meaningless fee.
            if (amount <= 0) {
                tvFeeInfo.setVisibility(View.GONE);
                return;
            }
            
            // Same formula and rounding as performTransfer, so the preview matches the confirm
            // dialog. For example 10.05 at 1.5% gives 0.15075, which rounds to 0.15 for a total of
            // 10.20. Unlike performTransfer it does not skip a zero percentage, which simply
            // yields a fee of 0.00.
            double fee = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(settings.getTransferFeePercentage()))
                    .divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            double total = amount + fee;
            
            tvFeeInfo.setText(String.format(Locale.US, "Fee: %.2f | Total deduction: %.2f", fee, total));
            tvFeeInfo.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            tvFeeInfo.setVisibility(View.GONE);
        }
    }
    
    private void updateUserBalance(double newBalance) {
        // A missing stored user is left alone; only an existing record gets the new balance.
        User user = PreferenceManager.getUser(requireContext());
        if (user != null) {
            // The balance is narrowed to float before it is stored, so the saved value can differ
            // slightly from the server's double.
            user.setBalance((float) newBalance);
            PreferenceManager.saveUser(requireContext(), user);
        }
    }
    
    private void hideKeyboard() {
        // The keyboard is tied to the focused view's window token; with nothing focused there is
        // nothing to hide.
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    
    /**
     * Toggles the progress bar and every input together, so the user cannot edit or resend while a
     * transfer is pending.
     */
    private void showLoading(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        btnTransfer.setEnabled(!show);
        btnCheck.setEnabled(!show);
        etRecipient.setEnabled(!show);
        etAmount.setEnabled(!show);
    }
    
    private void showError(String message) {
        // requireContext throws when the fragment is not attached, so the toast is skipped in that
        // case.
        if (isAdded()) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
