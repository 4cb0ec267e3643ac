/*
 * Facebook banner used as the AdMob fallback. The constructor creates a 50dp-high banner view and
 * adds it to R.id.fb_banner_container at once. loadAd attaches a listener that logs and tracks
 * results, starts the request and shows the container. Pause and resume do nothing, and destroy
 * releases the view.
 */
package com.velrizo.timeglass.sudoku.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class FacebookBanner implements AdWrapper {

    private final LinearLayout container;
    private final AdView adView;

    /**
     * The view is added at construction, so it sits in the container even if loadAd never runs.
     * The container's visibility is not changed until a load starts.
     */
    public FacebookBanner(Activity activity) {
        container = activity.findViewById(R.id.fb_banner_container);
        adView = new AdView(activity, activity.getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
    }

    @Override
    public void loadAd() {
        // Each loadAd call builds a new listener. Errors are only logged and tracked, with no
        // further fallback after this banner.
        final AdListener fbAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log("FB Banner failed to load with error %s: %s", adError.getErrorCode(), adError.getErrorMessage());
                GoogleAnalyticsUtils.trackEvent(Event.FB_BANNER_ERROR, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log("FB Banner loaded");
                GoogleAnalyticsUtils.trackEvent(Event.FB_BANNER_LOADED);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.log("FB Banner clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log("FB Banner shown");
            }
        };
        // The container becomes visible as soon as the request is started, before any ad has
        // loaded. A Throwable from the SDK is reported and skips that visibility change.
        try {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(fbAdListener).build());
            container.setVisibility(View.VISIBLE);
            Logger.log("FB Banner set up to load");
        } catch (Throwable t) {
            GoogleAnalyticsUtils.trackBug("Error setting up Facebook ad", t);
        }
    }

    @Override
    public void onPause() {
        // no support
    }

    @Override
    public void onResume() {
        // no support needed
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
