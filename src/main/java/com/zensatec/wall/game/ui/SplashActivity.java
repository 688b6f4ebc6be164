/*
 * Holds a launch screen for at least one second while a startup chain runs, then opens the next
 * screen. The chain checks the network, starts an AppsFlyer config fetch that runs on its own,
 * then goes from the update check to settings, to the stored token, to the current user. Both the
 * timer and the chain call tryNavigate, which acts only once isDataReady, isMinTimeElapsed and
 * pendingIntent are all set, so whichever finishes last triggers the move. A missing network or a
 * failed settings or user fetch goes to DialogError through handleError, while a failed update
 * check only falls through to settings.
 */
package com.zensatec.wall.game.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.account.AuthActivity;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.AppUpdateData;
import com.zensatec.wall.game.api.models.AppsFlyerConfig;
import com.zensatec.wall.game.api.models.Settings;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.appsflyer.AppsFlyerManager;
import com.zensatec.wall.game.firebase.FirebaseTokenManager;
import com.zensatec.wall.game.utils.NetworkUtils;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * برنامج بداية التطبيق.
 * يقوم بإظهار الشعار الأساسي وجلب الإعدادات الأولية والتحقق من حالة تسجيل دخول المستخدم قبل توجيهه.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Minimum time on screen, in milliseconds, used by the delayed callback in onCreate.
     */
    private static final long MIN_SPLASH_DURATION = 1000;
    /**
     * Bound to the main looper so the timer runs on the UI thread, and the same handler lets
     * handleError and onDestroy drop it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isDataReady = false;
    private boolean isMinTimeElapsed = false;
    /**
     * Set by whichever stage decides the destination; tryNavigate starts it once the timer has
     * also elapsed.
     */
    private Intent pendingIntent = null;
    private LottieAnimationView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setupFullScreen();
        setContentView(R.layout.activity_splash);
        // Must run before startProcess, whose requests all go through ApiClient.getApiService.
        ApiClient.initialize(this);
        AppsFlyerManager.getInstance().init(this);
        setupLottieAnimation();
        startProcess();
        // If the data arrived first, this call is what navigates; otherwise it only records the
        // elapsed time.
        mainHandler.postDelayed(() -> {
            isMinTimeElapsed = true;
            tryNavigate();
        }, MIN_SPLASH_DURATION);
    }

    private void setupFullScreen(){
        // Devices on API 30 and up hide the status bar through the insets controller; older ones
        // use the fullscreen window flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Objects.requireNonNull(getWindow().getInsetsController()).hide(WindowInsets.Type.statusBars());
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    private void setupLottieAnimation(){
        loading = findViewById(R.id.img_logo_dialog);
        loading.setVisibility(View.VISIBLE);
        loading.setRenderMode(RenderMode.HARDWARE);
        loading.enableMergePathsForKitKatAndAbove(true);
    }

    private void startProcess(){
        // Without a network no request is started; handleError also drops the pending timer.
        if(!NetworkUtils.isNetworkAvailable(this)){
            handleError();
            return;
        }
        // The AppsFlyer fetch runs alongside the update check and never holds up navigation.
        fetchAppsFlyerConfig();
        checkAppUpdate();
    }

    private void checkAppUpdate(){
        ApiClient.getApiService().checkAppUpdate().enqueue(new Callback<ApiResponse<AppUpdateData>>() {
            @Override
            public void onResponse(Call<ApiResponse<AppUpdateData>> call, Response<ApiResponse<AppUpdateData>> response) {

                if(response.isSuccessful() && response.body() != null && response.body().getData() != null){

                    AppUpdateData updateData = response.body().getData();
                    int currentVersionCode = getAppVersionCode();

                    // Both the force flag and a lower local version code are needed; an optional
                    // update proceeds normally.
                    if(updateData.isForceAppUpdate() && currentVersionCode < updateData.getAppVersionCode()){

                        Intent intent = new Intent(SplashActivity.this, AppUpdateActivity.class);
                        intent.putExtra("update_url", updateData.getAppUpdateUrl());
                        intent.putExtra("update_message", updateData.getAppUpdateMessage());
                        // Skips the settings and user fetches; the update screen becomes the
                        // destination once the timer has also elapsed.
                        isDataReady = true;
                        pendingIntent = intent;
                        tryNavigate();
                        return;
                    }
                    fetchSettings();
                }else{
                    Log.e(TAG, "checkAppUpdate: " + response.message());
                    // A failed or empty update response does not block startup.
                    fetchSettings();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AppUpdateData>> call, Throwable throwable) {
                Log.e(TAG, "checkAppUpdate failed: " + throwable.getMessage());
                fetchSettings();
            }
        });
    }

    private int getAppVersionCode(){
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            // A lookup failure returns 0, which is below any positive server version, so a forced
            // update would then apply.
            return 0;
        }
    }

    /**
     * جلب إعداد AppsFlyer من السيرفر وتهيئة SDK إذا كان مفعلاً.
     */
    private void fetchAppsFlyerConfig() {
        AppsFlyerManager.getInstance().fetchConfig(new AppsFlyerManager.OnConfigFetchedListener() {
            @Override
            public void onConfigFetched(AppsFlyerConfig config) {
                if (config.isEnabled()) {
                    AppsFlyerManager.getInstance().initSdk(SplashActivity.this, config);
                    Log.d(TAG, "AppsFlyer SDK initialized from SplashActivity");
                } else {
                    Log.d(TAG, "AppsFlyer is disabled on server");
                }
            }

            @Override
            public void onConfigFetchFailed(String reason) {
                Log.w(TAG, "AppsFlyer config fetch failed: " + reason);
            }
        });
    }

    private void fetchSettings(){
        ApiClient.getApiService().getSettings().enqueue(new Callback<ApiResponse<Settings>>() {
            @Override
            public void onResponse(Call<ApiResponse<Settings>> call, Response<ApiResponse<Settings>> response) {
                if(response.isSuccessful() && response.body() != null && response.body().getData() != null){
                    // Settings are stored before the auth check so later screens can read them
                    // from PreferenceManager.
                    PreferenceManager.saveSettings(SplashActivity.this, response.body().getData());
                    checkAuthAndProceed();
                }else{
                    Log.e(TAG, "onResponseSettings: " + response.message());
                    handleError();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Settings>> call, Throwable throwable) {
                Log.e(TAG, "onFailureSettings: " + throwable.getMessage());
                handleError();
            }
        });
    }

    private void checkAuthAndProceed(){
        // With no stored token the login screen is chosen without any user request.
        if(!PreferenceManager.hasToken(this)){
            setDataReadyAndNavigate(new Intent(this, AuthActivity.class));
        }else{
            fetchUser();
        }
    }

    private void fetchUser(){
        ApiClient.getApiService().getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                if(response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null){
                    User user = response.body().getData();
                    PreferenceManager.saveUser(SplashActivity.this, user);
                    // AppsFlyer: log login with internal user ID
                    if (user.getUserid() != null) {
                        AppsFlyerManager.getInstance().onUserLoggedIn(user.getUserid());
                    }
                    FirebaseTokenManager.sendTokenToServer(SplashActivity.this);
                    setDataReadyAndNavigate(new Intent(SplashActivity.this, Home.class));
                }else if(response.code() == 401 || response.code() == 403){
                    Log.w(TAG, "Auth failed (HTTP " + response.code() + ") — redirecting to login");
                    PreferenceManager.clear(SplashActivity.this);
                    setDataReadyAndNavigate(new Intent(SplashActivity.this, AuthActivity.class));
                }else{
                    Log.e(TAG, "fetchUser failed: HTTP " + response.code() + " - " + response.message());
                    handleError();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable throwable) {
                Log.e(TAG, "onFailureUser: " + throwable.getMessage());
                handleError();
            }
        });
    }

    private void setDataReadyAndNavigate(Intent intent){
        pendingIntent = intent;
        isDataReady = true;
        tryNavigate();
    }

    private void tryNavigate(){
        // The isFinishing check keeps a late timer or callback from starting a second screen after
        // navigation or handleError.
        if(isDataReady && isMinTimeElapsed && pendingIntent != null && !isFinishing()){
            startActivity(pendingIntent);
            finish();
            // Called after finish so the fade replaces the default transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void handleError(){
       // A user who has left the splash is not sent to the error screen.
       if(isFinishing()) return;
       // Drops the pending minimum-time callback before leaving.
       mainHandler.removeCallbacksAndMessages(null);
       startActivity(new Intent(this, DialogError.class));
       finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer from firing against a destroyed activity and halts the animation.
        mainHandler.removeCallbacksAndMessages(null);
        if(loading != null){
            loading.cancelAnimation();
        }
    }
}
