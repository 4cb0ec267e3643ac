package com.google.firebase.crashlytics.internal.common;

import android.os.Build;

/**
 * Stand-in for the Crashlytics CommonUtils helper (not rebuilt): only the emulator check the app
 * uses, from the build fingerprint and product.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * True for emulators and Robolectric, e.g. a fingerprint starting with "generic" or
     * "robolectric", or a product containing "sdk".
     */
    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        String product = Build.PRODUCT != null ? Build.PRODUCT : "";
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("robolectric")
                || product.contains("sdk");
    }
}
