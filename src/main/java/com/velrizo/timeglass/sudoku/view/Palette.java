/*
 * Each constant owns one shared Paint built with fixed flags, style and left text alignment, later
 * given typeface, text size and stroke width by BoardView.onMeasure. paint(colorSet) sets the
 * color from the given ColorSet and returns that same Paint, so the color holds until the next
 * call and every BoardView shares the sizes set last.
 */
package com.velrizo.timeglass.sudoku.view;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An enum for storing different paints ("canvas") of the board view
 */
enum Palette {

    LARGE_LINE_PAINT(0, Paint.Style.STROKE),
    SMALL_LINE_PAINT(0, Paint.Style.STROKE),
    /**
     * FOCUS_LINE_PAINT is the only line or fill paint with anti-aliasing.
     */
    FOCUS_LINE_PAINT(Paint.ANTI_ALIAS_FLAG, Paint.Style.STROKE),
    EMPTY_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    LOCKED_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    SAME_VALUE_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    SAME_VALUE_HELP_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    SAME_SEGMENT_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    SAME_SEGMENT_LOCKED_FIELD_PAINT(0, Paint.Style.FILL_AND_STROKE),
    MAIN_NUMBER_PAINT(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG,
            Paint.Style.FILL_AND_STROKE),
    MAIN_NUMBER_LOCKED_PAINT(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG,
            Paint.Style.FILL_AND_STROKE),
    HELP_NUMBER_PAINT(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG,
            Paint.Style.FILL_AND_STROKE);

    private final Paint paint;

    Palette(final int flags, final Paint.Style style) {
        this.paint = new Paint(flags);
        this.paint.setStyle(style);
        // BoardView's text centering subtracts the text bounds' center from its target point,
        // which relies on this left alignment.
        this.paint.setTextAlign(Paint.Align.LEFT);
    }

    public Paint paint(final ColorSet colorSet) {
        this.paint.setColor(colorSet.getColor(this));
        return paint;
    }

    public void setTextSize(final float textSize) {
        this.paint.setTextSize(textSize);
    }

    /**
     * Takes whole pixels only; BoardView truncates fractional widths before calling.
     */
    public void setStrokeWidth(final int strokeWidth) {
        this.paint.setStrokeWidth(strokeWidth);
    }

    public void setTypeface(final Typeface typeface) {
        this.paint.setTypeface(typeface);
    }
}
