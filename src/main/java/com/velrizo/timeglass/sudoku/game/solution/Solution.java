/*
 * Holds a complete sudoku grid, either passed in or generated. To generate one, it shuffles the
 * first line and then fills the remaining cells by randomized backtracking, retrying until it
 * succeeds. It also logs the time taken and the number of legality checks.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.utils.Logger;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;
import static com.velrizo.timeglass.sudoku.game.Constants.BOX_SIZE;

public class Solution {
    private int[][] solution;
    /**
     * Counts isLegal calls, not placed digits.
     */
    private int steps;

    public Solution() {
        solution = new int[BOARD_SIZE][BOARD_SIZE];
        steps = 0;
        final long start = System.nanoTime();
        Logger.log("Generating level...");
        boolean solved = false;
        // Retries with a new shuffled first line whenever the search fails; a failed search resets
        // every cell it filled back to 0.
        while (!solved) {
            randomizeBase();
            solved = solve(0, 0);
        }
        Logger.log("Level generated, took %d us and %d steps", ((System.nanoTime() - start) / 1000),
                steps);
        SolutionUtils.printSolution(solution);
    }

    /**
     * The passed array is used directly, so later changes to it are visible through getSolution.
     */
    public Solution(int[][] solution) {
        this.solution = new int[BOARD_SIZE][BOARD_SIZE];
        steps = 0;
        this.solution = solution;
    }

    public int[][] getSolution() {
        return solution;
    }

    public String getValue(int x, int y) {
        return String.valueOf(solution[x][y]);
    }

    private void randomizeBase() {
        solution[0] = SolutionUtils.shuffledRow();
    }

    /**
     * Walks x across each y line and then moves to the next y. Reaching x equal to BOARD_SIZE on
     * the last y means every cell is filled.
     */
    private boolean solve(final int x, final int y) {
        if (x == BOARD_SIZE) {
            if (y + 1 == BOARD_SIZE) {
                return true;
            }
            return solve(0, y + 1);
        }
        // Prefilled cells, namely the shuffled base line, are skipped rather than tried again.
        if (solution[x][y] != 0) {
            return solve(x + 1, y);
        }
        int[] possibility = SolutionUtils.shuffledRow();
        for (int value : possibility) {
            if (isLegal(x, y, value)) {
                solution[x][y] = value;
                if (solve(x + 1, y)) {
                    return true;
                }
            }
        }
        // Clearing the cell before backtracking keeps a failed value from blocking later legality
        // checks.
        solution[x][y] = 0;
        return false;
    }

    private boolean isLegal(final int x, final int y, final int val) {
        steps++;
        for (int col = 0; col < BOARD_SIZE; col++) {
            if (val == solution[col][y]) {
                return false;
            }
        }

        for (int row = 0; row < BOARD_SIZE; row++) {
            if (val == solution[x][row]) {
                return false;
            }
        }
        // Rounds down to the start of the box; for example, x=7 with a box size of 3 gives 6.
        final int bx = (x / BOX_SIZE) * BOX_SIZE;
        final int by = (y / BOX_SIZE) * BOX_SIZE;
        for (int xx = 0; xx < BOX_SIZE; xx++) {
            for (int yy = 0; yy < BOX_SIZE; yy++) {
                if (val == solution[xx + bx][yy + by]) {
                    return false;
                }
            }
        }

        return true;
    }


}
