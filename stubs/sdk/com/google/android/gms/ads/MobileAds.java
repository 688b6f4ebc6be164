// Stand-in for Google Mobile Ads: SDK initialisation; there is nothing to set up, so it completes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
