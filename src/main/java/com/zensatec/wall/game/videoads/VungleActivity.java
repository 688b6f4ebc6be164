/*
 * Shows one Vungle rewarded ad for the user in the launching intent and reports the outcome
 * through the activity result. onCreate validates the extras and shows a loading dialog. If the
 * SDK is already initialised it loads straight away; otherwise it calls initializeVungle, which
 * loads two seconds after a successful init. loadAd builds the RewardedAd with the listener from
 * createAdListener. That listener plays the ad as soon as it loads, sets RESULT_AD_REWARDED on
 * reward and finishes when the ad ends. Init, load and play failures set RESULT_AD_FAILED and
 * finish. The isLive flag, cleared in onStop while finishing and in onDestroy, makes the listeners
 * ignore any later events.
 */
package com.zensatec.wall.game.videoads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.zensatec.wall.game.utils.LoadingDialog;

public class VungleActivity extends AppCompatActivity {

    private static final String TAG = "VungleActivity";
    /**
     * This is the wait between a fresh SDK init and the first load; an SDK that was already
     * initialised loads with no wait.
     */
    private static final long AD_LOAD_DELAY_MS = 2000;
    
    /**
     * These are the same result values as the other ad activities in this package.
     */
    public static final int RESULT_AD_REWARDED = 100;
    public static final int RESULT_AD_FAILED = 101;
    
    public static final String EXTRA_USER_ID = "user";
    public static final String EXTRA_APP_ID = "vungle_app_id";
    public static final String EXTRA_PLACEMENT_ID = "vungle_placement_id";
    public static final String EXTRA_VIDEO_COINS = "video_coins";

