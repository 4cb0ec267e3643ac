/*
 * A number button that draws, on top of its normal text, a counter at 70% of its width with the
 * baseline at half its height. setCounter stores the count and marks the button selected once it
 * reaches 9, which switches the counter to a fixed-color, non-bold paint; turning the activated
 * state off re-selects a full button.
 */
package com.velrizo.timeglass.sudoku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.velrizo.timeglass.sudoku.utils.Fonts;

public class ValueButtonView extends AppCompatButton {

    private static final int COUNTER_SELECTED_COLOR = Color.parseColor("#666666");

    private int counter = 0;

    private Paint counterNormalPaint;
    private Paint counterSelectedPaint;

    public ValueButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.getPaint().setTypeface(Fonts.getBoardFont(context));
        this.getPaint().setFakeBoldText(true);
        // Copied after the font and bold flag are set, so the counter inherits both, at half the
        // button's text size.
        this.counterNormalPaint = new Paint(getPaint());
        this.counterNormalPaint.setTextSize(getTextSize() / 2.0f);
        this.counterSelectedPaint = new Paint(counterNormalPaint);
        this.counterSelectedPaint.setColor(COUNTER_SELECTED_COLOR);
        this.counterSelectedPaint.setFakeBoldText(false);
    }

    public void setCounter(final int counter) {
        this.counter = counter;
        updateState();
    }

    /**
     * Full means 9 or more; a counter of 8 leaves the button unselected.
     */
    public boolean isFilledCompletely() {
        return counter >= 9;
    }

    /**
     * Update the selected state of the view. The view is selected, if the number is filled
     * completely and unselected in the other case.
     */
    public void updateState() {
        // Selection follows the count both ways, so a count dropping below 9 deselects the button.
        this.setSelected(isFilledCompletely());
        this.invalidate();
    }

    @Override
    public void setActivated(final boolean activated) {
        super.setActivated(activated);
        // Deactivation re-applies the full state; activation leaves selection as it is.
        if (!activated) {
            if (isFilledCompletely()) {
                setSelected(true);
            }
        }
        this.invalidate();
    }

    public String getValue() {
        return String.valueOf(getText());
    }

    public void setValue(final String value) {
        this.setText(value);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = isSelected() ? counterSelectedPaint : counterNormalPaint;
        // Coordinates are fractions of the canvas size, so the counter moves with the button's
        // dimensions; the y value is the text baseline, not its center.
        canvas.drawText(String.valueOf(this.counter), canvas.getWidth() * 0.7f, canvas.getHeight() * 0.5f, paint);
    }
}
