/*
 * Lists each toast kind with its display length, background color code, start icon and whether the
 * toast may be cancelled; ToastUtils.showToast reads all four when it builds a StyleableToast.
 */
package com.velrizo.timeglass.sudoku.utils.toasts;

import android.widget.Toast;

import com.velrizo.timeglass.sudoku.R;

/**
 * Toast types for the sudoku game
 */
public enum ToastType {

    /**
     * The four mode-switch toasts are cancellable; the hint, bookmark, reset, cloud and error
     * toasts are not.
     */
    MAIN_VALUES_MODE(Toast.LENGTH_SHORT, ToastColors.COLOR_INFO, R.drawable.number_mode_main, true),
    HELP_VALUES_MODE(Toast.LENGTH_SHORT, ToastColors.COLOR_INFO, R.drawable.number_mode_help, true),
    CELL_FIRST(Toast.LENGTH_SHORT, ToastColors.COLOR_INFO, R.drawable.first_mode_cell, true),
    NUMBER_FIRST(Toast.LENGTH_SHORT, ToastColors.COLOR_INFO, R.drawable.first_mode_number, true),
    HINT_SUCCESS(Toast.LENGTH_SHORT, ToastColors.COLOR_CORRECT, R.drawable.toast_hint_success, false),
    HINT_FAILED(Toast.LENGTH_SHORT, ToastColors.COLOR_WARNING, R.drawable.toast_hint_failed, false),
    BOOKMARK(Toast.LENGTH_SHORT, ToastColors.COLOR_INFO, R.drawable.bookmark, false),
    /**
     * RESET and CLOUD are the only constants using Toast.LENGTH_LONG.
     */
    RESET(Toast.LENGTH_LONG, ToastColors.COLOR_WARNING, R.drawable.toast_reset, false),
    CLOUD(Toast.LENGTH_LONG, ToastColors.COLOR_INFO, R.drawable.toast_cloud, false),
    ERROR(Toast.LENGTH_SHORT, ToastColors.COLOR_ERROR, R.drawable.toast_error, false)
	;

    private final int duration;
    /**
     * Six-digit hex code from ToastColors with no leading '#' or alpha;
     * ToastColors.getTransparentColor adds both before parsing.
     */
    private final String color;
    /**
     * Drawable resource id passed to StyleableToast's iconStart.
     */
    private final int icon;
    private final boolean cancellable;

    ToastType(final int duration, final String color, final int icon, final boolean cancellable) {
        this.duration = duration;
        this.color = color;
        this.icon = icon;
        this.cancellable = cancellable;
    }

    public int getDuration() {
        return duration;
    }

    public String getColor() {
        return color;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCancellable() {
        return cancellable;
    }
}
