/*
 * Starts the Audience Network SDK when it is not yet initialized. A new instance of this class
 * serves only as the init listener, which logs the result message.
 */
package com.velrizo.timeglass.sudoku.ads;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Arrays;

public class FacebookAdsInitializeHelper implements AudienceNetworkAds.InitListener {

	private static final String[] TEST_DEVICES = {"YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2"};

	/**
	 * Test devices are added only on the call that starts initialization; calls made after the SDK
	 * reports itself initialized do nothing.
	 */
	static void initialize(Context context) {
		if (!AudienceNetworkAds.isInitialized(context)) {
			AudienceNetworkAds
					.buildInitSettings(context)
					.withInitListener(new FacebookAdsInitializeHelper())
					.initialize();

			AdSettings.addTestDevices(Arrays.asList(TEST_DEVICES));
		}
	}

	@Override
	public void onInitialized(AudienceNetworkAds.InitResult result) {
		Logger.log("FacebookAdsInitializeHelper onInitialized, %s", result.getMessage());
	}
}
