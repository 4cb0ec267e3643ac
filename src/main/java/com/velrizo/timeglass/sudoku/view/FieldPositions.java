/*
 * Precomputes the pixel rectangle and center of one board cell from its grid position and cell
 * size; BoardView caches one instance per field and reads both on every draw.
 */
package com.velrizo.timeglass.sudoku.view;

import android.graphics.Point;
import android.graphics.Rect;

public class FieldPositions {

    private final Rect bounds;
    private final Point center;

    /**
     * @param position  The position of the field
     * @param fieldSize The width/height of a field in pixels
     */
    public FieldPositions(final Point position, final int fieldSize) {
        this.bounds = calculateBounds(position, fieldSize);
        // Must run after bounds is set, because the center is read from it.
        this.center = calculateCenter();
    }

    public Point getCenter() {
        return center;
    }

    public Rect getBounds() {
        return bounds;
    }

    private Rect calculateBounds(final Point position, final int fieldSize) {
        // Cell (2, 1) at size 100 spans left 200, top 100, right 300, bottom 200, with center
        // (250, 150).
        final int left = position.x * fieldSize;
        final int right = (position.x + 1) * fieldSize;
        final int top = position.y * fieldSize;
        final int bottom = (position.y + 1) * fieldSize;
        return new Rect(left, top, right, bottom);
    }

    private Point calculateCenter() {
        return new Point(bounds.centerX(), bounds.centerY());
    }
}
