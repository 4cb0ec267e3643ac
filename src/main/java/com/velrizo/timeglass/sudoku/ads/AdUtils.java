/*
 * Shared AdMob setup. initAds starts the consent helper and the Audience Network SDK,
 * canRequestAds reads the UMP consent state, and getAdRequest builds requests with AdMob network
 * extras.
 */
package com.velrizo.timeglass.sudoku.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.velrizo.timeglass.sudoku.consent.UMPConsentHelper;

public class AdUtils {

    private static final String MAX_AD_CONTENT_RATING = "T";

    public static void initAds(Context context) {
        UMPConsentHelper.init(context);
        FacebookAdsInitializeHelper.initialize(context);
    }

    /**
     * Stays false until UMPConsentHelper has created consentInformation, so AdFactory requests no
     * ads before consent is initialized.
     */
    public static boolean canRequestAds() {
        return UMPConsentHelper.consentInformation != null && UMPConsentHelper.consentInformation.canRequestAds();
    }

    static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", MAX_AD_CONTENT_RATING);

        // AdMob reads an "npa" value of "1" as a request for non-personalized ads. The content
        // rating extra above is sent on every request.
        if (UMPConsentHelper.adConfiguration.mustShowNonPersonalizedAds()) {
            extras.putString("npa", "1");
        }

        return builder
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }
}
