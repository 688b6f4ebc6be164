/*
 * Shows one AdMob rewarded video for the user named in the launching intent and reports the
 * outcome to the caller through the activity result. onCreate checks the extras and shows a
 * loading dialog. initializeAd then starts the SDK and waits three seconds, and loadRewardedAd
 * loads the ad and shows it as soon as it arrives. The isLive flag, cleared in onDestroy, is read
 * by every SDK callback and by showToast, so events that land after destruction do nothing. A
 * reward sets RESULT_AD_REWARDED, and each failure seen while live sets RESULT_AD_FAILED and
 * finishes.
 */
package com.zensatec.wall.game.videoads;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.zensatec.wall.game.utils.LoadingDialog;

import java.util.Objects;

public class AdmobActivity extends AppCompatActivity {

    public static final String EXTRA_USER_ID = "user";
    public static final String EXTRA_APP_ID = "admob_app_id";
    public static final String EXTRA_REWARD_ID = "video_reward_id";
    public static final String EXTRA_VIDEO_COINS = "video_coins";

    /**
     * These are the result codes returned to the caller; the same pair of values, 100 and 101, is
     * declared by the other ad activities in this package.
     */
    public static final int RESULT_AD_REWARDED = 100;
    public static final int RESULT_AD_FAILED = 101;

    private LoadingDialog loadingDialog;
    /**
     * videoCoins is only used in the reward toast and is never checked; the other three are
     * required.
     */
    private String userId, appId, rewardId, videoCoins;
    /**
     * True from onCreate until onDestroy; SDK callbacks and toasts test it so they do nothing once
     * the activity is gone.
     */
    private boolean isLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLive = true;
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        appId = intent.getStringExtra(EXTRA_APP_ID);
        rewardId = intent.getStringExtra(EXTRA_REWARD_ID);
        videoCoins = intent.getStringExtra(EXTRA_VIDEO_COINS);

        // Any missing required extra ends the activity at once with RESULT_AD_FAILED, before the
        // dialog or the SDK are touched.
        if (appId == null || rewardId == null || userId == null) {
            setResult(RESULT_AD_FAILED);
            finish();
            return;
        }

        loadingDialog.show();
        // onCreate runs on the main thread, so runOnUiThread runs initializeAd immediately rather
        // than queueing it.
        runOnUiThread(this::initializeAd);
    }

    @Override
    protected void onDestroy() {
        isLive = false;
        if (loadingDialog != null) {
            loadingDialog.destroy();
        }
        super.onDestroy();
    }

    private void initializeAd() {
        try {
            if (appId != null) {
                // Writes the intent's app id into this application's meta-data bundle under the
                // AdMob application id key before MobileAds.initialize runs. If the manifest has
                // no meta-data, the bundle is null and the resulting exception goes to the catch
                // below.
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                bundle.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            }
            MobileAds.initialize(this);

            // The no-argument Handler is bound to the calling main thread. The load starts a fixed
            // three seconds after initialize is called, not from an initialization-complete
            // callback.
            new Handler().postDelayed(() ->
                    runOnUiThread(this::loadRewardedAd), 3000);

        } catch (Exception e) {
            // Any exception from the meta-data step or from initialize shows its message and fails
            // the activity.
            showToast(e.getMessage());
            setResult(RESULT_AD_FAILED);
            finish();
        }
    }

    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // requireNonNull cannot throw here because onCreate returns early for a null rewardId.
        RewardedAd.load(this,
                Objects.requireNonNull(rewardId), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Callbacks arriving after onDestroy are ignored, so the destroyed
                        // activity's dialog and result are left alone.
                        if (!isLive)
                            return;

                        loadingDialog.hide();
                        // Error code 3 gets a fixed message; any other code is shown as its number
                        // followed by the SDK message.
                        if (loadAdError.getCode() == 3) {
                            showToast("Ads not available");

                        } else {
                            showToast("Error " + loadAdError.getCode() + ": " + loadAdError.getMessage());
                        }

                        setResult(RESULT_AD_FAILED);
                        finish();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        if (!isLive)
                            return;
                        loadingDialog.hide();

                        // The user id goes with the ad as server-side verification data.
                        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                                .setUserId(userId).build();
                        ad.setServerSideVerificationOptions(options);

                        // The callback is set before show, so show failures and dismissal are
                        // delivered to it.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // The loading dialog is already hidden.
                                showToast(adError.getMessage());
                                setResult(RESULT_AD_FAILED);
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dismissal finishes without setting a result itself. The result
                                // is RESULT_AD_REWARDED if the reward listener ran first,
                                // otherwise the Activity default, RESULT_CANCELED.
                                finish();
                            }
                        });

                        ad.show(AdmobActivity.this, rewardItem -> {
                            if (!isLive)
                                return;
                            // Setting the result here does not finish the activity; it stays open
                            // until the ad is dismissed.
                            setResult(RESULT_AD_REWARDED);
                            showToast("Congratulations, you won " + videoCoins + " coins!");
                        });
                    }
                });
    }

    private void showToast(String message) {
        if (!isLive)
            return;
        // Posts through runOnUiThread so callers that are not on the main thread can use it.
        runOnUiThread(() -> Toast.makeText(AdmobActivity.this, message, Toast.LENGTH_LONG).show());
    }

}
