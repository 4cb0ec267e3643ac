/*
 * Whether a move targets main numbers or help numbers, and switchMode toggles between the two
 * kinds.
 */
package com.velrizo.timeglass.sudoku.game.model;

public enum NumbersType {
    MAIN_NUMBERS,
    HELP_NUMBERS;

    NumbersType switchMode(){
        return values()[(ordinal() + 1) % 2];
    }
}
