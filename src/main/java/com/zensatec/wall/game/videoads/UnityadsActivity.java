/*
 * Shows one Unity Ads rewarded placement and reports the outcome through the activity result.
 * onCreate builds a full-screen layout holding a centred spinner, checks the extras and schedules
 * forward one second later. forward initialises the SDK if needed and hands off to showAds.
 * showAds tags the player with the user id, loads the placement and shows it once loaded. A
 * completed view yields RESULT_AD_REWARDED, and any other ending or error yields RESULT_AD_FAILED;
 * each of these paths finishes the activity. The isLive flag, cleared in onDestroy, makes the SDK
 * callbacks and showAds do nothing after destruction.
 */
package com.zensatec.wall.game.videoads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityadsActivity extends AppCompatActivity {

    public static final int RESULT_AD_REWARDED = 100;
    public static final int RESULT_AD_FAILED = 101;

    public static final String EXTRA_GAME_ID = "game_id";
    public static final String EXTRA_REWARD_AD_ID = "reward_ad_id";
    public static final String EXTRA_USER_ID = "user";
    public static final String EXTRA_VIDEO_COINS = "video_coins";


    private String user, gameId, rewardAdId, videoCoins;
    private ProgressBar progressBar;
    /**
     * isLive gates callbacks after destroy; blocked stops the back button once an ad request is
     * under way.
     */
    private boolean isLive, blocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLive = true;
        // The layout is built in code: a container filling the screen with the indeterminate
        // spinner centred inside it.
        RelativeLayout layOutContainer = new RelativeLayout(this);
        layOutContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressParams);
        layOutContainer.addView(progressBar);
        setContentView(layOutContainer);

        Intent intent = getIntent();
        user = intent.getStringExtra(EXTRA_USER_ID);
        gameId = intent.getStringExtra(EXTRA_GAME_ID);
        rewardAdId = intent.getStringExtra(EXTRA_REWARD_AD_ID);
        videoCoins = intent.getStringExtra(EXTRA_VIDEO_COINS);

        // A missing game id, placement id or user ends the activity with RESULT_AD_FAILED, with
        // only the spinner ever shown.
        if (gameId == null || rewardAdId == null || user == null) {
            setResult(RESULT_AD_FAILED);
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Nothing in this class resets blocked, so from here on back presses are ignored until the
        // activity finishes.
        blocked = true;

        // The Handler is bound to the main thread running onCreate, so the posted task runs there
        // one second later, and runOnUiThread then calls forward immediately.
        new Handler().postDelayed(() ->
                runOnUiThread(this::forward), 1000);
    }

    @Override
    protected void onDestroy() {
        isLive = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (blocked) {
            return;
        }
        super.onBackPressed();
    }

    private void forward() {

        // An SDK that is already initialised waits two seconds before showAds. showAds checks
        // isLive itself, because this delayed call does not.
        if (UnityAds.isInitialized()) {
            new Handler().postDelayed(this::showAds, 2000);

        } else {
            // The false argument turns test mode off; the listener only continues to showAds while
            // the activity is live.
            UnityAds.initialize(UnityadsActivity.this, gameId, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    if (!isLive)
                        return;
                    showAds();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    if (!isLive)
                        return;
                    Toast.makeText(UnityadsActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    setResult(RESULT_AD_FAILED);
                    finish();
                }
            });
        }
    }


    private void showAds() {
        if (!isLive)
            return;

        // The user id is committed as the player's server id before the load, so it is in place
        // when the ad is shown.
        PlayerMetaData playerMetaData = new PlayerMetaData(this);
        playerMetaData.setServerId(user);
        playerMetaData.commit();

        UnityAds.load(rewardAdId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                if (!isLive)
                    return;

                // Loaded events for any other placement id are ignored; only the requested
                // placement hides the spinner and is shown.
                if (placementId.equals(rewardAdId)) {
                    progressBar.setVisibility(View.GONE);
                    UnityAds.show(UnityadsActivity.this, rewardAdId, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String errorMessage) {
                            if (!isLive)
                                return;
                            Toast.makeText(UnityadsActivity.this, "" + errorMessage, Toast.LENGTH_LONG).show();
                            setResult(RESULT_AD_FAILED);
                            finish();
                        }

                        @Override
                        public void onUnityAdsShowStart(String s) {

                        }

                        @Override
                        public void onUnityAdsShowClick(String s) {

                        }

                        @Override
                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                            if (!isLive)
                                return;

                            // Only the COMPLETED state gives a reward; any other completion state,
                            // such as a skip, sets RESULT_AD_FAILED. Either way the activity
                            // finishes right after.
                            if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                                setResult(RESULT_AD_REWARDED);
                                Toast.makeText(UnityadsActivity.this, "Congratulations, you won " + videoCoins + " coins!", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_AD_FAILED);
                            }
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                if (!isLive)
                    return;
                // A load failure shows the SDK message and fails the activity.
                Toast.makeText(UnityadsActivity.this, "" + message, Toast.LENGTH_LONG).show();
                setResult(RESULT_AD_FAILED);
                finish();
            }
        });
    }

}
