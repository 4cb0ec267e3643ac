package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics Tracker (not rebuilt): sending a hit writes it to the log.
 */
public class Tracker {

    private static final String TAG = "AnalyticsStandIn";

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit: " + params);
    }
}
