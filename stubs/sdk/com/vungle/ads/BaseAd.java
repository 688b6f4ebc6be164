// Stand-in for Vungle: the ad type the listener callbacks name.
package com.vungle.ads;

public abstract class BaseAd {
}
