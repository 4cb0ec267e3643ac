/*
 * Lists the three states GameField.getState reports for a cell, with LOCKED taking precedence over
 * a main number.
 */
package com.velrizo.timeglass.sudoku.game.model;

public enum FieldState {
    HELP_NUMBERS, MAIN_NUMBER, LOCKED
}
