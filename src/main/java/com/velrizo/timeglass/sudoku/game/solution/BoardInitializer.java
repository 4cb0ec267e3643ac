/*
 * Anything that can produce a ready GameBoard.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.game.model.GameBoard;

public interface BoardInitializer {
    public GameBoard initBoard();
}
