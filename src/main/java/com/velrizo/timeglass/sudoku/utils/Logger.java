package com.velrizo.timeglass.sudoku.utils;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    private static final String TAG = "SudokuLog";
    public static final boolean useDebugLog = true;

    /**
     * LOG to logcat
     * Uses String.format arguments
     * - if last argument is Throwable, additionally print desc + exception
     * - desc is always printed
     */
    public static void log(String str, Object... args) {
        // With a trailing Throwable, logs once with its stack trace and the other arguments; the
        // plain line below is logged in every case.
        if (args.length > 0) {
            if (args[args.length - 1] instanceof Throwable) {
                Throwable throwable = (Throwable) args[args.length - 1];
                Log.d(TAG, String.format(str, Arrays.copyOf(args, args.length - 1)), throwable);
            }
        }
        Log.d(TAG, String.format(str, args));
    }
}
