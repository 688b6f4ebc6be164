/*
 * Signs a user in or up. The pane buttons swap panes through showPane. Each submit checks its
 * fields with required, shows the loading dialog and enqueues login or register with an
 * AuthCallback, whose flag chooses the analytics event. On success the token is stored before the
 * Firebase token upload and the start of Home, so the ApiClient interceptor, which reads the token
 * per request, sends it on those later calls. Errors and failures hide the dialog and show a
 * toast.
 */
package com.zensatec.wall.game.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.LoginRequest;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.appsflyer.AppsFlyerManager;
import com.zensatec.wall.game.firebase.FirebaseTokenManager;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.utils.LoadingDialog;
import com.zensatec.wall.game.utils.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in and sign up. One pane at a time (fragment_sign_in or fragment_sign_up) is inflated into
 * the container; both panes use the same field ids. A success stores the session and opens Home.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Holds the single pane on screen; showPane empties it before each inflate.
     */
    private FrameLayout container;
    /**
     * Created once per activity and released in onDestroy. Both callback paths, reply and failure,
     * hide it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        container = findViewById(R.id.fragment_container);
        loadingDialog = new LoadingDialog(this);
        showSignIn();
    }

    private void showSignIn() {
        View pane = showPane(R.layout.fragment_sign_in);
        pane.findViewById(R.id.btn_go_SignUp).setOnClickListener(v -> showSignUp());
        pane.findViewById(R.id.btnSign).setOnClickListener(v -> {
            // Both fields are read before the null check, so one tap marks every empty field at
            // once, not just the first.
            String email = required(pane, R.id.login_EmailInput);
            String password = required(pane, R.id.login_PasswordInput);
            if (email == null || password == null) return;
            loadingDialog.show();
            // Retrofit on Android delivers this callback on the main thread, so it may touch views
            // and the dialog directly.
            ApiClient.getApiService().login(new LoginRequest(email, password)).enqueue(new AuthCallback(false));
        });
    }

    private void showSignUp() {
        View pane = showPane(R.layout.fragment_sign_up);
        pane.findViewById(R.id.btn_go_Sign).setOnClickListener(v -> showSignIn());
        pane.findViewById(R.id.btnSignUp).setOnClickListener(v -> {
            String name = required(pane, R.id.login_UsernameInput);
            String email = required(pane, R.id.login_EmailInput);
            String password = required(pane, R.id.login_PasswordInput);
            // All three required fields are read first, for the same reason as in sign-in: every
            // empty field gets its error mark in one tap.
            if (name == null || email == null || password == null) return;
            // The referral code is optional; an empty one is left out of the request.
            String referral = ((EditText) pane.findViewById(R.id.login_ReferralCodeInput)).getText().toString().trim();
            loadingDialog.show();
            ApiClient.getApiService().register(new RegisterRequest(name, email, password,
                    referral.isEmpty() ? null : referral)).enqueue(new AuthCallback(true));
        });
    }

    /**
     * With attachToRoot true, inflate returns the container itself. Later findViewById calls
     * therefore search the container, and clearing it first keeps the other pane's views, which
     * use the same ids, out of that search.
     */
    private View showPane(int layout) {
        container.removeAllViews();
        return getLayoutInflater().inflate(layout, container, true);
    }

    /**
     * Returns the trimmed text, or null after setting the field's error when it is empty.
     */
    private String required(View pane, int fieldId) {
        EditText field = pane.findViewById(fieldId);
        // Because of the trim, input made only of spaces counts as empty.
        String text = field.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            field.setError(getString(R.string.dynamic_required));
            return null;
        }
        return text;
    }

    /**
     * Shared by login and register: both answer with a token and the user.
     */
    private class AuthCallback implements Callback<ApiResponse<AuthResponse>> {
        /**
         * True for register and false for login. Its only effect is which AppsFlyer event is
         * tracked.
         */
        private final boolean isRegistration;

        AuthCallback(boolean isRegistration) {
            this.isRegistration = isRegistration;
        }

        @Override
        public void onResponse(Call<ApiResponse<AuthResponse>> call, Response<ApiResponse<AuthResponse>> response) {
            loadingDialog.hide();
            // All four checks must hold. A 2xx reply with success false or no data goes to the
            // error toast, which prefers the server's own message.
            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                    && response.body().getData() != null) {
                onSignedIn(response.body().getData());
            } else {
                showMessage(ApiClient.errorMessage(response, "Server Error: " + response.code()));
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<AuthResponse>> call, Throwable t) {
            loadingDialog.hide();
            showMessage("Network Error: " + t.getMessage());
        }

        /**
         * The token and user are saved first, so the Firebase token upload and Home are
         * authenticated. If the user or its id is null, only the AppsFlyer user link is skipped.
         */
        private void onSignedIn(AuthResponse auth) {
            User user = auth.getUser();
            PreferenceManager.saveToken(AuthActivity.this, auth.getToken());
            PreferenceManager.saveUser(AuthActivity.this, user);
            if (isRegistration) {
                AppsFlyerManager.getInstance().trackRegistration();
            } else {
                AppsFlyerManager.getInstance().trackLogin();
            }
            if (user != null && user.getUserid() != null) {
                AppsFlyerManager.getInstance().onUserLoggedIn(user.getUserid());
            }
            FirebaseTokenManager.sendTokenToServer(AuthActivity.this);
            startActivity(new Intent(AuthActivity.this, Home.class));
            // Finishing removes sign-in from the back stack, so Back from Home does not return
            // here.
            finish();
        }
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
