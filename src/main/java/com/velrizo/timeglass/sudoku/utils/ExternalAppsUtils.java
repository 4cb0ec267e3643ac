/*
 * Checks whether Google Play services and the Twitter app are present on the device. Each public
 * check shows a dialog explaining what is needed and returns false when the dependency is missing,
 * so callers can simply stop on false.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velrizo.timeglass.sudoku.dialogs.Dialogs;

public class ExternalAppsUtils {

    private static boolean isGooglePlayAvailable(final Context context) {
        // Only ConnectionResult.SUCCESS counts; any other status, such as missing, disabled or
        // outdated services, is treated as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean checkGooglePlay(Activity activity) {
        if (!isGooglePlayAvailable(activity)) {
            Dialogs.showGooglePlayRequiredDialog(activity);
            return false;
        }
        return true;
    }

    public static boolean checkTwitter(Activity activity) {
        if (!isTwitterAvailable(activity)) {
            Dialogs.showTwitterRequiredDialog(activity);
            return false;
        }
        return true;
    }

    private static boolean isTwitterAvailable(Context context) {
        try {
            // The lookup only tests whether the package is installed; NameNotFoundException means
            // it is not.
            context.getPackageManager().getApplicationInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
