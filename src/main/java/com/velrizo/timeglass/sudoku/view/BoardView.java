/*
 * Draws a sudoku grid from a GameBoard onto a square canvas and maps touch coordinates back to
 * fields. onMeasure sizes the board to a whole multiple of BOARD_SIZE cells, scales the shared
 * Palette paints to that cell width and caches each field's rectangle and center in positionsMap;
 * onDraw then fills each cell, frames conflicts, draws values, grid lines and the focus frame from
 * that cache. Colors are looked up per paint call from ColorSet, chosen by the night-mode flag.
 * setBoard must be called before the first measure, because onMeasure walks the board's fields.
 */
package com.velrizo.timeglass.sudoku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.model.FieldState;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.utils.Fonts;
import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static com.velrizo.timeglass.sudoku.view.Palette.*;
import static java.lang.Integer.parseInt;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Collections.emptySet;
import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;
import static com.velrizo.timeglass.sudoku.game.Constants.BOX_COUNT;
import static com.velrizo.timeglass.sudoku.game.Constants.BOX_SIZE;

/**
 * View representing the game board with cells
 */
@RemoteViews.RemoteView
public class BoardView extends View {

    /**
     * Scratch rectangle reused for every text measurement, so drawing allocates no Rect per value.
     */
    private final Rect textBounds = new Rect();
    private final Drawable conflictFrame;
    private Typeface boardFont;
    private GameBoard board;
    /**
     * Positions that get the conflict frame; starts as an empty set so onDraw works before
     * setConflicts is called.
     */
    private Set<Point> conflicts = emptySet();
    /**
     * Cell bounds and centers keyed by board position, rebuilt on each measure; null until the
     * first onMeasure.
     */
    private Map<Point, FieldPositions> positionsMap;
    /**
     * Board side in pixels, equal to fieldWidth * BOARD_SIZE once measured.
     */
    private int size;
    private int fieldWidth;
    private boolean nightMode = false;
    private boolean highlightFields = true;
    private boolean highlightNumbers = true;

