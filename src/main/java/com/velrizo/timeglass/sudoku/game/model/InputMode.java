/*
 * The two input orders, either cell first or digit first, and switchMode flips between them.
 */
package com.velrizo.timeglass.sudoku.game.model;

public enum InputMode {
    CELL_FIRST,
    DIGIT_FIRST;

    public InputMode switchMode(){
        return values()[(ordinal() + 1) % 2];
    }
}
