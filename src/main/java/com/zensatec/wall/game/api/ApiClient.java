package com.zensatec.wall.game.api;

import android.content.Context;

import com.zensatec.wall.game.utils.PreferenceManager;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app. Every request asks for JSON and, once a token is
 * stored, carries it as a Bearer token; the token is read at request time, so a login takes effect
 * without rebuilding the client. The base URL is the system property "api.base.url" when set.
 */
public class ApiClient {

    private static final String DEFAULT_BASE_URL = "https://backend.example/api/";

    private static Context appContext;
    private static Retrofit retrofit;
    private static ApiService apiService;

    /**
     * Keeps the application context for reading the token and drops any client built before, so
     * the next call builds one with the current base URL.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        retrofit = null;
        apiService = null;
    }

    /**
     * Built on first use. Before initialize has run, requests go out without a token.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder()
                                .header("Accept", "application/json");
                        if (appContext != null && PreferenceManager.hasToken(appContext)) {
                            builder.header("Authorization", "Bearer " + PreferenceManager.getToken(appContext));
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", DEFAULT_BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = getClient().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * The server's message in a reply: the body's, or for a refusal the one in the JSON error
     * body; the fallback when there is none.
     */
    public static String errorMessage(Response<? extends ApiResponse<?>> response, String fallback) {
        try {
            if (response.body() != null && response.body().getMessage() != null) {
                return response.body().getMessage();
            }
            JSONObject error = new JSONObject(response.errorBody().string());
            if (error.has("message")) return error.getString("message");
        } catch (Exception ignored) {
            // A body that is not JSON leaves the fallback.
        }
        return fallback;
    }
}
