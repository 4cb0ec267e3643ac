/*
 * A move that sets a field's main value and also adjusts pencil marks on other fields, with an
 * inverse for undo.
 */
package com.velrizo.timeglass.sudoku.game.model;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.Set;

public class MainMove extends Move{
    private final Optional<String> oldValue, newValue;
    private final Set<Point> removedHelpFields, addedHelpFields;


    /**
     * The point sets are stored as given, not copied.
     */
    public MainMove(Point position, Optional<String> oldValue, Optional<String> newValue,
            Set<Point> removedHelpFields, Set<Point> addedHelpFields) {
        super(position, NumbersType.MAIN_NUMBERS);
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.removedHelpFields = removedHelpFields;
        this.addedHelpFields = addedHelpFields;
    }

    public Optional<String> getOldValue() {
        return oldValue;
    }

    public Optional<String> getNewValue() {
        return newValue;
    }

    public Set<Point> getRemovedHelpFields() {
        return removedHelpFields;
    }

    public Set<Point> getAddedHelpFields() {
        return addedHelpFields;
    }

    @Override
    public MainMove inverted() {
        // Swaps the old and new values and also swaps the added and removed sets. For example, if
        // placing 5 over an empty cell removed pencil 5 at some points, the inverse clears the
        // cell and re-adds pencil 5 at those same points.
        return new MainMove(position, newValue, oldValue, addedHelpFields, removedHelpFields);
    }

    @Override
    public boolean execute(GameBoard board) {
        // Pencil marks change only when the focused field accepts the new value; otherwise the
        // move reports false and leaves the other fields alone.
        if(board.getFocus().setValue(newValue)){
            for(Point location  : removedHelpFields){
                // newValue must be present whenever removedHelpFields is non-empty, and oldValue
                // must be present whenever addedHelpFields is non-empty, because get is called on
                // them.
                board.getField(location).removeHelpValue(newValue.get());
            }
            for(Point location : addedHelpFields){
                board.getField(location).addHelpValue(oldValue.get());
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "MainMove{" +
                "position=" + position +
                "oldValue=" + oldValue +
                ", newValue=" + newValue +
                '}';
    }
}
