// Stand-in for Google Mobile Ads: the reward granted for a watched ad; the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
