/*
 * Holds one puzzle's solution grid, starting board and index. It is built either from digit
 * strings or from ready arrays, which are stored and returned as the same references.
 */
package com.velrizo.timeglass.sudoku.storage;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public class SudokuDefinition {
    private final int[][] solution;
    private final int[][] board;
    private final int index;

    public SudokuDefinition(String solution, String board, int index) {
        this.solution = read(solution);
        this.board = read(board);
        this.index = index;
    }

    public SudokuDefinition(int[][] solution, int[][] board, int index) {
        this.solution = solution;
        this.board = board;
        this.index = index;
    }

    /**
     * Reads the string one digit per cell, row by row, at x * BOARD_SIZE + y. It needs at least
     * BOARD_SIZE squared digit characters.
     */
    private int[][] read(String string) {
        int[][] n = new int[BOARD_SIZE][BOARD_SIZE];

        for (int x = 0; x < BOARD_SIZE; ++x) {
            for (int y = 0; y < BOARD_SIZE; ++y) {
                n[x][y] = Integer.valueOf(Character.toString(string.charAt((x * BOARD_SIZE) + y)));
            }
        }

        return n;
    }

    public int[][] getSolution() {
        return solution;
    }

    public int[][] getBoard() {
        return board;
    }

    public int getIndex() {
        return index;
    }
}
