package com.google.android.instantapps;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Instant Apps InstantApps helper (not rebuilt): there is no store here, so the
 * install prompt is never shown.
 */
public class InstantApps {

    private static final String TAG = "InstantAppsStandIn";

    private InstantApps() {
    }

    /**
     * Always false: no prompt was shown and no result will arrive.
     */
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent,
                                            int requestCode, String referrer) {
        Log.i(TAG, "showInstallPrompt: no store in this build (requestCode " + requestCode
                + ", referrer " + referrer + ")");
        return false;
    }
}
