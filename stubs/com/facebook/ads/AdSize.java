package com.facebook.ads;

/**
 * Stand-in for the Audience Network AdSize (not rebuilt): only the banner size the app uses.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
