/*
 * Holds six-digit RGB hex codes for toast backgrounds; getTransparentColor prefixes the alpha byte
 * E8, so parseColor receives an eight-digit #AARRGGBB string.
 */
package com.velrizo.timeglass.sudoku.utils.toasts;

import android.graphics.Color;

class ToastColors {

    static final String COLOR_CORRECT = "4CAF50";
    static final String COLOR_WARNING = "FF9800";
    static final String COLOR_ERROR = "F44336";
    static final String COLOR_INFO = "666666";

    static int getTransparentColor(final String colorCode) {
        return Color.parseColor("#E8" + colorCode);
    }
}
