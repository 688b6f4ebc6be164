/*
 * Fetches this device's Firebase messaging token asynchronously and, once it arrives, posts it
 * through the API service, but only if a user token is stored at that moment. The outcome is only
 * logged: nothing is retried and nothing reaches the caller. sendTokenToServer is useful only
 * after sign-in has stored the user token; before that it returns early without sending.
 */
package com.zensatec.wall.game.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.requests.FirebaseTokenRequest;
import com.zensatec.wall.game.utils.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this device's Firebase messaging token to the server, so it is kept on the signed-in user.
 * Nothing is sent while no user token is stored.
 */
public class FirebaseTokenManager {

    private static final String TAG = "FirebaseTokenManager";

    public static void sendTokenToServer(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed task and a null result both stop here. The task's exception may be null and
            // is handed to Log.w as it is.
            if (!task.isSuccessful() || task.getResult() == null) {
                Log.w(TAG, "Fetching messaging token failed", task.getException());
                return;
            }
            // This check runs inside the completion listener, after the messaging token arrives,
            // so it reflects the login state then, not at the time of the call.
            if (!PreferenceManager.hasToken(context)) {
                Log.d(TAG, "No user token stored, messaging token not sent");
                return;
            }

            ApiClient.getApiService().updateFirebaseToken(new FirebaseTokenRequest(task.getResult()))
                    .enqueue(new Callback<ApiResponse<Object>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                            // Success needs a 2xx status, a parsed body and the body's own success
                            // flag. A 2xx reply whose flag is false is logged as a failure with
                            // its HTTP code.
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                Log.d(TAG, "Messaging token sent to server");
                            } else {
                                Log.w(TAG, "Messaging token update failed: HTTP " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                            Log.e(TAG, "Messaging token update error: " + t.getMessage());
                        }
                    });
        });
    }
}
