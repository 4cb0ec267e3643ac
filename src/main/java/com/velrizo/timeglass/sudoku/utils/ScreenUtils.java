/*
 * Screen helpers for the activity window: tablet and landscape checks, keep-screen-on, and
 * full-screen mode. setFullScreen chooses between two methods. Limited-functionality builds also
 * hide the navigation bar with sticky immersive flags and keep reapplying them, while other builds
 * only toggle the window's full-screen flag.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.velrizo.timeglass.sudoku.R;

public class ScreenUtils {

    public static boolean isTablet(Activity activity) {
        // Taken from a boolean resource, so the answer depends on which resource qualifiers match
        // the device.
        return activity.getResources().getBoolean(R.bool.const_is_tablet);
    }

    public static boolean isLandscape(Activity activity) {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static void setKeepScreenOn(Activity context, boolean mode) {
        if (mode) {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void setFullScreenForCommonDevice(Activity activity, boolean mode) {
        if (mode) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void setFullScreenForDeviceWithPhysicalButtons(Activity activity, boolean mode) {
        // Leaving full screen still applies this flag, so the layout keeps extending under the
        // status bar.
        int fullScreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (mode) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Hides the navigation bar; the sticky immersive flag lets a swipe show the bars
            // briefly before they hide again.
            fullScreenFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        applyFullScreenFlags(activity, fullScreenFlags);
    }

    private static void applyFullScreenFlags(Activity activity, final int fullScreenFlags) {
        final View decorView = activity.getWindow().getDecorView();

        decorView.setSystemUiVisibility(fullScreenFlags);

        // Neither flag set includes SYSTEM_UI_FLAG_FULLSCREEN, so this check passes whenever the
        // reported visibility lacks that bit, and the flags are set again on each such change.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // The system bars are visible: re-apply the flags.
                decorView.setSystemUiVisibility(fullScreenFlags);
            }
        });
    }

    public static void setFullScreen(Activity activity, boolean mode) {
        // Limited-functionality builds, i.e. demo or promo-only, take the immersive path; all
        // other builds only add or clear FLAG_FULLSCREEN.
        if (AppUtils.isLimitedFunctionality(activity)) {
            setFullScreenForDeviceWithPhysicalButtons(activity, mode);
        } else {
            setFullScreenForCommonDevice(activity, mode);
        }
    }
}
