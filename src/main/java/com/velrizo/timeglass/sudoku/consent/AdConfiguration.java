/*
 * Ad permission levels whose declaration order drives both checks through ordinal comparison.
 */
package com.velrizo.timeglass.sudoku.consent;

public enum AdConfiguration {

    ALL, NON_PERSONALIZED, LIMITED, UNCLEAR, NONE, UNKNOWN;

    /**
     * True only for ALL and NON_PERSONALIZED; reordering the constants changes the result.
     */
    public boolean canShowAds() {
        return ordinal() < LIMITED.ordinal();
    }

    /**
     * True for every constant except ALL, including those that cannot show ads.
     */
    public boolean mustShowNonPersonalizedAds() {
        return ordinal() >= NON_PERSONALIZED.ordinal();
    }
}
