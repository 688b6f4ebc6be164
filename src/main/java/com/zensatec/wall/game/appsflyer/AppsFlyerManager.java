/*
 * Coordinates AppsFlyer attribution and event tracking against the backend. init stores the
 * application context, fetchConfig loads the dev key and enabled flag through Retrofit and
 * persists them to SharedPreferences, and initSdk starts the SDK when the config is enabled. The
 * SDK's conversion callback turns install data into an attribution request, caches it as JSON and
 * resets a sent flag; onUserLoggedIn uploads it and sets the flag only on a successful reply.
 * trackEvent logs to the SDK once it has started and mirrors every event to the backend. All state
 * lives in one lazily created instance, and init must run before anything that touches preferences
 * or the context.
 */
package com.zensatec.wall.game.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.AppsFlyerConfig;
import com.zensatec.wall.game.api.requests.AppsFlyerAttributionRequest;
import com.zensatec.wall.game.api.requests.AppsFlyerEventRequest;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton helper around the AppsFlyer SDK.
 *
 * Responsibilities:
 *   1. Fetch AppsFlyer config from the backend
 *   2. Initialise the AppsFlyer SDK if enabled
 *   3. Collect install conversion data and store it for delayed send
 *   4. Expose trackEvent() for custom-event tracking
 *   5. Expose onUserLoggedIn() to set customer user ID + trigger delayed attribution
 *   6. Convenience: trackLogin(), trackRegistration(), trackCustomEvent()
 *
 * Usage:
 *
 *   AppsFlyerManager.getInstance().init(getApplicationContext());
 *   AppsFlyerManager.getInstance().fetchConfig(listener);
 *   // in listener.onConfigFetched(config):
 *   AppsFlyerManager.getInstance().initSdk(activity, config);
 *
 *   // After login:
 *   AppsFlyerManager.getInstance().onUserLoggedIn(userId);
 *
 *   // Track any event:
 *   Map<String, Object> values = new HashMap<>();
 *   values.put("level", 5);
 *   AppsFlyerManager.getInstance().trackEvent("af_level_achieved", values);
 */
public class AppsFlyerManager {

    private static final String TAG = "AppsFlyerManager";

    // SharedPreferences keys for caching config and attribution data
    private static final String PREFS_NAME        = "AppsFlyerPrefs";
    private static final String KEY_ATTRIBUTION_DATA = "attribution_data";
    /**
     * Blocks repeat uploads once set. cacheAttribution resets it to false each time new conversion
     * data arrives, so fresh data is uploaded at the next login.
     */
    private static final String KEY_ATTRIBUTION_SENT = "attribution_sent";
    private static final String KEY_AF_ENABLED       = "af_enabled";
    private static final String KEY_AF_DEV_KEY        = "af_dev_key";
    private static final String KEY_AF_APP_ID         = "af_app_id";
    /**
     * Written true after the SDK starts; the in-memory sdkInitialized field is what gates SDK
     * calls here.
     */
    private static final String KEY_AF_INITIALIZED    = "af_sdk_initialized";

    // ------------------------------------------------------------------ //
    //  Singleton
    // ------------------------------------------------------------------ //

    private static volatile AppsFlyerManager instance;

