// Stand-in for Vungle: ad options (orientation); the stand-in ad plays the same either way.
package com.vungle.ads;

public class AdConfig {

    private int adOrientation;

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }
}
