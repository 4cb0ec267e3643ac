package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdListener (not rebuilt): callbacks a banner delivers;
 * the bodies do nothing so subclasses override only what they need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
