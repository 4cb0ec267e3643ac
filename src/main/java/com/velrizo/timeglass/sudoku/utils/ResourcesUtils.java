/*
 * Looks up a resource id by name and type within the app's own package; getIdentifier returns 0
 * when no such resource exists.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.content.Context;

public class ResourcesUtils {

    public static int getResourceByName(Context context, String resourceId, String resourceType) {
        return context.getResources().getIdentifier(resourceId, resourceType, context.getPackageName());
    }
}
