package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class (not rebuilt): used only as the key of the
 * network extras bundle.
 */
public class AdMobAdapter {
}
