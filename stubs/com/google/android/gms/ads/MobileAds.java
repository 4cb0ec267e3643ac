package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for the Google Mobile Ads MobileAds entry point (not rebuilt): keeps the request
 * configuration and reports initialization later on the main thread, with one stand-in entry.
 */
public class MobileAds {

    private static final String TAG = "AdMobStandIn";

    private static volatile RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize: stand-in, no ad service in this build");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(
                        "MobileAdsStandIn",
                        new AdapterStatus(AdapterStatus.State.READY))));
            }
        });
    }
}
