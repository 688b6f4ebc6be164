// Stand-in for Vungle: a rewarded ad that loads at once and, played, starts, records an impression, rewards and ends.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Context, placement, config and markup are ignored. Loading always succeeds, and playing displays
 * nothing; it only fires callbacks.
 */
public class RewardedAd extends BaseAd {

    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load(String adMarkup) {
        post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        loaded = false;
        post(() -> {
            listener.onAdStart(this);
            listener.onAdImpression(this);
            listener.onAdRewarded(this);
            listener.onAdEnd(this);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
