/*
 * Sets up an activity's banners: an AdMob banner in R.id.adMobAdView with a Facebook banner as its
 * fallback. Only the AdMob load starts here. Promo-only builds hide the AdMob view, and missing
 * consent logs a message; both get null.
 */
package com.velrizo.timeglass.sudoku.ads;

import android.app.Activity;
import android.view.View;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class AdFactory {

	public static List<AdWrapper> loadAds(Activity activity) {
		if (AppUtils.isPromoOnly(activity)) {
			hideAdView(activity);
			return null;
		}

		if (!AdUtils.canRequestAds()) {
			Logger.log("AdView: Consent is not verified, cannot request ads");
			return null;
		}

		AdWrapper facebookBanner = new FacebookBanner(activity);
		AdWrapper adMobBanner = new AdMobBanner(findViewById(activity, R.id.adMobAdView), facebookBanner);

		adMobBanner.loadAd();

		// Returning both wrappers lets the caller forward pause, resume and destroy to each of
		// them.
		return Arrays.asList(adMobBanner, facebookBanner);
	}

	private static void hideAdView(Activity activity) {
		findViewById(activity, R.id.adMobAdView).setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T findViewById(Activity activity, int viewId) {
		return (T) activity.findViewById(viewId);
	}
}
