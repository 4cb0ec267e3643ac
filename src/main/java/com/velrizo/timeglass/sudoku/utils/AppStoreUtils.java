/*
 * Returns app-store link strings defined as string resources, one resource per method. Each method
 * just reads its resource through the given Context, so the values can change with the build's
 * resources and locale.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.content.Context;

import com.velrizo.timeglass.sudoku.R;

public class AppStoreUtils {

    public static String getAppMarketUrlToRate(Context context) {
        return context.getString(R.string.appstore_rate_url);
    }

    public static String getMoreGamesUrl(Context context) {
        // Returns the appstore_publisher_name resource as it stands.
        return context.getString(R.string.appstore_publisher_name);
    }

    public static String getAppMarketHttpUrl(Context context) {
        return context.getString(R.string.appstore_details_url);
    }

    public static String getAppShortMarketUrl(Context context) {
        return context.getString(R.string.appstore_details_short_url);
    }

    public static String getAppSearchResultsMarketUrl(Context context) {
        return context.getString(R.string.appstore_fb_details_url);
    }
}
