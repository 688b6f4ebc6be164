// Stand-in for Chartboost: told when the SDK has started (a null error means success).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {

    void onStartCompleted(StartError startError);
}
