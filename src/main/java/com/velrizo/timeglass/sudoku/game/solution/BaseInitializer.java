/*
 * Builds a GameBoard by filling a square grid of fields through a per-cell hook that subclasses
 * supply. The board also takes the subclass's solution, difficulty and level index.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public abstract class BaseInitializer implements BoardInitializer {

    /**
     * Subclasses must assign this before initBoard runs, because it is passed both to the cell
     * hook and to the board.
     */
    protected Solution solution;
    /**
     * Stays -1 unless a subclass sets it from a stored level.
     */
    protected int levelIndex = -1;

    @Override
    public GameBoard initBoard() {
        return new GameBoard(initFields(solution), solution, getDifficulty(), levelIndex);
    }

    private GameField[][] initFields(Solution s) {
        GameField[][] fields = new GameField[BOARD_SIZE][BOARD_SIZE];
        // The first index is x and the second is y, the same layout that Solution and GameField
        // use.
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                fields[x][y] = getGameField(s, x, y);
            }
        }
        return fields;
    }

    protected abstract GameField getGameField(Solution s, int x, int y);

    public abstract Difficulty getDifficulty();

}
