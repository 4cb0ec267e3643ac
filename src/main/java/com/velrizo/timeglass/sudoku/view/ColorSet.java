/*
 * Holds, for the day and night themes, one ARGB color per Palette entry; the constructor takes the
 * twelve colors in a fixed order and stores them in an EnumMap keyed by Palette.
 * Palette.paint(colorSet) reads a color from here on each use, so BoardView switches themes by
 * passing the other constant.
 */
package com.velrizo.timeglass.sudoku.view;

import android.graphics.Color;

import java.util.EnumMap;

import static android.graphics.Color.parseColor;
import static com.velrizo.timeglass.sudoku.view.Palette.*;

/**
 * An enum for storing the colors for the differ paints (canvas) of the board view
 */
enum ColorSet {

    /**
     * Argument order must match the constructor parameters: lines, focus line, the six cell
     * backgrounds, then the three number paints; swapping two values recolors the wrong element
     * without any error.
     */
    NORMAL(Color.BLACK, parseColor("#909090"), Color.BLACK, Color.WHITE,
            parseColor("#d6d6d6"), parseColor("#00ff99"), parseColor("#85ffcc"),
            parseColor("#f0f0ff"), parseColor("#b6dcb8"), Color.BLACK, Color.BLACK, Color.BLACK),

    NIGHT_MODE(parseColor("#d0d0d0"), parseColor("#a0a0a0"), Color.WHITE, parseColor("#262626"),
            parseColor("#555555"), parseColor("#646200"), parseColor("#545200"),
            parseColor("#74748d"), parseColor("#4f5066"), parseColor("#d0d0d0"),
            parseColor("#d0d0d0"), parseColor("#d0d0d0"));

    /**
     * Each constant has its own map, filled with all twelve Palette keys in the constructor.
     */
    private EnumMap<Palette, Integer> paints = new EnumMap<>(Palette.class);

    ColorSet(final int largeLinePaint,
             final int smallLinePaint,
             final int focusLinePaint,
             final int emptyFieldPaint,
             final int lockedFieldPaint,
             final int sameValueFieldPaint,
             final int sameValueHelpFieldPaint,
             final int sameSegmentFieldPaint,
             final int sameSegmentLockedFieldPaint,
             final int mainNumberPaint,
             final int mainNumberLockedPaint,
             final int helpNumberPaint) {
        this.paints.put(LARGE_LINE_PAINT, largeLinePaint);
        this.paints.put(SMALL_LINE_PAINT, smallLinePaint);
        this.paints.put(FOCUS_LINE_PAINT, focusLinePaint);
        this.paints.put(EMPTY_FIELD_PAINT, emptyFieldPaint);
        this.paints.put(LOCKED_FIELD_PAINT, lockedFieldPaint);
        this.paints.put(SAME_VALUE_FIELD_PAINT, sameValueFieldPaint);
        this.paints.put(SAME_VALUE_HELP_FIELD_PAINT, sameValueHelpFieldPaint);
        this.paints.put(SAME_SEGMENT_FIELD_PAINT, sameSegmentFieldPaint);
        this.paints.put(SAME_SEGMENT_LOCKED_FIELD_PAINT, sameSegmentLockedFieldPaint);
        this.paints.put(MAIN_NUMBER_PAINT, mainNumberPaint);
        this.paints.put(MAIN_NUMBER_LOCKED_PAINT, mainNumberLockedPaint);
        this.paints.put(HELP_NUMBER_PAINT, helpNumberPaint);
    }

    /**
     * Every Palette constant has an entry, so unboxing never meets null; a new Palette constant
     * needs a matching put above.
     */
    public int getColor(final Palette palette) {
        return this.paints.get(palette);
    }
}
