// Stand-in for Chartboost: a rewarded ad that caches at once and, shown, is shown, records an impression, rewards and is dismissed.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowEvent;

public class Rewarded {

    private final RewardedCallback callback;

    /** The mediation argument is unused here (the app passes null). */
    public Rewarded(String location, RewardedCallback callback, Object mediation) {
        this.callback = callback;
    }

    public void cache() {
        post(() -> callback.onAdLoaded(new CacheEvent(), null));
    }

    public void show() {
        post(() -> {
            ShowEvent showEvent = new ShowEvent();
            callback.onAdRequestedToShow(showEvent);
            callback.onAdShown(showEvent, null);
            callback.onImpressionRecorded(new ImpressionEvent());
            callback.onRewardEarned(new RewardEvent());
            callback.onAdDismiss(new DismissEvent());
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
