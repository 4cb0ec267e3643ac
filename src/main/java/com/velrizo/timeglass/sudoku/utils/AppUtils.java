/*
 * Gathers app-wide checks and helpers. Build flags are read from boolean resources, and demo
 * builds show the instant-app install prompt every few tries. One helper turns off hardware
 * rendering for the board view on a fixed list of device products.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.google.android.instantapps.InstantApps;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.GameState;

import java.util.Arrays;

public class AppUtils {

    /**
     * Always false here.
     */
    public static boolean isDebug() {
        return false;
    }

    public static boolean isDemo(Context context) {
        return context.getResources().getBoolean(R.bool.const_is_demo);
    }

    public static boolean isPromoOnly(Context context) {
        return context.getResources().getBoolean(R.bool.const_is_promo_only);
    }

    /**
     * True when the build is a demo, a promo-only build, or both.
     */
    public static boolean isLimitedFunctionality(Context context) {
        return isDemo(context) || isPromoOnly(context);
    }

    public static boolean showInstallPrompt(Activity activity) {
        Uri uri = Uri.parse("https://sudoku.example/menu");

        Intent intent = new Intent("action", uri);

        // The analytics event is sent before the prompt is requested, whether or not the prompt
        // then appears.
        GoogleAnalyticsUtils.trackEvent(Event.INSTALL_PROMPT);

        return InstantApps.showInstallPrompt(activity, intent, 1234, "sudoku-instant-app");
    }

    public static boolean tryToShowInstallPrompt(Activity activity) {
        if (isDemo(activity)) {
            // The stored try counter goes up on every call in a demo build, including calls that
            // show no prompt.
            long timesTries = GameState.incrementAndGetDemoPromptTimesTries();
            long x = activity.getResources().getInteger(R.integer.const_show_install_prompt_after_tries);
            // The prompt appears on every x-th try; with x = 3 it shows on tries 3, 6 and 9 and
            // returns false on the others.
            if (timesTries % x == 0) {
                return AppUtils.showInstallPrompt(activity);
            }
        }
        return false;
    }

    public static void disableAccelerationForProblematicDevices(View gameBoardView) {
        // Emulators are skipped, so the product check only applies on real hardware.
        if (!CommonUtils.isEmulator()) {
            String[] problematicDeviceProducts = new String[]{
                    "starqltesq",
                    "star2qltesq",
                    "starqlteue",
                    "star2qlteue",
            };
            // An exact match of Build.PRODUCT against the list switches the board view to a
            // software layer, so it renders without hardware acceleration.
            if (Arrays.asList(problematicDeviceProducts).contains(Build.PRODUCT)) {
                gameBoardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}
