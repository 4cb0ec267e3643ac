/*
 * Loads the board typeface from the app's assets the first time it is asked for and keeps it in a
 * static field for all later calls.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

    static Typeface boardFont;

    public static Typeface getBoardFont(Context context) {
        // Only the first call creates the typeface; later calls return the cached one whatever
        // Context they pass.
        if (boardFont == null) {
            boardFont = Typeface.createFromAsset(context.getAssets(), "comme_regular.ttf");
        }
        return boardFont;
    }
}
