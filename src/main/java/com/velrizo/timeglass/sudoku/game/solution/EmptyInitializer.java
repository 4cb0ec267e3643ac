/*
 * Creates a board where every field is empty, while the generator still builds a full random
 * solution.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameField;

public class EmptyInitializer extends BaseInitializer {

    public EmptyInitializer() {
        // The no-argument Solution constructor runs the backtracking generator.
        solution = new Solution();
    }

    @Override protected GameField getGameField(Solution s, int x, int y) {
        return new GameField(x, y);
    }

    @Override public Difficulty getDifficulty() {
        return Difficulty.EMPTY;
    }

}
