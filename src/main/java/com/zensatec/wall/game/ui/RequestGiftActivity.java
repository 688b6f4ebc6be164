/*
 * Shows one gift option passed in by intent, collects the account detail its category asks for,
 * and submits a withdrawal request for it. onCreate reads the gateway and category extras and
 * closes the screen if either is missing, so initializeUI and later methods can use both freely.
 * initializeUI fills the labels, shapes the input field and wires the listeners. Ticking the
 * free-withdrawal box lets a typed points amount replace the gateway's fixed price, and
 * updateConversionPreview re-renders a live preview of that amount on every edit. The redeem
 * button validates the input and the balance, then submitRequest posts the request and, on
 * success, lowers the locally cached balance by the points used and sets
 * ProfileFragment.updateUser.
 */
package com.zensatec.wall.game.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.GateCategory;
import com.zensatec.wall.game.api.models.Gateway;
import com.zensatec.wall.game.api.models.Settings;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.WithdrawalRequest;
import com.zensatec.wall.game.fragMenu.ProfileFragment;
import com.zensatec.wall.game.utils.LoadingDialog;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.utils.VerificationHelper;

import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestGiftActivity extends AppCompatActivity {

    /**
     * Both fields are non-null once onCreate passes its check, and every later method dereferences
     * them without checking again.
     */
    private Gateway gateway;
    private GateCategory category;
    /**
     * A new dialog is created on each submit, and the callbacks hide whichever one was assigned
     * last.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_gift);

        if (getIntent() != null) {
            gateway = (Gateway) getIntent().getSerializableExtra("gateway");
            category = (GateCategory) getIntent().getSerializableExtra("category");
        }

        // Returning before initializeUI keeps any view setup from reading a null gateway or
        // category.
        if (gateway == null || category == null) {
            Toast.makeText(this, "Error loading card details", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initializeUI();
    }

    private void initializeUI() {
        TextView txtAmount = findViewById(R.id.tvAmount);
        TextView txtPoints = findViewById(R.id.tvPoints);
        TextView txtGiftName = findViewById(R.id.tvGiftName);
        TextView txtCurrency = findViewById(R.id.tvCurrency);
        ImageView imgCategory = findViewById(R.id.imgCategory);
        TextInputLayout tilInput = findViewById(R.id.tilInput);
        TextInputEditText etInput = findViewById(R.id.etInput);
        Button btnRedeem = findViewById(R.id.btnRedeem);
        ImageView btnBack = findViewById(R.id.btnBack);

        txtCurrency.setText(gateway.getCurrencyType());
        txtGiftName.setText(category.getName());
        txtAmount.setText(gateway.getAmount());
        // The points value is appended as a number followed by the word "Points".
        txtPoints.setText(gateway.getPoints() + " Points");

        Glide.with(this)
                .load("https://backend.example/" + category.getImage())
                .placeholder(R.drawable.gifts_icon)
                .into(imgCategory);

        // A null or empty description falls back to a generic hint.
        if (category.getInputDesc() != null && !category.getInputDesc().isEmpty()) {
            tilInput.setHint(category.getInputDesc());
        } else {
            tilInput.setHint("Enter Details");
        }

        // A null input type keeps the layout's own input type; any value other than "number" or
        // "email" gives plain text.
        if (category.getInputType() != null) {
            if (category.getInputType().equalsIgnoreCase("number")) {
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (category.getInputType().equalsIgnoreCase("email")) {
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                etInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        CheckBox cbFreeWithdrawal = findViewById(R.id.cbFreeWithdrawal);
        LinearLayout llCustomAmountPanel = findViewById(R.id.llCustomAmountPanel);
        TextInputEditText etCustomPoints = findViewById(R.id.etCustomPoints);
        Button btnUseAll = findViewById(R.id.btnUseAll);
        TextView tvConversionPreview = findViewById(R.id.tvConversionPreview);
        TextView tvConversionUsd = findViewById(R.id.tvConversionUsd);

        // Both are read once and captured by the listeners below, so the redeem handler checks
        // against the user as loaded when the screen opened, while updateConversionPreview reloads
        // the user on every call.
        Settings settings = PreferenceManager.getSettings(this);
        User user = PreferenceManager.getUser(this);

        // Used only in preview messages; "Coins" is shown when settings or their currency name are
        // absent.
        String currencyName = (settings != null && settings.getCurrency() != null) ? settings.getCurrency() : "Coins";

        // The checkbox is made visible only when the setting is on; otherwise it keeps the
        // visibility the layout gives it.
        if (settings != null && settings.isFreeWithdrawalEnabled()) {
            cbFreeWithdrawal.setVisibility(View.VISIBLE);
        }

        cbFreeWithdrawal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                llCustomAmountPanel.setVisibility(View.VISIBLE);
                // Refreshes the preview as the panel appears, so text typed before an earlier
                // untick is shown again.
                updateConversionPreview(etCustomPoints.getText().toString(), tvConversionPreview, tvConversionUsd, settings, currencyName);
            } else {
                llCustomAmountPanel.setVisibility(View.GONE);
                // Unticking hides the panel and clears its error but keeps the typed value.
                etCustomPoints.setError(null);
            }
        });

        btnUseAll.setOnClickListener(v -> {
            if (user != null) {
                // The cast truncates a fractional balance, so 1234.7 becomes "1234" and never
                // exceeds the balance; setText also fires the TextWatcher, which refreshes the
                // preview.
                etCustomPoints.setText(String.valueOf((int) user.getBalance()));
            }
        });

        etCustomPoints.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateConversionPreview(s.toString(), tvConversionPreview, tvConversionUsd, settings, currencyName);
            }
        });

        btnBack.setOnClickListener(v -> finish());

        btnRedeem.setOnClickListener(v -> {
            String input = etInput.getText().toString().trim();

            // The account field is required in both modes; an empty or all-space entry stops here.
            if (input.isEmpty()) {
                tilInput.setError("This field is required");
                return;
            } else {
                tilInput.setError(null);
            }

            boolean isFree = cbFreeWithdrawal.isChecked();
            // Starts at the gateway's fixed price, which the free mode below replaces with the
            // typed amount.
            int pointsToDeduct = gateway.getPoints();

            if (isFree) {
                String customStr = etCustomPoints.getText().toString().trim();
                if (customStr.isEmpty()) {
                    etCustomPoints.setError("Please enter a valid amount");
                    return;
                }
                try {
                    // parseInt throws for non-digits or values beyond the int range; the catch
                    // below reports these as "Invalid amount".
                    pointsToDeduct = Integer.parseInt(customStr);
                    if (pointsToDeduct <= 0) {
                        etCustomPoints.setError("Please enter a valid amount");
                        return;
                    }
                    // With no cached user the balance check is skipped and the server decides.
                    if (user != null && pointsToDeduct > user.getBalance()) {
                        etCustomPoints.setError("Insufficient balance");
                        return;
                    }
                    // The minimum applies only when a positive rate exists. Example: 5000 points
                    // at 1000 per USD is 5 USD, rejected when the minimum is 10. With no settings
                    // or a rate of 0, any positive amount up to the balance passes.
                    if (settings != null && settings.getCoinsPerUsd() > 0) {
                        double desiredAmountUsd = pointsToDeduct / settings.getCoinsPerUsd();
                        if (desiredAmountUsd < settings.getMinFreeWithdrawalUsd()) {
                            etCustomPoints.setError("Below minimum amount");
                            return;
                        }
                    }
                } catch (Exception e) {
                    etCustomPoints.setError("Invalid amount");
                    return;
                }
            } else {
                // The fixed-price path reports a low balance as a toast rather than as a field
                // error.
                if (user != null && gateway.getPoints() > user.getBalance()) {
                    Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The account text is passed trimmed.
            submitRequest(input, isFree, pointsToDeduct);
        });
    }

    /**
     * Renders one of three states for a typed amount, stopping at the first that applies: an
     * insufficient-balance message, a below-minimum message, or the amount to receive with a USD
     * estimate. Empty or unparsable text hides both views.
     */
    private void updateConversionPreview(String pointsText, TextView tv, TextView tvUsd, Settings settings, String currencyName) {
        if (pointsText.isEmpty()) {
            tv.setVisibility(View.GONE);
            tvUsd.setVisibility(View.GONE);
            return;
        }
        try {
            // A non-numeric or out-of-range entry throws NumberFormatException, caught at the end
            // to hide both views.
            int pts = Integer.parseInt(pointsText);
            User user = PreferenceManager.getUser(this);
            if (user != null && pts > user.getBalance()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("Insufficient balance. You have " + (int) user.getBalance() + " " + currencyName);
                tv.setTextColor(getResources().getColor(R.color.badge_web));
                tvUsd.setVisibility(View.GONE);
                return;
            }

            // usdAmount stays 0 without a positive rate, so with a positive minimum every amount
            // shows the minimum message.
            double usdAmount = 0;
            if (settings != null && settings.getCoinsPerUsd() > 0) {
                usdAmount = pts / settings.getCoinsPerUsd();
            }

            double minUsd = settings != null ? settings.getMinFreeWithdrawalUsd() : 0;
            if (minUsd > 0 && usdAmount < minUsd) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("Minimum withdrawal: $" + String.format(Locale.US, "%.2f", minUsd) + " USD.");
                tv.setTextColor(getResources().getColor(R.color.badge_survey));
                tvUsd.setVisibility(View.GONE);
                return;
            }

            // The fallback text names only the currency; it stays when neither branch below can
            // compute a figure.
            String cryptoText = "Amount to receive: " + gateway.getCurrencyType();
            if (gateway.getPoints() > 0 && gateway.getCryptoAmount() != null) {
                try {
                    // The rate is proportional to the gateway's own price, e.g. a crypto amount of
                    // 0.0005 for 1000 points gives 0.0000005 per point, so 3000 points shows
                    // 0.00150000.
                    double baseCrypto = Double.parseDouble(gateway.getCryptoAmount());
                    double exchangeRate = baseCrypto / gateway.getPoints();
                    double calculatedCrypto = pts * exchangeRate;
                    cryptoText = "Amount to receive: " + String.format(Locale.US, "%.8f", calculatedCrypto) + " " + gateway.getCurrencyType();
                } catch (Exception ignored) {}
            } else if (gateway.getPoints() > 0 && gateway.getAmount() != null) {
                try {
                    // Keeps only digits and dots, e.g. "$5.00" becomes "5.00"; at 500 points that
                    // gives 0.01 per point, so 1200 points previews 12.00.
                    String cleanAmount = gateway.getAmount().replaceAll("[^\\d.]", "");
                    double baseAmount = Double.parseDouble(cleanAmount);
                    double exchangeRate = baseAmount / gateway.getPoints();
                    double calculatedAmount = pts * exchangeRate;
                    cryptoText = "Amount to receive: " + String.format(Locale.US, "%.2f", calculatedAmount) + " " + gateway.getCurrencyType();
                } catch (Exception ignored) {}
            }

            tv.setVisibility(View.VISIBLE);
            tv.setText(cryptoText);
            tv.setTextColor(getResources().getColor(R.color.badge_sdk));

            tvUsd.setVisibility(View.VISIBLE);
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            tvUsd.setText(String.format(Locale.US, "≈ $%.2f USD", usdAmount));
        } catch (NumberFormatException e) {
            tv.setVisibility(View.GONE);
            tvUsd.setVisibility(View.GONE);
        }
    }

    private void submitRequest(String accountInfo, boolean isFree, int pointsToDeduct) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // A custom amount is sent only in free mode; a fixed-price request always sends 0 for it.
        WithdrawalRequest request = new WithdrawalRequest(gateway.getId(), accountInfo, isFree, isFree ? pointsToDeduct : 0);

        ApiClient.getApiService().requestWithdrawal(request).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                // The dialog is hidden first so every response path, including the early return
                // below, leaves no spinner.
                loadingDialog.hide();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {
                        User user = PreferenceManager.getUser(RequestGiftActivity.this);
                        if (user != null) {
                            // Deducts locally without refetching, floored at zero, e.g. a cached
                            // balance of 300 with 500 deducted is stored as 0.
                            float newBalance = user.getBalance() - pointsToDeduct;
                            user.setBalance(newBalance < 0 ? 0 : newBalance);
                            PreferenceManager.saveUser(RequestGiftActivity.this, user);
                            ProfileFragment.updateUser = true;
                        }
                        Toast.makeText(RequestGiftActivity.this, "Request Sended Successfully", Toast.LENGTH_LONG).show();
                        // Only success closes the screen; every failure keeps it open so the user
                        // can retry.
                        finish();
                    } else {
                        Toast.makeText(RequestGiftActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMessage = "Failed to send request";
                    if (response.errorBody() != null) {
                        try {
                            // The body is read into a string once, and that same text serves both
                            // the verification check and the JSON parse.
                            String errorBody = response.errorBody().string();

                            if (response.code() == 403) {
                                // Only a 403 is offered to the verification helper; if it reports
                                // the error handled, no toast is shown.
                                if (VerificationHelper.checkVerificationError(RequestGiftActivity.this, errorBody)) {
                                    return; // Verification error already handled
                                }
                            }

                            // A body that is not JSON throws into the catch, which falls back to
                            // the status code message.
                            JSONObject jObjError = new JSONObject(errorBody);
                            if (jObjError.has("message")) {
                                errorMessage = jObjError.getString("message");
                            } else {
                                errorMessage = "Server Error: " + response.code();
                            }
                        } catch (Exception e) {
                            errorMessage = "Server Error: " + response.code();
                        }
                    }
                    Toast.makeText(RequestGiftActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                // A transport failure leaves the screen open with the throwable's message in a
                // short toast.
                loadingDialog.hide();
                Toast.makeText(RequestGiftActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
