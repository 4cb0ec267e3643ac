package com.facebook.ads;

/**
 * Stand-in for the Audience Network AdListener (not rebuilt): callbacks a banner delivers.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