    /**
     * Double-checked locking. The unsynchronized first check skips the lock after creation, and
     * the volatile field makes other threads see a fully constructed instance.
     */
    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerManager.class) {
                if (instance == null) {
                    instance = new AppsFlyerManager();
                }
            }
        }
        return instance;
    }

    private AppsFlyerManager() {}

    // ------------------------------------------------------------------ //
    //  State
    // ------------------------------------------------------------------ //

    private Context  appContext;
    /**
     * Lives in memory only, so it starts false in each process. It gates SDK calls in trackEvent,
     * onUserLoggedIn, sendEventToServer and getAppsFlyerUid, and it stops a second initSdk from
     * starting the SDK again.
     */
    private boolean  sdkInitialized    = false;
    private boolean  configFetched     = false;
    /**
     * Copies of the last successfully fetched config values; a failed fetch leaves them unchanged.
     */
    private String   cachedDevKey      = null;
    private String   cachedAppId       = null;

    // Callback interface for fetchConfig
    public interface OnConfigFetchedListener {
        /**
         * Called only when the HTTP call succeeds, the body is present, isSuccess is true and data
         * is non-null.
         */
        void onConfigFetched(AppsFlyerConfig config);
        /**
         * Receives the HTTP reason message for a server-side failure, or the throwable's message
         * for a network or parse failure.
         */
        void onConfigFetchFailed(String error);
    }

    /**
     * The callbacks read this field when the response arrives, so whichever listener the most
     * recent fetchConfig call registered receives the result.
     */
    private OnConfigFetchedListener configListener;

    // ------------------------------------------------------------------ //
    //  STEP 1 – Init
    // ------------------------------------------------------------------ //

    /**
     * Store application context. Must be called before any other method.
     */
    public void init(Context context) {
        // Storing the application context rather than the caller's keeps this long-lived singleton
        // from holding an Activity. getPrefs dereferences this field, so preference methods throw
        // NullPointerException before init.
        this.appContext = context.getApplicationContext();
    }

    // ------------------------------------------------------------------ //
    //  STEP 2 – Fetch Config
    // ------------------------------------------------------------------ //

    /**
     * Fetch AppsFlyer config from backend and cache it.
     *
     * @param listener  optional callback
     */
    public void fetchConfig(@Nullable OnConfigFetchedListener listener) {
        this.configListener = listener;

        // The request runs asynchronously; this method returns before either callback fires.
        ApiClient.getApiService().getAppsFlyerConfig()
                .enqueue(new Callback<ApiResponse<AppsFlyerConfig>>() {
                    @Override
                    public void onResponse(
                            Call<ApiResponse<AppsFlyerConfig>> call,
                            Response<ApiResponse<AppsFlyerConfig>> response) {

                        // All four checks must pass. An HTTP 200 whose body has success=false or
                        // no data still takes the failure branch, which reports
                        // response.message().
                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().isSuccess()
                                && response.body().getData() != null) {

                            AppsFlyerConfig cfg = response.body().getData();
                            cachedDevKey = cfg.getDevKey();
                            cachedAppId  = cfg.getAppId();
                            configFetched = true;

                            // Persists enabled, dev key and app ID with an asynchronous apply, so
                            // the write may not have finished when the listener runs.
                            saveConfigToPrefs(cfg);

                            Log.d(TAG, "Config fetched → enabled=" + cfg.isEnabled()
                                    + ", debug=" + cfg.isDebug());

                            // A null listener is allowed; the config is still cached and saved.
                            if (configListener != null) {
                                configListener.onConfigFetched(cfg);
                            }
                        } else {
                            Log.w(TAG, "Config fetch failed: " + response.message());
                            if (configListener != null) {
                                configListener.onConfigFetchFailed("Server returned error: "
                                        + response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<AppsFlyerConfig>> call, Throwable t) {
                        // Network or conversion errors land here; the cached fields and
                        // preferences are left untouched.
                        Log.e(TAG, "Config fetch error: " + t.getMessage());
                        if (configListener != null) {
                            configListener.onConfigFetchFailed(t.getMessage());
                        }
                    }
                });
    }

    // ------------------------------------------------------------------ //
    //  STEP 3 – Initialise the AppsFlyer SDK
    // ------------------------------------------------------------------ //

    /**
     * Initialise the AppsFlyer SDK using dev_key from backend config.
     * Only runs when enabled=true AND SDK is not yet initialised.
     *
     * @param activity the Activity needed for AppsFlyerLib.start()
     * @param config   the config fetched from backend
     */
    public void initSdk(@NonNull Activity activity, @NonNull AppsFlyerConfig config) {
        // Checks run in order: a disabled config returns first, then an already-started SDK, then
        // a missing key.
        if (!config.isEnabled()) {
            Log.d(TAG, "AppsFlyer is disabled on server – skipping SDK init");
            return;
        }
        if (sdkInitialized) {
            Log.d(TAG, "SDK already initialized – skipping");
            return;
        }
        String devKey = config.getDevKey();
        // Returning without setting sdkInitialized means a later call with a valid key can still
        // start the SDK.
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "Cannot init SDK: dev_key is empty");
            return;
        }

        // Debug logging as configured by the server
        AppsFlyerLib.getInstance().setDebugLog(config.isDebug());

        // Register install conversion listener
        AppsFlyerLib.getInstance().init(devKey, createConversionListener(), appContext);
        // init with the dev key and conversion listener must come before start; start needs an
        // Activity and begins attribution reporting.
        AppsFlyerLib.getInstance().start(activity);

        // Set only after start, so each guard in this class treats the SDK as live from here on.
        sdkInitialized = true;
        saveInitializedState(true);

        // Only the first four characters of the dev key are logged.
        Log.d(TAG, "AppsFlyer SDK initialized ✓ (devKey=" + devKey.substring(0, 4) + "...)");
    }

    // ------------------------------------------------------------------ //
    //  Conversion Listener – Collect & cache attribution data
    // ------------------------------------------------------------------ //

    @NonNull
    private AppsFlyerConversionListener createConversionListener() {
        // Only onConversionDataSuccess produces cached data; the other three callbacks just log.
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                Log.d(TAG, "onConversionDataSuccess");
                // With null data nothing is cached, so a later login finds nothing to send.
                if (data == null) return;

                // Determine organic or non_organic
                String attributionType =
                        "Organic".equalsIgnoreCase(getStringValue(data, "af_status"))
                                ? "organic"
                                : "non_organic";

                // Build the attribution request
                String appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(appContext);
                // attributionType comes from af_status: "Organic" in any case gives "organic",
                // while "Non-organic" or a missing value gives "non_organic". A null UID becomes
                // "". Keys missing from the map pass null to their builder methods.
                AppsFlyerAttributionRequest.Builder builder =
                        new AppsFlyerAttributionRequest.Builder(
                                appsFlyerUid != null ? appsFlyerUid : "",
                                attributionType)
                            .mediaSource(getStringValue(data, "media_source"))
                            .campaign(getStringValue(data, "campaign"))
                            .campaignId(getStringValue(data, "campaign_id"))
                            .adset(getStringValue(data, "adset"))
                            .adsetId(getStringValue(data, "adset_id"))
                            .ad(getStringValue(data, "ad"))
                            .adId(getStringValue(data, "ad_id"))
                            .clickTime(getStringValue(data, "click_time"))
                            .installTime(getStringValue(data, "install_time"))
                            .platform("android");

                // Include the full raw conversion data
                builder.rawData(new HashMap<>(data));

                // Advertising ID, when present in the conversion data
                String advId = getStringValue(data, "advertising_id");
                // Set only when the map has the key; otherwise the builder keeps whatever default
                // it has.
                if (advId != null) builder.advertisingId(advId);

                // The built request is cached at once. It replaces any earlier cache and resets
                // the sent flag, so a new conversion callback triggers one more upload at the next
                // login.
                AppsFlyerAttributionRequest request = builder.build();

                // Cache so we can send later when user is authenticated
                cacheAttribution(request);

                Log.d(TAG, "Attribution cached: type=" + attributionType
                        + ", source=" + request.getMediaSource());
            }

            @Override
            public void onConversionDataFail(String error) {
                // Nothing is cached on failure, so sendCachedAttribution later finds no data.
                Log.e(TAG, "onConversionDataFail: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                // Deep-link open attribution is only logged, not cached or sent.
                Log.d(TAG, "onAppOpenAttribution: " + data);
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.e(TAG, "onAttributionFailure: " + error);
            }
        };
    }

    // ------------------------------------------------------------------ //
    //  STEP 4 – Called after user login (set customer user id + delayed send)
    // ------------------------------------------------------------------ //

    /**
     * Set customer user ID on SDK and attempt delayed attribution upload.
     *
     * @param userId the logged-in user's ID
     */
    public void onUserLoggedIn(@NonNull String userId) {
        // The customer ID is set only when the SDK started in this process. The attribution upload
        // below runs either way, since it needs only preferences and the API.
        if (sdkInitialized) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
            Log.d(TAG, "Customer user ID set: " + userId);
        }

        // Send cached attribution to the backend (only once)
        sendCachedAttribution();
    }

    /**
     * One-shot upload of the cached attribution. It checks the sent flag before reading the cache,
     * and the flag changes only in the success callback.
     */
    private void sendCachedAttribution() {
        // The flag persists across launches, so after one successful upload each later login
        // returns here until new conversion data resets it.
        if (isAttributionSent()) {
            Log.d(TAG, "Attribution already sent – skipping");
            return;
        }

        AppsFlyerAttributionRequest request = getCachedAttribution();
        // Covers no conversion callback yet, a failed conversion, or a cleared cache.
        if (request == null) {
            Log.d(TAG, "No cached attribution data to send");
            return;
        }

        ApiClient.getApiService().storeAppsFlyerAttribution(request)
                .enqueue(new Callback<ApiResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Object>> call,
                                           Response<ApiResponse<Object>> response) {
                        // Only a successful body marks the attribution sent. Any other reply
                        // leaves the flag false, so the next onUserLoggedIn retries with the same
                        // cached request.
                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().isSuccess()) {
                            markAttributionSent();
                            Log.d(TAG, "Attribution sent to server ✓");
                        } else {
                            Log.w(TAG, "Attribution send failed: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                        // A network failure also leaves the flag false, so the upload is retried
                        // at the next login.
                        Log.e(TAG, "Attribution send error: " + t.getMessage());
                    }
                });
    }

    // ------------------------------------------------------------------ //
    //  STEP 5 – trackEvent() – main public API
    // ------------------------------------------------------------------ //

    /**
     * Track a custom event via AppsFlyer SDK.
     * Also sends the event to the backend.
     *
     * Example:
     *   Map<String, Object> values = new HashMap<>();
     *   values.put("level", 5);
     *   AppsFlyerManager.getInstance().trackEvent("af_level_achieved", values);
     *
     * @param eventName  event name
     * @param eventValues optional map of key-value pairs
     */
    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> eventValues) {
        // SDK logging is skipped until initSdk succeeds. The backend mirror below runs regardless,
        // so events before SDK start still reach the server.
        if (sdkInitialized) {
            AppsFlyerLib.getInstance().logEvent(appContext, eventName, eventValues);
            Log.d(TAG, "Event sent to AF SDK: " + eventName);
        }

        // Also mirror the event to the backend
        sendEventToServer(eventName, eventValues);
    }

    /**
     * Convenience method – track login event.
     */
    public void trackLogin() {
        // Sends no parameter map; a null eventValues is passed through to the SDK and the server
        // request.
        trackEvent("af_login", null);
    }

    /**
     * Convenience method – track registration event.
     */
    public void trackRegistration() {
        // The registration method is fixed to "email" for every call.
        Map<String, Object> values = new HashMap<>();
        values.put("af_registration_method", "email");
        trackEvent("af_complete_registration", values);
    }

    /**
     * Track any custom event with a single key-value param.
     */
    public void trackCustomEvent(@NonNull String eventName,
                                 @Nullable String key,
                                 @Nullable Object value) {
        // A map is built only when both key and value are non-null. For example, key "level" with
        // value null sends the event with a null map.
        Map<String, Object> values = null;
        if (key != null && value != null) {
            values = new HashMap<>();
            values.put(key, value);
        }
        trackEvent(eventName, values);
    }

    // ------------------------------------------------------------------ //
    //  Server-side Events
    // ------------------------------------------------------------------ //

    /**
     * POST the event to the backend so it can store it independently.
     */
    private void sendEventToServer(@NonNull String eventName,
                                   @Nullable Map<String, Object> eventValues) {
        // The UID is null when the SDK has not started or init was never called; the event is
        // still sent.
        String appsFlyerUid = sdkInitialized && appContext != null
                ? AppsFlyerLib.getInstance().getAppsFlyerUID(appContext) : null;

        // Both versions fall back to null on lookup failure, so a request is always built.
        String appVersion = getAppVersion();
        String sdkVersion  = getSdkVersion();

        AppsFlyerEventRequest request = new AppsFlyerEventRequest(
                eventName,
                eventValues,
                appsFlyerUid,
                null,
                "android",
                appVersion,
                sdkVersion
        );

        // The outcome is only logged. A failed mirror is neither retried nor cached, so that event
        // reaches only the SDK.
        ApiClient.getApiService().trackAppsFlyerEvent(request)
                .enqueue(new Callback<ApiResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Object>> call,
                                           Response<ApiResponse<Object>> response) {
                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().isSuccess()) {
                            Log.d(TAG, "Event mirrored to server ✓  " + eventName);
                        } else {
                            Log.w(TAG, "Event mirror failed: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                        Log.w(TAG, "Event mirror error: " + t.getMessage());
                    }
                });
    }

    // ------------------------------------------------------------------ //
    //  SharedPreferences Caching Helpers
    // ------------------------------------------------------------------ //

    private SharedPreferences getPrefs() {
        // Private mode keeps the cached config and attribution readable only by this app.
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes asynchronously with apply; isEnabled is stored as a boolean, dev key and app ID as
     * strings that may be null.
     */
    private void saveConfigToPrefs(AppsFlyerConfig cfg) {
        getPrefs().edit()
                .putBoolean(KEY_AF_ENABLED, cfg.isEnabled())
                .putString(KEY_AF_DEV_KEY,  cfg.getDevKey())
                .putString(KEY_AF_APP_ID,   cfg.getAppId())
                .apply();
    }

    private void saveInitializedState(boolean initialized) {
        getPrefs().edit().putBoolean(KEY_AF_INITIALIZED, initialized).apply();
    }

    /**
     * Gson serializes the whole request, raw conversion map included, into one string. The same
     * edit resets the sent flag to false, so the new data gets uploaded.
     */
    private void cacheAttribution(AppsFlyerAttributionRequest request) {
        String json = new Gson().toJson(request);
        getPrefs().edit()
                .putString(KEY_ATTRIBUTION_DATA, json)
                .putBoolean(KEY_ATTRIBUTION_SENT, false)
                .apply();
    }

    @Nullable
    private AppsFlyerAttributionRequest getCachedAttribution() {
        // Returns null when nothing has been cached or the cache was cleared.
        String json = getPrefs().getString(KEY_ATTRIBUTION_DATA, null);
        if (json == null) return null;
        return new Gson().fromJson(json, AppsFlyerAttributionRequest.class);
    }

    private boolean isAttributionSent() {
        // Defaults to false when the key was never written or was removed.
        return getPrefs().getBoolean(KEY_ATTRIBUTION_SENT, false);
    }

    private void markAttributionSent() {
        getPrefs().edit().putBoolean(KEY_ATTRIBUTION_SENT, true).apply();
    }

    /** Clears the cached attribution data and its sent flag. */
    public void clearAttributionCache() {
        // After this, isAttributionSent is false and getCachedAttribution is null until the next
        // conversion callback caches data again.
        getPrefs().edit()
                .remove(KEY_ATTRIBUTION_DATA)
                .remove(KEY_ATTRIBUTION_SENT)
                .apply();
    }

    // ------------------------------------------------------------------ //
    //  Helpers
    // ------------------------------------------------------------------ //

    @Nullable
    private String getStringValue(@NonNull Map<String, Object> data, @NonNull String key) {
        // Non-string values are converted with String.valueOf; for example, Boolean true becomes
        // "true". Absent keys and null values both give null.
        Object val = data.get(key);
        return val != null ? String.valueOf(val) : null;
    }

    @Nullable
    private String getAppVersion() {
        try {
            // Without init there is no package manager to ask, so the version is null.
            if (appContext == null) return null;
            PackageInfo pInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            // versionName itself may be null if the app does not declare one.
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Nullable
    private String getSdkVersion() {
        try {
            // Any exception from the SDK call is swallowed and reported as a null version.
            return AppsFlyerLib.getInstance().getSdkVersion();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Public Read-Only Accessors
    // ------------------------------------------------------------------ //

    /** @return true if the AppsFlyer SDK has been initialised */
    public boolean isSdkInitialized() { return sdkInitialized; }

    /** @return the AppsFlyer UID for this device, or null if SDK not ready */
    @Nullable
    public String getAppsFlyerUid() {
        // Same gate as sendEventToServer: the UID is read only once the SDK has started and a
        // context is stored.
        if (sdkInitialized && appContext != null) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(appContext);
        }
        return null;
    }
}
