package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.utils.Logger;

/**
 * 9×9 grid of digits 1–9, with 0 meaning not yet filled.
 */
public class Solution {
    private int[][] solution;
    private int steps;

    public Solution() {
        solution = new int[9][9];
        steps = 0;
        final long start = System.nanoTime();
        Logger.log("Generating level...");
        boolean solved = false;
        // Seeds solution[0] with a random permutation and backtracks; a failed attempt retries
        // with a new seed.
        while (!solved) {
            randomizeBase();
            solved = solve(0, 0);
        }
        Logger.log("Level generated, took %d us and %d steps", ((System.nanoTime() - start) / 1000),
                steps);
        SolutionUtils.printSolution(solution);
    }

    public Solution(int[][] solution) {
        this.solution = new int[9][9];
        steps = 0;
        // Kept by reference, so later changes by the caller show through.
        this.solution = solution;
    }

    public int[][] getSolution() {
        return solution;
    }

    /**
     * Returns "0" for an unfilled cell.
     */
    public String getValue(int x, int y) {
        return String.valueOf(solution[x][y]);
    }

    private void randomizeBase() {
        solution[0] = SolutionUtils.shuffledRow();
    }

    /**
     * Walks x 0–8 for each y, then moves to the next y; finishing y = 8 means solved.
     */
    private boolean solve(final int x, final int y) {
        if (x == 9) {
            if (y + 1 == 9) {
                return true;
            }
            return solve(0, y + 1);
        }
        // Preset cells, such as the seeded solution[0], are skipped rather than changed.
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
        // Cleared on backtrack so later legality checks don't see it.
        solution[x][y] = 0;
        return false;
    }

    private boolean isLegal(final int x, final int y, final int val) {
        // Counted only for the log line.
        steps++;
        for (int col = 0; col < 9; col++) {
            if (val == solution[col][y]) {
                return false;
            }
        }

        for (int row = 0; row < 9; row++) {
            if (val == solution[x][row]) {
                return false;
            }
        }
        final int bx = (x / 3) * 3;
        final int by = (y / 3) * 3;
        for (int xx = 0; xx < 3; xx++) {
            for (int yy = 0; yy < 3; yy++) {
                if (val == solution[xx + bx][yy + by]) {
                    return false;
                }
            }
        }

        return true;
    }


}
