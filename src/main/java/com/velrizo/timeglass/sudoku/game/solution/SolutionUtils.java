/*
 * Random helpers for the generator, which shuffle the digits 1 to 9 and log a grid as
 * comma-separated lines.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Random;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public class SolutionUtils {
    private static final Random random = new Random();


    public static int[] shuffledRow() {
        return shuffle(new int[]{ 1, 2, 3, 4, 5, 6, 7, 8, 9 });
    }

    /**
     * An in-place Fisher–Yates shuffle that returns the same array it was given.
     */
    public static int[] shuffle(final int[] arr) {
        for (int i = arr.length; i > 1; i--) {
            // Swaps position i-1 with a random index from 0 to i-1, so each ordering is equally
            // likely.
            swap(arr, i - 1, random.nextInt(i));
        }
        return arr;
    }

    public static void printSolution(int[][] s) {
        final StringBuilder builder = new StringBuilder();
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                builder.append(s[x][y]).append(", ");
            }
            builder.append("\n");
        }
        Logger.log("Solution: \n%s", builder.toString());
    }

    private static void swap(int[] arr, int i1, int i2) {
        int tmp = arr[i1];
        arr[i1] = arr[i2];
        arr[i2] = tmp;
    }
}
