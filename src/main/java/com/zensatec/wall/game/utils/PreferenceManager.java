package com.zensatec.wall.game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zensatec.wall.game.api.models.Settings;
import com.zensatec.wall.game.api.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static access to the app's stored state: settings, auth token, user, the phone-verified flag,
 * daily game attempts and the device id. Objects are kept as Gson JSON strings, so getSettings and
 * getUser return a fresh copy on every call, and a change reaches the store only through a save.
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_PHONE_VERIFIED = "phone_verified";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Followed by the game id and today's date, so each game's count starts again every day.
     */
    private static final String KEY_GAME_ATTEMPTS = "game_attempts_";

    private static final Gson gson = new Gson();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ==================== SETTINGS ====================

    public static void saveSettings(Context context, Settings settings) {
        getPrefs(context).edit().putString(KEY_SETTINGS, gson.toJson(settings)).apply();
    }

    /**
     * Null until settings have been saved.
     */
    public static Settings getSettings(Context context) {
        String json = getPrefs(context).getString(KEY_SETTINGS, null);
        return json == null ? null : gson.fromJson(json, Settings.class);
    }

    // ==================== TOKEN ====================

    public static void saveToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * An empty token counts as none.
     */
    public static boolean hasToken(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    // ==================== USER ====================

    public static void saveUser(Context context, User user) {
        getPrefs(context).edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /**
     * Null until a user has been saved.
     */
    public static User getUser(Context context) {
        String json = getPrefs(context).getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    /**
     * Removes the signed-in user's data: token, user and the phone-verified flag. The settings stay.
     */
    public static void clear(Context context) {
        getPrefs(context).edit().remove(KEY_TOKEN).remove(KEY_USER).remove(KEY_PHONE_VERIFIED).apply();
    }

    // ==================== PHONE VERIFICATION ====================

    public static void setPhoneVerified(Context context, boolean verified) {
        getPrefs(context).edit().putBoolean(KEY_PHONE_VERIFIED, verified).apply();
    }

    public static boolean isPhoneVerified(Context context) {
        return getPrefs(context).getBoolean(KEY_PHONE_VERIFIED, false);
    }

    // ==================== GAME ATTEMPTS ====================

    private static String gameAttemptsKey(int gameId) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return KEY_GAME_ATTEMPTS + gameId + "_" + today;
    }

    private static int getTodayAttempts(Context context, int gameId) {
        return getPrefs(context).getInt(gameAttemptsKey(gameId), 0);
    }

    /**
     * Returns -1 when maxAttempts is 0 or less, meaning no limit. Otherwise the attempts left
     * today, never below 0.
     */
    public static int getRemainingAttempts(Context context, int gameId, int maxAttempts) {
        if (maxAttempts <= 0) return -1;
        return Math.max(0, maxAttempts - getTodayAttempts(context, gameId));
    }

    public static boolean canPlayGame(Context context, int gameId, int maxAttempts) {
        return maxAttempts <= 0 || getTodayAttempts(context, gameId) < maxAttempts;
    }

    public static void incrementGameAttempt(Context context, int gameId) {
        String key = gameAttemptsKey(gameId);
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    // ==================== DEVICE ID ====================

    /**
     * The system's ANDROID_ID, or, when the system gives none, a random id made once and stored.
     */
    public static String getDeviceId(Context context) {
        String androidId = android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) return androidId;

        SharedPreferences prefs = getPrefs(context);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
