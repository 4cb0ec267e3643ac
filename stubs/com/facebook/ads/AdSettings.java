package com.facebook.ads;

import android.util.Log;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Audience Network AdSettings (not rebuilt): only remembers the test device
 * ids it is given.
 */
public class AdSettings {

    private static final String TAG = "AudienceNetworkStandIn";

    private static final Set<String> testDevices = new CopyOnWriteArraySet<>();

    private AdSettings() {
    }

    public static void addTestDevices(Collection<String> deviceIdHashes) {
        if (deviceIdHashes != null) {
            testDevices.addAll(deviceIdHashes);
        }
        Log.i(TAG, "test devices: " + testDevices);
    }
}
