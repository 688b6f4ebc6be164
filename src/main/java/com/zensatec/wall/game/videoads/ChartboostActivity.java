/*
 * Shows one Chartboost rewarded ad and reports the outcome through the activity result. onCreate
 * validates the extras, shows a loading dialog and, after a delay, calls forward. forward starts
 * the SDK, then creates a Rewarded ad for a fixed location and caches it. From there the
 * RewardedCallback drives the flow: a successful cache shows the ad at once, a reward sets
 * RESULT_AD_REWARDED, and dismissal finishes. A start, load or show failure sets RESULT_AD_FAILED
 * and finishes. The loading dialog and the result are shared state touched from several of these
 * callbacks.
 */
package com.zensatec.wall.game.videoads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.zensatec.wall.game.utils.LoadingDialog;

public class ChartboostActivity extends AppCompatActivity {

    /**
     * These are the same result values as the other ad activities in this package.
     */
    public static final int RESULT_AD_REWARDED = 100;
    public static final int RESULT_AD_FAILED = 101;

    public static final String EXTRA_APP_ID = "chartboost_app_id";
    public static final String EXTRA_APP_SIGNATURE = "chartboost_app_signature";
    public static final String EXTRA_USER_ID = "user";
    public static final String EXTRA_VIDEO_COINS = "video_coins";

    private LoadingDialog loadingDialog;
    /**
     * videoCoins only appears in the reward toast; onCreate requires the other three.
     */
    private String userId, appId, appSignature, videoCoins;
    private boolean isLive;
    /**
     * Assigned inside the start callback and read later by onAdLoaded to show the cached ad.
     */
    private Rewarded rewardedAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLive = true;
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        appId = intent.getStringExtra(EXTRA_APP_ID);
        appSignature = intent.getStringExtra(EXTRA_APP_SIGNATURE);
        videoCoins = intent.getStringExtra(EXTRA_VIDEO_COINS);

        // A missing user, app id or signature ends the activity with RESULT_AD_FAILED before the
        // dialog appears.
        if (userId == null || appId == null || appSignature == null) {
            setResult(RESULT_AD_FAILED);
            finish();
            return;
        }

        loadingDialog.show();

        // Starts the SDK after a fixed one-second delay, with the loading dialog already visible,
        // unless the activity has been destroyed by then.
        new Handler().postDelayed(() -> runOnUiThread(() -> {
            if (isLive) forward();
        }), 1000);
    }

    private void forward() {

        Chartboost.startWithAppId(this, appId, appSignature,
                startFailure -> {
                    // A null startFailure means the SDK started; only then is the ad created and
                    // cached.
                    if (startFailure == null) {

                        String location = "fullscreen_ad_rewarded";
                        // rewardedAds is assigned before cache() is called, so onAdLoaded can rely
                        // on it when it calls show.
                        rewardedAds = new Rewarded(location, new RewardedCallback() {
                            @Override
                            public void onAdRequestedToShow(@NonNull ShowEvent event) {
                            }

                            @Override
                            public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
                                // The dialog is hidden whether or not showing succeeded. A show
                                // error fails the activity, while success leaves it open for the
                                // ad.
                                loadingDialog.hide();
                                if (error != null) {
                                    setResult(RESULT_AD_FAILED);
                                    finish();
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError error) {
                                // A cache error fails the activity. Otherwise the ad is shown
                                // immediately, so loading and showing happen back to back with no
                                // user step in between.
                                if (error != null) {
                                    loadingDialog.hide();
                                    uiToast("Ad loading failed");
                                    setResult(RESULT_AD_FAILED);
                                    finish();
                                    return;
                                }
                                rewardedAds.show();
                            }

                            @Override
                            public void onRewardEarned(@NonNull RewardEvent event) {
                                // The reward is recorded without finishing; the activity closes on
                                // dismissal and keeps RESULT_AD_REWARDED as its result.
                                loadingDialog.hide();
                                setResult(RESULT_AD_REWARDED);
                                uiToast("Congratulations, you won " + videoCoins + " coins!");
                            }

                            @Override
                            public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
                            }

                            @Override
                            public void onImpressionRecorded(@NonNull ImpressionEvent event) {
                            }

                            @Override
                            public void onAdExpired(@NonNull ExpirationEvent event) {
                                // Expiry only shows a toast; it neither sets a result nor
                                // finishes.
                                uiToast("Ad expired");
                            }

                            @Override
                            public void onAdDismiss(@NonNull DismissEvent event) {
                                // Dismissal never sets a result itself. The result is
                                // RESULT_AD_REWARDED after a reward, and the Activity default,
                                // RESULT_CANCELED, otherwise.
                                loadingDialog.hide();
                                finish();
                            }
                        }, null);

                        // Starts the load; the outcome arrives in onAdLoaded.
                        rewardedAds.cache();

                    } else {

                        // Concatenating with an empty string turns the exception into text, giving
                        // the word null when there is no exception.
                        uiToast("" + startFailure.getException());
                        loadingDialog.hide();
                        setResult(RESULT_AD_FAILED);
                        finish();
                    }
                });
    }

    private void uiToast(String text) {
        // Posts through runOnUiThread so callbacks can call it from any thread.
        runOnUiThread(() -> Toast.makeText(ChartboostActivity.this, text, Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onDestroy() {
        // Cleared here so the pending delayed start from onCreate does nothing if the activity is
        // gone.
        isLive = false;
        if (loadingDialog != null) {
            loadingDialog.destroy();
        }
        super.onDestroy();
    }
}
