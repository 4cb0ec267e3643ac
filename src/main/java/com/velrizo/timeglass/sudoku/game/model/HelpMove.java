/*
 * A pencil-mark move that adds or removes a set of candidate values on a board field, and can be
 * turned into its own undo.
 */
package com.velrizo.timeglass.sudoku.game.model;

import android.graphics.Point;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class HelpMove extends Move{
    private final Set<String> values;
    private final boolean addition;

    public HelpMove(Point position, Collection<String> values, boolean addition) {
        super(position, NumbersType.HELP_NUMBERS);
        // Copied into a HashSet, so duplicate values collapse and later changes to the caller's
        // collection do not reach the move.
        this.values = new HashSet<String>(values);
        this.addition = addition;
    }

    @Override
    public boolean execute(GameBoard board){
        // Acts on the board's focused field and returns whatever that field's add or remove call
        // reports.
        if(addition){
            return board.getFocus().addHelpValues(values);
        } else{
            return board.getFocus().removeHelpValues(values);
        }
    }

    /**
     * The same position and values with the opposite flag, so executing it reverses this move.
     */
    public Move inverted() {
        return new HelpMove(position, values, !addition);
    }

    public Set<String> getValues() {
        return values;
    }

    public boolean isAddition() {
        return addition;
    }

    @Override
    public String toString() {
        return "HelpMove{" +
                "position=" + position +
                "values=" + values +
                ", addition=" + addition +
                '}';
    }
}
