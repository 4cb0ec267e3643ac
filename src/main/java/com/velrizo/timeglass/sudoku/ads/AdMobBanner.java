/*
 * Wraps an AdMob AdView. The constructor installs a listener that logs and tracks load results
 * and, on failure, hides this view and loads the fallback wrapper. loadAd sends the request built
 * by AdUtils, and the lifecycle methods forward to the AdView.
 */
package com.velrizo.timeglass.sudoku.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class AdMobBanner implements AdWrapper {

	private final AdView adView;
	private final AdWrapper fallbackWrapper;

	AdMobBanner(AdView adView, AdWrapper fallbackWrapper) {
		this.adView = adView;
		this.fallbackWrapper = fallbackWrapper;

		// Any Throwable while configuring the view is reported and swallowed, so construction
		// still succeeds. If that happens before the listener is set, a failed load no longer
		// switches to the fallback.
		try {
			AppUtils.disableAccelerationForProblematicDevices(adView);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.log("Banner loaded");
					GoogleAnalyticsUtils.trackEvent(Event.BANNER_LOADED);
				}

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					super.onAdFailedToLoad(error);
					Logger.log("Banner failed to load with error %s", error);
					GoogleAnalyticsUtils.trackEvent(Event.BANNER_ERROR, error.getMessage());
					loadFallback();
				}
			});
		} catch (Throwable t) {
			GoogleAnalyticsUtils.trackBug("Error initializing AdMob ad", t);
		}
	}

	private void loadFallback() {
		// With a null fallback, the failed AdMob view stays visible and nothing else loads.
		if (fallbackWrapper != null) {
			Logger.log("Loading fallback ad!");
			adView.setVisibility(View.GONE);
			fallbackWrapper.loadAd();
		}
	}

	@Override
	public void loadAd() {
		final AdRequest adRequest = AdUtils.getAdRequest();
		adView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