    private LoadingDialog loadingDialog;
    private RewardedAd rewardedAd;
    private String userId;
    private String appId;
    private String placementId;
    private String videoCoins;
    private boolean isLive;
    private boolean isSdkInitialized = false;
    /**
     * Bound explicitly to the main looper, so the delayed load runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isLive = true;
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        // A null intent fails the activity before any extra is read.
        if (intent == null) {
            Log.e(TAG, "Intent is null");
            setResult(RESULT_AD_FAILED);
            finish();
            return;
        }

        userId = intent.getStringExtra(EXTRA_USER_ID);
        appId = intent.getStringExtra(EXTRA_APP_ID);
        placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID);
        videoCoins = intent.getStringExtra(EXTRA_VIDEO_COINS);

        Log.d(TAG, "Starting with - App ID: " + appId + ", Placement ID: " + placementId + ", User ID: " + userId);

        // Empty strings count as missing here, so an app id of "" fails just like a null one;
        // videoCoins is not checked.
        if (!isValuesValid(appId, placementId, userId)) {
            Log.e(TAG, "Missing required parameters");
            setResult(RESULT_AD_FAILED);
            finish();
            return;
        }

        loadingDialog.show();
        
        // Check if SDK is already initialized
        if (VungleAds.isInitialized()) {
            isSdkInitialized = true;
            Log.d(TAG, "SDK already initialized, loading ad directly");
            // When the SDK is already initialised the ad loads at once, skipping the init step and
            // its delay.
            loadAd();
        } else {
            initializeVungle();
        }
    }

    private boolean isValuesValid(String appId, String placementId, String userId) {
        // Returns true only when all three values are non-null and non-empty.
        return appId != null && !appId.isEmpty() && 
               placementId != null && !placementId.isEmpty() && 
               userId != null && !userId.isEmpty();
    }

    private void initializeVungle() {
        Log.d(TAG, "Initializing Vungle SDK with app ID: " + appId);
        VungleAds.init(getApplicationContext(), appId, new InitializationListener() {
            @Override
            public void onSuccess() {
                if (!isLive) return;
                
                isSdkInitialized = true;
                Log.d(TAG, "SDK initialized successfully");
                // The delayed load checks isLive again because the activity can finish or be
                // destroyed during the two-second wait.
                mainHandler.postDelayed(() -> {
                    if (isLive) {
                        loadAd();
                    }
                }, AD_LOAD_DELAY_MS);
            }

            @Override
            public void onError(VungleError vungleError) {
                if (!isLive) return;
                
                Log.e(TAG, "SDK initialization failed: " + vungleError.getErrorMessage());
                // An init failure hides the dialog, shows the SDK message and fails the activity.
                loadingDialog.hide();
                showToast("Failed to initialize Vungle: " + vungleError.getErrorMessage());
                setResult(RESULT_AD_FAILED);
                finish();
            }
        });
    }

    private void loadAd() {
        if (!isLive) return;
        
        Log.d(TAG, "Loading ad for placement: " + placementId);
        AdConfig adConfig = new AdConfig();
        adConfig.setAdOrientation(0);
        
        try {
            rewardedAd = new RewardedAd(this, placementId, adConfig);
            // The listener is attached before load so the loaded or failed callback reaches it.
            rewardedAd.setAdListener(createAdListener());
            rewardedAd.load(null);
            Log.d(TAG, "Ad load request initiated for placement: " + placementId);
        } catch (Exception e) {
            // An exception from the constructor or from load fails the activity the same way as a
            // load error reported by the SDK.
            Log.e(TAG, "Error creating or loading ad: " + e.getMessage(), e);
            loadingDialog.hide();
            showToast("Error setting up ad: " + e.getMessage());
            setResult(RESULT_AD_FAILED);
            finish();
        }
    }

    private RewardedAdListener createAdListener() {
        return new RewardedAdListener() {
            @Override
            public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                if (!isLive) return;
                
                Log.e(TAG, "Ad failed to play: " + vungleError.getErrorMessage());
                showToast("Ad failed to run: " + vungleError.getErrorMessage());
                setResult(RESULT_AD_FAILED);
                finish();
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                if (!isLive) return;
                
                Log.e(TAG, "Ad failed to load: " + vungleError.getErrorMessage() + 
                      " [Error code: " + vungleError.getCode() + "]");
                loadingDialog.hide();
                
                // Handle specific error cases
                if (vungleError.getErrorMessage() != null && 
                    vungleError.getErrorMessage().contains("impression auctioned but unsold")) {
                    // An error message containing "impression auctioned but unsold" gets a generic
                    // no-ads text. The null check keeps contains from running on a missing
                    // message, which then falls to the else branch.
                    showToast("No ads available at the moment. Please try again later.");
                } else {
                    showToast("Ad loading failed: " + vungleError.getErrorMessage());
                }
                
                setResult(RESULT_AD_FAILED);
                finish();
            }

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {
                Log.d(TAG, "Ad left application");
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
                Log.d(TAG, "Ad clicked");
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {
                Log.d(TAG, "Ad ended");
                // The end is logged even after the activity stops listening; only the finish is
                // gated.
                if (!isLive) return;
                
                // The activity finishes without setting a result here. The result is
                // RESULT_AD_REWARDED if onAdRewarded ran first, otherwise the Activity default,
                // RESULT_CANCELED.
                finish();
            }

            @Override
            public void onAdImpression(BaseAd baseAd) {
                Log.d(TAG, "Ad impression registered");
            }

            @Override
            public void onAdStart(BaseAd baseAd) {
                Log.d(TAG, "Ad started playing");
            }

            @Override
            public void onAdLoaded(BaseAd baseAd) {
                if (!isLive) return;
                
                Log.d(TAG, "Ad loaded successfully");
                // The dialog is hidden before the play attempt, so it is down on both the play
                // path and the failure path.
                loadingDialog.hide();
                
                try {
                    // A loaded ad is played only if canPlayAd agrees; otherwise, or if play
                    // throws, the activity fails.
                    if (rewardedAd != null && rewardedAd.canPlayAd()) {
                        Log.d(TAG, "Playing ad");
                        rewardedAd.play(VungleActivity.this);
                    } else {
                        Log.e(TAG, "Ad cannot be played after loading");
                        showToast("Ad cannot be played");
                        setResult(RESULT_AD_FAILED);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error playing ad: " + e.getMessage(), e);
                    showToast("Error playing ad: " + e.getMessage());
                    setResult(RESULT_AD_FAILED);
                    finish();
                }
            }

            @Override
            public void onAdRewarded(BaseAd baseAd) {
                if (!isLive) return;
                
                Log.d(TAG, "Ad rewarded: " + videoCoins);
                // The reward is recorded without finishing; the activity stays open until onAdEnd.
                setResult(RESULT_AD_REWARDED);
                showToast("Congratulations, you won " + videoCoins + " coins!");
            }
        };
    }

    private void showToast(String message) {
        // Toasts requested after finishing or destroy are dropped.
        if (isLive) {
            runOnUiThread(() -> 
                Toast.makeText(VungleActivity.this, message, Toast.LENGTH_LONG).show()
            );
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "Activity stopped");
        // A stop while finishing makes every listener above ignore later events. The ad's own
        // full-screen activity also stops this one, and its reward and end must still arrive.
        if (isFinishing()) isLive = false;
        if (loadingDialog != null) {
            // The dialog is hidden on every stop, including the stop caused by the ad's own
            // screen.
            loadingDialog.hide();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Activity destroyed");
        isLive = false;
        // Drops the reference to the ad so the destroyed activity no longer holds it.
        rewardedAd = null;
        if (loadingDialog != null) {
            loadingDialog.destroy();
        }
        super.onDestroy();
    }
}
