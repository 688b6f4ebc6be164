/*
 * Verifies a phone number in two stages. First, Firebase phone auth sends and checks an SMS code.
 * Then the resulting Firebase ID token is posted to the backend together with the number. sendCode
 * saves the number, and onCodeSent saves the id that verifyCode needs. When Firebase completes the
 * check by itself, the callback calls signIn directly without that id. signIn chains the Firebase
 * sign-in, a forced token refresh and sendToServer, and hides the dialog at whichever step stops.
 * Only a successful backend reply sets the local flag and finishes with RESULT_OK.
 */
package com.zensatec.wall.game.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.requests.VerifyPhoneRequest;
import com.zensatec.wall.game.utils.LoadingDialog;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verifies a phone number with a Firebase SMS code, then sends the Firebase ID token to the server
 * (auth/verify-phone). On success the phone-verified flag is stored for VerificationRequiredActivity.
 */
public class PhoneVerificationActivity extends AppCompatActivity {
    private EditText phoneNumberInput, otpInput;
    private LoadingDialog loadingDialog;
    private FirebaseAuth auth;
    /**
     * Firebase's handle for the SMS that was sent, later paired with the typed code in
     * getCredential. A later onCodeSent replaces it with the newer id.
     */
    private String verificationId;
    /**
     * Saved when the code is sent and reused in sendToServer, so editing the field afterwards does
     * not change the number that is posted.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);

        auth = FirebaseAuth.getInstance();
        loadingDialog = new LoadingDialog(this);

        phoneNumberInput = findViewById(R.id.phoneNumberInput);
        otpInput = findViewById(R.id.otpInput);
        Button sendCodeButton = findViewById(R.id.sendCodeButton);
        Button verifyCodeButton = findViewById(R.id.verifyCodeButton);

        sendCodeButton.setOnClickListener(v -> sendCode());
        verifyCodeButton.setOnClickListener(v -> verifyCode());
    }

    private void sendCode() {
        phoneNumber = phoneNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumberInput.setError(getString(R.string.dynamic_required));
            return;
        }
        loadingDialog.show();
        // The number goes to Firebase as typed, only trimmed. The 60-second timeout limits how
        // long Firebase waits to read the code automatically.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        // The code was taken without user input, so sign in at once.
                        signIn(credential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        loadingDialog.hide();
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        // This and the failure callback end the dialog shown by sendCode. The
                        // automatic path keeps it up until signIn finishes.
                        loadingDialog.hide();
                        verificationId = id;
                        showMessage("Code sent to " + phoneNumber);
                    }
                })
                .build();
        // Returns at once; the result arrives later through the callbacks above.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void verifyCode() {
        String code = otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            otpInput.setError(getString(R.string.dynamic_required));
            return;
        }
        // No id yet means no SMS has been sent for this screen.
        if (verificationId == null) {
            showMessage("Send the SMS code first");
            return;
        }
        loadingDialog.show();
        // Whether the code is correct is known only when signIn's task completes; building the
        // credential does not check it.
        signIn(PhoneAuthProvider.getCredential(verificationId, code));
    }

    /**
     * Signs in to Firebase, then fetches a fresh ID token for the server to check.
     */
    private void signIn(PhoneAuthCredential credential) {
        // A listener registered with an activity is removed when that activity stops, so results
        // that arrive after that are dropped.
        auth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            // A successful task with no current user also counts as a failure, because the next
            // step needs that user.
            if (!task.isSuccessful() || auth.getCurrentUser() == null) {
                loadingDialog.hide();
                showMessage(task.getException() != null ? task.getException().getMessage() : "Verification failed");
                return;
            }
            // true forces a refresh, so the server gets a newly issued token and not a cached one.
            auth.getCurrentUser().getIdToken(true).addOnCompleteListener(this, tokenTask -> {
                if (tokenTask.isSuccessful() && tokenTask.getResult() != null) {
                    sendToServer(tokenTask.getResult().getToken());
                } else {
                    loadingDialog.hide();
                    showMessage("Verification failed");
                }
            });
        });
    }

    private void sendToServer(String idToken) {
        ApiClient.getApiService().verifyPhone(new VerifyPhoneRequest(idToken, phoneNumber)).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                loadingDialog.hide();
                // Both the HTTP status and the envelope's success flag must hold. Otherwise the
                // screen stays open for a retry, and the server's message or the status code is
                // shown.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Stored only after the server accepts, so the local flag never gets ahead of
                    // the backend.
                    PreferenceManager.setPhoneVerified(PhoneVerificationActivity.this, true);
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                showMessage(ApiClient.errorMessage(response, "Server Error: " + response.code()));
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                loadingDialog.hide();
                showMessage("Network Error: " + t.getMessage());
            }
        });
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
