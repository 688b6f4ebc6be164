/*
 * Confirms a user's email. Both verify and resend send the email taken from the launching intent,
 * and every reply or failure hides the loading dialog before a toast shows. A correct code does
 * not close the screen at once: it chains a getCurrentUser request whose result replaces the
 * stored user, and only then sets RESULT_OK and finishes. On that path the dialog stays up across
 * both requests.
 */
package com.zensatec.wall.game.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.ResendCodeRequest;
import com.zensatec.wall.game.api.requests.VerifyEmailRequest;
import com.zensatec.wall.game.utils.LoadingDialog;
import com.zensatec.wall.game.utils.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the code mailed to the "email" extra. On success the stored user is marked verified, which
 * VerificationRequiredActivity reads when it resumes.
 */
public class EmailVerificationActivity extends AppCompatActivity {

    private EditText verificationCodeInput;
    private LoadingDialog loadingDialog;
    /**
     * Read once in onCreate and sent unchanged in both verify and resend. It is null when the
     * launching intent has no "email" extra.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_email);

        email = getIntent().getStringExtra("email");
        loadingDialog = new LoadingDialog(this);

        TextView emailDisplay = findViewById(R.id.emailDisplay);
        verificationCodeInput = findViewById(R.id.verificationCodeInput);
        Button verifyButton = findViewById(R.id.verifyButton);
        Button resendCodeButton = findViewById(R.id.resendCodeButton);

        emailDisplay.setText(email);
        verifyButton.setOnClickListener(v -> verify());
        resendCodeButton.setOnClickListener(v -> resend());
    }

    private void verify() {
        // Because of the trim, a code made only of spaces is rejected here without a request.
        String code = verificationCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            verificationCodeInput.setError(getString(R.string.dynamic_required));
            return;
        }
        loadingDialog.show();
        ApiClient.getApiService().verifyEmail(new VerifyEmailRequest(email, code)).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                // Unlike resend, success does not hide the dialog here. refreshUserAndFinish hides
                // it once the reload ends.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Toast.makeText(EmailVerificationActivity.this, R.string.email_verified, Toast.LENGTH_SHORT).show();
                    refreshUserAndFinish();
                } else {
                    loadingDialog.hide();
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                loadingDialog.hide();
                showMessage("Network Error: " + t.getMessage());
            }
        });
    }

    /**
     * The User model has no setter for the flag, so the verified user is read back from auth/me
     * and stored. The screen closes either way; the server already holds the verification.
     */
    private void refreshUserAndFinish() {
        ApiClient.getApiService().getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                // A failed or empty reload leaves the older stored user in place, so the stored
                // verified flag can stay false even though the server has recorded the
                // verification.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    PreferenceManager.saveUser(EmailVerificationActivity.this, response.body().getData());
                }
                done();
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                done();
            }

            // Both reload outcomes end here, so every path out of the reload hides the dialog and
            // returns RESULT_OK.
            private void done() {
                loadingDialog.hide();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void resend() {
        loadingDialog.show();
        ApiClient.getApiService().resendVerificationCode(new ResendCodeRequest(email)).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                loadingDialog.hide();
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The success toast shows the text from the server's body, not a local string.
                    showMessage(response.body().getMessage());
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                loadingDialog.hide();
                showMessage("Network Error: " + t.getMessage());
            }
        });
    }

    /**
     * Shows the server's message from the body or, for a refusal, from the JSON error body.
     */
    private void showError(Response<ApiResponse<Object>> response) {
        showMessage(ApiClient.errorMessage(response, "Server Error: " + response.code()));
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.destroy();
    }
}
