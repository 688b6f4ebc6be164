// Stand-in for Google Mobile Ads: the error a failed load would report; the stand-in always loads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
