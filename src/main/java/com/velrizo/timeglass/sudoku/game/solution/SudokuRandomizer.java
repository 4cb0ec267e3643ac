/*
 * Disguises a stored sudoku by relabelling its digits, rotating it a random number of quarter
 * turns and optionally mirroring it. The same permutation and transforms are applied to both the
 * solution and the board, so the givens still match the solution.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import com.velrizo.timeglass.sudoku.storage.SudokuDefinition;

import org.apache.commons.lang.math.RandomUtils;

public class SudokuRandomizer {

    public static SudokuDefinition randomize(SudokuDefinition sudoku) {
        int[] permutator = SolutionUtils.shuffledRow();
        // Picks 0 to 3 quarter turns.
        int rotations = RandomUtils.nextInt(4);
        boolean mirror = RandomUtils.nextBoolean();
        int[][] solution = mirror(rotate(permute(sudoku.getSolution(), permutator), rotations), mirror);
        int[][] board = mirror(rotate(permute(sudoku.getBoard(), permutator), rotations), mirror);

        return new SudokuDefinition(solution, board, sudoku.getIndex());
    }

    /**
     * Reverses the order of the first index into a new array; when doMirror is false, the original
     * array is returned unchanged.
     */
    public static int[][] mirror(int[][] matrix, boolean doMirror) {
        if (!doMirror) {
            return matrix;
        }
        int len = matrix.length;
        int[][] _matrix = new int[len][len];
        for (int i = 0; i < len; i++) {
            System.arraycopy(matrix[len - i - 1], 0, _matrix[i], 0, len);
        }
        return _matrix;
    }

    /**
     * Zero turns returns the same array instance rather than a copy.
     */
    public static int[][] rotate(int[][] matrix, int rotationsRemaining) {
        if (rotationsRemaining == 0) {
            return matrix;
        }
        for (int i = 0; i < rotationsRemaining; i++) {
            matrix = rotate(matrix);
        }
        return matrix;
    }

    public static int[][] rotate(int[][] matrix) {
        int len = matrix.length;
        int[][] _matrix = new int[len][len];
        for (int i = 0; i < len; i++) {
            for (int ii = 0; ii < len; ii++) {
                // A quarter turn of a square matrix; with a length of 9, _matrix[0][0] takes
                // matrix[8][0].
                _matrix[i][ii] = matrix[len - ii - 1][i];
            }
        }
        return _matrix;
    }

    public static int[][] permute(int[][] matrix, int[] permutator) {
        int len = matrix.length;
        int[][] _matrix = new int[len][len];
        for (int i = 0; i < len; i++) {
            for (int ii = 0; ii < len; ii++) {
                int num = matrix[i][ii];
                // Digit d becomes permutator[d-1], so if permutator[2] is 7, every 3 turns into 7;
                // empty cells stay 0.
                if (num > 0) _matrix[i][ii] = permutator[num - 1];
            }
        }
        return _matrix;
    }

}