    public BoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        boardFont = Fonts.getBoardFont(context);
        conflictFrame = getResources().getDrawable(R.drawable.conflict);
    }

    public void setBoard(final GameBoard board) {
        this.board = board;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller available dimension, less one pixel, so the board stays square.
        this.size = min(MeasureSpec.getSize(widthMeasureSpec) - 1, MeasureSpec.getSize(heightMeasureSpec) - 1);
        // Rounding size down to a whole number of cells drops leftover pixels: with BOARD_SIZE 9,
        // an available width of 905 gives 904, fieldWidth 100 and size 900.
        this.fieldWidth = size / BOARD_SIZE;
        size = fieldWidth * BOARD_SIZE;
        setMeasuredDimension(size, size);
        // Palette paints are enum singletons, so these typefaces and sizes apply to every
        // BoardView that uses them.
        MAIN_NUMBER_PAINT.setTypeface(boardFont);
        MAIN_NUMBER_PAINT.setTextSize((float) (0.75 * fieldWidth));
        MAIN_NUMBER_LOCKED_PAINT.setTypeface(boardFont);
        MAIN_NUMBER_LOCKED_PAINT.setTextSize((float) (0.75 * fieldWidth));
        HELP_NUMBER_PAINT.setTypeface(boardFont);
        HELP_NUMBER_PAINT.setTextSize((float) (0.3 * fieldWidth));
        float strokeWidth = fieldWidth / 30.0f;
        SMALL_LINE_PAINT.setStrokeWidth(max(1, (int) strokeWidth));
        LARGE_LINE_PAINT.setStrokeWidth(max(1, (int) strokeWidth) * 2);
        FOCUS_LINE_PAINT.setStrokeWidth(max(2, (int) (strokeWidth * 2.5)));
        // Must come after fieldWidth is updated, because the cached rectangles are computed from
        // it.
        calculateFieldPositions();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final GameField focus = this.board.getFocus();
        for (final GameField field : board.getAllFields()) {
            final Rect fieldBounds = getFieldBounds(field);
            // Background first, then the conflict frame, then the digits, so text stays above the
            // fill.
            canvas.drawRect(fieldBounds, getFieldPaint(field, focus));
            if (conflicts.contains(field.getPosition())) {
                conflictFrame.setBounds(fieldBounds);
                conflictFrame.draw(canvas);
            }
            // A state outside these three gets no value drawn here.
            switch (field.getState()) {
                case HELP_NUMBERS:
                    drawHelpValues(canvas, field);
                    break;
                case LOCKED:
                    drawFieldValue(canvas, field, MAIN_NUMBER_LOCKED_PAINT.paint(getColorSet()));
                    break;
                case MAIN_NUMBER:
                    drawFieldValue(canvas, field, MAIN_NUMBER_PAINT.paint(getColorSet()));
                    break;
            }
        }

        // Draw lines
        for (int i = 0; i < BOARD_SIZE; i++) {
            // Index 0 and every multiple of BOX_SIZE are skipped, leaving the outer edge undrawn
            // and box borders to the thick lines below.
            if (i % BOX_SIZE != 0) {
                canvas.drawLine(i * fieldWidth, 0, i * fieldWidth, size, SMALL_LINE_PAINT.paint(getColorSet()));
            }
        }
        for (int j = 0; j < BOARD_SIZE; j++) {
            if (j % BOX_SIZE != 0) {
                canvas.drawLine(0, j * fieldWidth, size, j * fieldWidth, SMALL_LINE_PAINT.paint(getColorSet()));
            }
        }
        // Thick box borders at multiples of BOX_SIZE cells from 1 to BOX_COUNT - 1, so the outer
        // edge is again left out.
        for (int i = 1; i < BOX_COUNT; i++) {
            canvas.drawLine(i * BOX_SIZE * fieldWidth, 0, i * BOX_SIZE * fieldWidth, size, LARGE_LINE_PAINT.paint(getColorSet()));
        }
        for (int j = 1; j < BOX_COUNT; j++) {
            canvas.drawLine(0, j * BOX_SIZE * fieldWidth, size, j * BOX_SIZE * fieldWidth, LARGE_LINE_PAINT.paint(getColorSet()));
        }

        // Because of ||, popForceFocus is evaluated only when isCellFirst is false.
        if (board.isCellFirst() || board.popForceFocus()) {
            canvas.drawRect(getFieldBounds(focus), FOCUS_LINE_PAINT.paint(getColorSet()));
        }
    }

    /**
     * Integer division by fieldWidth maps view pixels to a grid position; with fieldWidth 100, the
     * point (250, 40) gives position (2, 0).
     */
    public GameField findField(final float x, final float y) {
        return this.board.getField(calculateFieldPosition(x, y));
    }

    private void drawHelpValues(final Canvas canvas, final GameField field) {
        final Point fieldCenter = getFieldCenter(field);
        for (final String value : field.getHelpValues()) {
            final PointF helpCenter = calculateHelpValueCenter(fieldCenter, value);
            HELP_NUMBER_PAINT.paint(getColorSet()).getTextBounds(value, 0, value.length(), textBounds);
            // Paints are left-aligned and drawText takes the baseline, so subtracting the bounds'
            // exact center places the glyph's center on helpCenter.
            canvas.drawText(value,
                    helpCenter.x - textBounds.exactCenterX(),
                    helpCenter.y - textBounds.exactCenterY(),
                    HELP_NUMBER_PAINT.paint(getColorSet()));
        }
    }

    /**
     * Places help digit n in a 3x3 sub-grid of the cell: index n-1 gives column (n-1)%3 and row
     * (n-1)/3, each shifted by -1 so digit 5 sits at the center. For "7", index 6 gives column 0
     * and row 2, so its center is one third of a cell left of and below the cell center. The value
     * must parse as an int.
     */
    private PointF calculateHelpValueCenter(final Point fieldCenter, final String value) {
        final int fieldDiff = fieldWidth / 3;
        final int helpIndex = parseInt(value) - 1;
        return new PointF(
                fieldCenter.x + fieldDiff * (helpIndex % 3 - 1),
                fieldCenter.y + fieldDiff * (helpIndex / 3 - 1));
    }

    private void drawFieldValue(final Canvas canvas, final GameField field, final Paint paint) {
        final Point fieldCenter = getFieldCenter(field);
        // Reached only for LOCKED and MAIN_NUMBER fields from onDraw.
        final String value = field.getValue().get();
        paint.getTextBounds(value, 0, value.length(), textBounds);
        canvas.drawText(value,
                fieldCenter.x - textBounds.exactCenterX(),
                fieldCenter.y - textBounds.exactCenterY(),
                paint);
    }

    /**
     * Picks the cell background by priority: a set value equal to the marked value, then a field
     * for which hasOnlyHelpValue(markedValue) holds, then, in cell-first mode, any field in the
     * focus's segment, and otherwise the plain locked or empty paint. The two number checks need
     * highlightNumbers and the segment check needs highlightFields.
     */
    private Paint getFieldPaint(final GameField field, final GameField focus) {
        final Optional<String> markedValue = board.getMarkedValue();
        if (highlightNumbers && field.hasSetValue(markedValue)) {
            return SAME_VALUE_FIELD_PAINT.paint(getColorSet());
        } else if (highlightNumbers && markedValue.isDefined() && field.hasOnlyHelpValue(markedValue)) {
            return SAME_VALUE_HELP_FIELD_PAINT.paint(getColorSet());
        } else if (highlightFields && field.isSameSegment(focus) && board.isCellFirst()) {
            // Locked fields in the focus segment get their own paint, separate from editable ones.
            if (FieldState.LOCKED == field.getState()) {
                return SAME_SEGMENT_LOCKED_FIELD_PAINT.paint(getColorSet());
            } else {
                return SAME_SEGMENT_FIELD_PAINT.paint(getColorSet());
            }
        } else {
            switch (field.getState()) {
                case LOCKED:
                    return LOCKED_FIELD_PAINT.paint(getColorSet());
                case MAIN_NUMBER:
                case HELP_NUMBERS:
                    return EMPTY_FIELD_PAINT.paint(getColorSet());
                default:
                    // Any other state reaches here only when no highlight branch matched, and
                    // aborts drawing with an exception.
                    throw new RuntimeException("Illegal field state: " + field.getState());
            }
        }
    }

    private Point calculateFieldPosition(final float x, final float y) {
        return new Point((int) (x / fieldWidth), (int) (y / fieldWidth));
    }

    private void calculateFieldPositions() {
        positionsMap = new HashMap<>(162);
        // Needs board to be set; rebuilding on each measure keeps the bounds in step with the
        // current fieldWidth.
        for (final GameField field : board.getAllFields()) {
            positionsMap.put(field.getPosition(), new FieldPositions(field.getPosition(), fieldWidth));
        }
    }

    private Rect getFieldBounds(final GameField field) {
        return getFieldBounds(field.getPosition());
    }

    private Rect getFieldBounds(final Point position) {
        // Positions are filled only by calculateFieldPositions, so before the first measure
        // positionsMap is still null.
        return positionsMap.get(position).getBounds();
    }

    private Point getFieldCenter(final GameField field) {
        return positionsMap.get(field.getPosition()).getCenter();
    }

    /**
     * Does not invalidate the view; the new set takes effect on the next draw.
     */
    public void setConflicts(final Set<Point> conflicts) {
        this.conflicts = conflicts;
    }

    /**
     * Read on every paint lookup, so a night-mode change recolors everything on the next draw.
     */
    private ColorSet getColorSet() {
        return nightMode ? ColorSet.NIGHT_MODE : ColorSet.NORMAL;
    }

    /**
     * Like the other setters here, this does not trigger a redraw itself.
     */
    public void setNightMode(final boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setHighlightFields(final boolean highlightFields) {
        this.highlightFields = highlightFields;
    }

    public void setHighlightNumbers(final boolean highlightNumbers) {
        this.highlightNumbers = highlightNumbers;
    }
}
