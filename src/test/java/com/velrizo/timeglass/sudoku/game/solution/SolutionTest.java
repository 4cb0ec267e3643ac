/*
 * Checks the Solution generator, SudokuRandomizer, and every puzzle in the raw level files.
 * isValidGrid tests a grid with one bitmask per row, column and box. givens counts clues while
 * checking each against the solution. countSolutions is a backtracking solver that stops trying
 * digits once a second solution appears, enough for a uniqueness check. The stored-puzzle test
 * also requires each level to have fewer givens on average than the one before.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrizo.timeglass.sudoku.game.model.GameBoardTest;
import com.velrizo.timeglass.sudoku.storage.SudokuDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Generated solutions, the randomizer, and the stored puzzles (read as SudokuStorage reads them). */
@RunWith(RobolectricTestRunner.class)
public class SolutionTest {

    @Test
    public void generatedSolutionsAreValidGrids() {
        // Each new Solution is generated afresh, so five draws sample several grids.
        for (int i = 0; i < 5; i++) assertTrue(isValidGrid(new Solution().getSolution()));
    }

    @Test
    public void randomizedPuzzleStaysAPuzzleOfItsRandomizedSolutionAndLeavesTheStoredOneAlone() {
        String line = GameBoardTest.PUZZLE;
        SudokuDefinition stored = new SudokuDefinition(line.substring(0, 81), line.substring(81), 4);
        // A snapshot of the stored definition, compared at the end to show randomize leaves it as
        // it was.
        String before = Arrays.deepToString(new Object[]{stored.getSolution(), stored.getBoard()});
        Set<String> boards = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            SudokuDefinition randomized = SudokuRandomizer.randomize(stored);
            assertEquals(4, randomized.getIndex());
            assertTrue(isValidGrid(randomized.getSolution()));
            // The first easy puzzle has 38 givens; the randomizer must keep that count, each
            // matching its randomized solution.
            assertEquals(38, givens(randomized, ""));
            boards.add(Arrays.deepToString(randomized.getBoard()));
        }
        // Forty draws from the same input must not all give the same board.
        assertTrue(boards.size() > 1);
        assertEquals(before, Arrays.deepToString(new Object[]{stored.getSolution(), stored.getBoard()}));
    }

    @Test
    public void everyStoredPuzzleIsAValidUniquePuzzleOfItsSolutionAndLevelsGetHarder() throws Exception {
        // 82 lies above any possible average (at most 81 givens), so the easy level passes the
        // first comparison whatever its average.
        double previousAverageGivens = 82;
        for (String level : new String[]{"easy", "medium", "hard", "expert"}) {
            int puzzles = 0, givens = 0;
            for (String line : Files.readAllLines(Paths.get("src/main/res/raw", level))) {
                // Blank lines are skipped and not counted as puzzles.
                if (line.trim().isEmpty()) continue;
                String where = level + " line " + puzzles++;
                // 162 digits: the solution's 81, then the board's 81.
                assertTrue(where, line.matches("[0-9]{162}"));
                SudokuDefinition definition = new SudokuDefinition(line.substring(0, 81), line.substring(81), 0);
                assertTrue(where, isValidGrid(definition.getSolution()));
                givens += givens(definition, where);
                // countSolutions fills and empties cells of this board in place and leaves it as
                // it was.
                assertEquals(where, 1, countSolutions(definition.getBoard(), 0));
            }
            assertTrue(level, puzzles >= 5);
            double averageGivens = (double) givens / puzzles;
            assertTrue(level + " has fewer givens than the level before", averageGivens < previousAverageGivens);
            previousAverageGivens = averageGivens;
        }
    }

    /** Checks that every given matches the solution and counts the givens. */
    private static int givens(SudokuDefinition definition, String where) {
        int count = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                int given = definition.getBoard()[x][y];
                if (given > 0) {
                    count++;
                    assertEquals(where, definition.getSolution()[x][y], given);
                }
            }
        }
        return count;
    }

    /** Every row, column and 3×3 box holds the digits 1 to 9 once each. */
    private static boolean isValidGrid(int[][] grid) {
        for (int i = 0; i < 9; i++) {
            int row = 0, column = 0, box = 0;
            for (int j = 0; j < 9; j++) {
                // Digit d sets bit d; a complete unit gives bits 1 to 9, 0x3FE, while a 0 (bit 0)
                // or a repeated digit (a missing bit) gives another mask.
                row |= 1 << grid[i][j];
                column |= 1 << grid[j][i];
                // i chooses the box and j the cell in it; e.g. i = 5, j = 7 reads row 3 + 2 = 5,
                // column 6 + 1 = 7.
                box |= 1 << grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            }
            if (row != 0x3FE || column != 0x3FE || box != 0x3FE) return false;
        }
        return true;
    }

    /** Solutions of a board (0 = free) from cell `from` on, counting no further than 2. */
    private static int countSolutions(int[][] board, int from) {
        if (from == 81) return 1;
        // Cells go in row-major order: from = 40 is row 4, column 4.
        int x = from / 9, y = from % 9;
        if (board[x][y] != 0) return countSolutions(board, from + 1);
        int found = 0;
        // found < 2 stops trying digits for this cell once two solutions are known.
        for (int digit = 1; digit <= 9 && found < 2; digit++) {
            boolean fits = true;
            for (int i = 0; i < 9; i++) {
                fits &= board[x][i] != digit && board[i][y] != digit && board[x / 3 * 3 + i / 3][y / 3 * 3 + i % 3] != digit;
            }
            if (fits) {
                board[x][y] = digit;
                found += countSolutions(board, from + 1);
                // Clears the trial digit so the board is unchanged after the search.
                board[x][y] = 0;
            }
        }
        return found;
    }
}
