package com.velrizo.timeglass.sudoku.utils.toasts;

import android.app.Activity;

/**
 * Interface for Activities that support Toasts
 */
public interface ShowingToasts {

    /**
     * When this returns false, showMessage drops the event and nothing retries it.
     */
    boolean canShowMessage();

    Activity getActivity();
}
