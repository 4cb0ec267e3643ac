/*
 * Starts a level by taking a stored sudoku for the chosen difficulty and randomizing it. The
 * randomized solution and givens then fill the board.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.storage.SudokuDefinition;

public class NewLevelInitializer extends BaseInitializer {

    private final Difficulty difficulty;
    private final int[][] board;

    /**
     * Private, so instances come only from the four difficulty factories below.
     */
    private NewLevelInitializer(Difficulty difficulty) {
        this.difficulty = difficulty;
        SudokuDefinition sudokuDefinition = GameState.someSudoku(difficulty);
        // Randomizing the stored definition keeps the same level index while changing the digits
        // and the board's orientation.
        SudokuDefinition randomizedDefinition = SudokuRandomizer.randomize(sudokuDefinition);
        solution = new Solution(randomizedDefinition.getSolution());
        board = randomizedDefinition.getBoard();
        levelIndex = randomizedDefinition.getIndex();
    }

    public static NewLevelInitializer easy() {
        return new NewLevelInitializer(Difficulty.EASY);
    }

    public static NewLevelInitializer medium() {
        return new NewLevelInitializer(Difficulty.MEDIUM);
    }

    public static NewLevelInitializer hard() {
        return new NewLevelInitializer(Difficulty.HARD);
    }

    public static NewLevelInitializer expert() {
        return new NewLevelInitializer(Difficulty.EXPERT);
    }

    @Override protected GameField getGameField(Solution s, int x, int y) {
        // A positive entry becomes a given field holding that digit, and zero or a negative entry
        // becomes an empty field.
        return board[x][y] > 0
                ? new GameField(x, y, String.valueOf(board[x][y]))
                : new GameField(x, y);
    }

    @Override public Difficulty getDifficulty() {
        return difficulty;
    }
}
