/*
 * Models one cell, made up of a fixed position, an optional main value, a set of help values kept
 * in insertion order and a lock flag. Every mutator checks canModify and does nothing on a locked
 * cell, returning false instead. Cells built with a value start locked as givens, and GameBoard
 * locks or unlocks filled cells through lock and unlock. The segment checks compare positions by
 * row, column and box, and conflict detection scans the given board for other cells in the same
 * segment that hold the same value.
 */
package com.velrizo.timeglass.sudoku.game.model;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.velrizo.timeglass.sudoku.game.Constants.BOX_SIZE;

public class GameField {

    private final Point position;
    private Optional<String> value = Optional.empty();
    private Set<String> helpValues = new LinkedHashSet<>(9);

    private boolean locked;

    /**
     * A cell created with a value is locked from the start.
     */
    private GameField(int x, int y, Optional<String> value) {
        this.position = new Point(x, y);
        if (value.isDefined()) {
            this.value = value;
            locked = true;
        } else {
            locked = false;
        }
    }

    /**
     * The first argument becomes position.x and the second becomes position.y.
     */
    public GameField(int row, int column, String value) {
        this(row, column, Optional.of(value));
    }

    public GameField(int row, int column) {
        this(row, column, Optional.<String>empty());
    }

    public Point getPosition() {
        return position;
    }

    /**
     * The lock is checked first, so a locked cell reports LOCKED even though it holds a value.
     */
    public FieldState getState() {
        if (locked) {
            return FieldState.LOCKED;
        }
        if (value.isDefined()) {
            return FieldState.MAIN_NUMBER;
        }
        return FieldState.HELP_NUMBERS;
    }

    public void lock() {
        this.locked = true;
    }

    public void unlock() {
        this.locked = false;
    }

    public Optional<String> getValue() {
        return value;
    }

    /**
     * Changes only the main value, so any help values stay in place.
     */
    public boolean setValue(Optional<String> value) {
        if (!canModify()) {
            return false;
        }
        this.value = value;
        return true;
    }

    public Set<String> getHelpValues() {
        return helpValues;
    }

    public boolean addHelpValues(Set<String> values) {
        if (!canModify()) {
            return false;
        }
        return helpValues.addAll(values);
    }

    public boolean removeHelpValues(Set<String> values) {
        if (!canModify()) {
            return false;
        }
        return helpValues.removeAll(values);
    }

    public boolean addHelpValue(String v) {
        if (!canModify()) {
            return false;
        }
        return helpValues.add(v);
    }

    public boolean removeHelpValue(String v) {
        if (!canModify()) {
            return false;
        }
        return helpValues.remove(v);
    }

    public boolean isFree() {
        return value.isEmpty();
    }

    public boolean hasValue() {
        return !isFree();
    }

    /**
     * Does nothing on a locked cell.
     */
    public void reset() {
        if (canModify()) {
            this.value = Optional.empty();
            this.helpValues.clear();
        }
    }

    @Override
    public String toString() {
        return "GameField{" +
                "position=" + position +
                ", locked=" + locked +
                ", value=" + value +
                ", helpValues=" + helpValues +
                '}';
    }

    /**
     * Returns false when either cell is empty, even if both are empty.
     */
    public boolean hasSetValue(GameField field) {
        return value.isDefined() && field.getValue().isDefined() && value.equals(field.getValue());
    }

    public boolean hasSetValue(Optional<String> value) {
        return this.value.isDefined() && value.isDefined() && this.value.equals(value);
    }

    /**
     * Check if given field is visible when filling current field
     *
     * @param field Another game field
     * @return True when in same line/column or box
     */
    public boolean isSameSegment(GameField field) {
        Point position = field.getPosition();
        return isSameLine(position) || isSameBox(position);
    }

    /**
     * Integer division by BOX_SIZE maps each coordinate to its box index, and two cells share a
     * box only when both indices match.
     */
    public boolean isSameBox(Point other) {
        return position.x / BOX_SIZE == other.x / BOX_SIZE && position.y / BOX_SIZE == other.y / BOX_SIZE;
    }

    /**
     * Any cell shares a line with itself, so isSameSegment on the same cell is true.
     */
    public boolean isSameLine(Point other) {
        return position.x == other.x || position.y == other.y;
    }

    public boolean hasHelpValue(String value) {
        return helpValues.contains(value);
    }

    /**
     * True only for an empty cell that carries the given value as a help value.
     */
    public boolean hasOnlyHelpValue(Optional<String> value) {
        return isFree() && value.isDefined() && helpValues.contains(value.get());
    }

    public boolean isCorrect(GameBoard sudokuBoard) {
        return findConflictedFields(sudokuBoard).isEmpty();
    }

    /**
     * The cell itself is skipped by position. An empty cell never conflicts, and an empty
     * neighbour never matches a filled cell.
     */
    public Set<Point> findConflictedFields(GameBoard sudokuBoard) {
        if (value.isEmpty()) {
            return Collections.emptySet();
        }
        Set<Point> res = new HashSet<>();
        for (GameField field : sudokuBoard.getAllFields()) {
            if (field.getPosition().equals(position)) continue;
            if (isSameSegment(field) && field.getValue().equals(value)) {
                res.add(field.getPosition());
            }
        }
        return res;
    }

    private boolean canModify() {
        return !locked;
    }
}
