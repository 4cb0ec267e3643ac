/*
 * Tests GameBoard moves on the first easy puzzle. boardOf turns an 81-digit solution plus 81-digit
 * board line into a board. at reads a cell by row and column, and main focuses a cell and then
 * makes a main move there. The tests cover candidate elimination, candidate and digit-first moves
 * with undo and redo, conflict and solution checks, auto-fill, reveal, locking and bookmarks.
 */
package com.velrizo.timeglass.sudoku.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.game.solution.EmptyInitializer;
import com.velrizo.timeglass.sudoku.game.solution.Solution;
import com.velrizo.timeglass.sudoku.storage.SudokuDefinition;
import com.velrizo.timeglass.sudoku.utils.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    /** First easy puzzle: solution, then the board (0 = free), each row by row. */
    public static final String PUZZLE = "365419827817235946924786531152894673639172458748563192473658219581927364296341785"
            + "300010807000200946004780500152090000639002400700560102000058009580920004090300705";

    /**
     * JUnit builds a new test instance for each test method, so every test starts from the
     * untouched puzzle.
     */
    private GameBoard board = boardOf(PUZZLE);

    /** As NewLevelInitializer builds a board from a stored definition. */
    public static GameBoard boardOf(String line) {
        SudokuDefinition definition = new SudokuDefinition(line.substring(0, 81), line.substring(81), 0);
        GameField[][] fields = new GameField[9][9];
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Row x, column y: the given at (0,4) is the fifth char of the board half, the 1
                // of 300010807.
                int digit = definition.getBoard()[x][y];
                // A nonzero digit becomes a given with that value; 0 becomes a free cell.
                fields[x][y] = digit > 0 ? new GameField(x, y, String.valueOf(digit)) : new GameField(x, y);
            }
        }
        return new GameBoard(fields, new Solution(definition.getSolution()), Difficulty.EASY, 0);
    }

    private GameField at(int x, int y) {
        return board.getField(new Point(x, y));
    }

    private static Optional<String> v(String digit) {
        // null becomes an empty value, which the moves treat as deleting.
        return digit == null ? Optional.<String>empty() : Optional.of(digit);
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private boolean main(int x, int y, String digit) {
        board.setFocus(at(x, y));
        // Returns whether the move changed the board.
        return board.makeMainMove(v(digit));
    }

    @Test
    public void mainMoveClearsItsDigitFromCandidatesInRowColumnAndBoxAndUndoBringsThemBack() {
        // (0,2) shares the row of (0,1), (1,1) its box, (5,1) its column, (5,5) none of them
        List<GameField> seen = Arrays.asList(at(0, 1), at(0, 2), at(1, 1), at(5, 1));
        // Candidates 6 and 2 go on (0,1) itself and its three peers, and on the unrelated (5,5).
        for (GameField field : seen) field.addHelpValues(set("6", "2"));
        at(5, 5).addHelpValues(set("6", "2"));
        assertTrue(main(0, 1, "6"));
        // Placing 6 drops 6 from the candidates of every listed cell, (0,1) included, leaving only
        // 2.
        for (GameField field : seen) assertEquals(set("2"), field.getHelpValues());
        assertEquals(set("6", "2"), at(5, 5).getHelpValues());
        assertFalse("the same value again is no move", board.makeMainMove(v("6")));

        // The focus is moved away first to show that undo puts it back on the undone cell.
        board.setFocus(at(8, 8));
        board.undoMove();
        assertEquals(at(0, 1), board.getFocus());
        assertTrue(at(0, 1).isFree());
        for (GameField field : seen) assertEquals(set("6", "2"), field.getHelpValues());
        board.redoMove();
        // Redo takes the 6 out of the candidates again.
        assertEquals(set("2"), at(0, 2).getHelpValues());

        // Undo again so the redo stack holds one move before the new move clears it.
        board.undoMove();
        main(0, 2, "5");
        assertFalse("a new move drops the redo stack", board.canRedo());
    }

    @Test
    public void helpMovesToggleDigitsDeleteClearsAllAndUndoWalksBack() {
        board.setFocus(at(0, 1));
        // 4 on, 5 on, 4 off, then null clears what is left; each changes the cell.
        for (String digit : new String[]{"4", "5", "4", null}) assertTrue(board.makeHelpMove(v(digit)));
        assertTrue(at(0, 1).getHelpValues().isEmpty());
        assertFalse("nothing left to delete", board.makeHelpMove(v(null)));
        // The first undo brings back {5} from the clear, the second {4, 5} from the 4 toggled off.
        board.undoMove();
        board.undoMove();
        assertEquals(set("4", "5"), at(0, 1).getHelpValues());
    }

    @Test
    public void digitFirstMovesPlaceToggleAndDeleteTheSelectedDigit() {
        at(0, 2).addHelpValue("6");
        board.setSelectedValue("6");
        board.setFocus(at(0, 1)); // touching a cell focuses it before the move
        // In digit-first input the touched cell gets the selected digit, and its peers lose it as
        // a candidate.
        assertTrue(board.makeDigitFirstMove(at(0, 1)));
        assertEquals(v("6"), at(0, 1).getValue());
        assertFalse(at(0, 2).hasHelpValue("6"));
        // The cell already holds 6, so another touch changes nothing.
        assertFalse(board.makeDigitFirstMove(at(0, 1)));
        board.setSelectedDelete();
        assertTrue(board.makeDigitFirstMove(at(0, 1)));
        assertTrue(at(0, 1).isFree());
        board.setSelectedValue("6");
        at(8, 5).addHelpValue("6"); // shares a line with (8, 7), not with the focus (0, 1)
        // Elimination follows the touched cell (8,7), not the focus.
        assertTrue(board.makeDigitFirstMove(at(8, 7)));
        assertFalse(at(8, 5).hasHelpValue("6"));

        // In candidate input the same touches toggle candidates instead of placing digits.
        board.setInputMainNumbers(false);
        board.setSelectedValue("3");
        assertTrue(board.makeDigitFirstMove(at(0, 2)));
        assertEquals(set("3"), at(0, 2).getHelpValues());
        // A second touch with 3 toggles it off and still counts as a move.
        assertTrue(board.makeDigitFirstMove(at(0, 2)));
        at(0, 2).addHelpValues(set("1", "2"));
        board.setSelectedDelete();
        assertTrue(board.makeDigitFirstMove(at(0, 2)));
        assertFalse("nothing left to delete", board.makeDigitFirstMove(at(0, 2)));
        // One undo restores both 1 and 2, so the delete was a single move.
        board.undoMove();
        assertEquals(set("1", "2"), at(0, 2).getHelpValues());
    }

    @Test
    public void conflictsWrongEntriesSolvedStateAndShownSolution() {
        // The untouched puzzle has no conflicts and no wrong entries.
        assertTrue(board.findConflicts().isEmpty());
        assertTrue(board.validateSolution().isEmpty());
        assertFalse("a check alone makes the game not genuine", board.isGenuineSolution());
        main(0, 1, "1"); // the given at (0,4) is 1; the solution has 6
        main(0, 2, "5"); // right
        // A conflict marks both clashing cells, the given too, whereas validateSolution lists only
        // the entry that differs from the solution.
        assertEquals(new HashSet<>(Arrays.asList(new Point(0, 4), new Point(0, 1))), board.findConflicts());
        assertEquals(Collections.singleton(new Point(0, 1)), board.validateSolution());
        assertFalse(board.isSolved());

        // Filling in the whole solution makes the board solved.
        board.showSolution();
        assertEquals(v("6"), at(0, 1).getValue());
        assertTrue(board.isSolved());
        main(0, 1, "5"); // full grid, two 5s in row 0
        assertFalse(board.isSolved());
        // With a game result set, the board counts as solved even though the grid now holds a
        // clash.
        board.setGameResult(new GameResult(Difficulty.EASY, 1, 1, 1, false));
        assertTrue(board.isSolved());
    }

    @Test
    public void autoFillGivesEachFreeCellTheDigitsItsRowColumnAndBoxLack() {
        board.autoFillCandidates();
        // Auto-fill also marks the game as not genuine.
        assertFalse(board.isGenuineSolution());
        for (GameField field : board.getAllFields()) {
            if (field.hasValue()) continue;
            List<String> expected = new ArrayList<>();
            for (String digit : GameUtils.ALL_VALUES) {
                boolean seen = false;
                for (GameField other : board.getAllFields()) {
                    // A filled cell sharing a segment with field and holding digit rules that
                    // digit out.
                    seen |= other.isSameSegment(field) && other.getValue().equals(v(digit));
                }
                if (!seen) expected.add(digit);
            }
            // Comparing as lists also requires the candidates to iterate in ALL_VALUES order.
            assertEquals(field.toString(), expected, new ArrayList<>(field.getHelpValues()));
        }
    }

    @Test
    public void revealOneNumberPlacesTheSolutionDigitUndoablyUntilTheGridIsFull() {
        // Fills one free cell with its solution digit and returns that cell.
        GameField revealed = board.revealOneNumber().get();
        Point p = revealed.getPosition();
        assertEquals(v(board.getSolution().getValue(p.x, p.y)), revealed.getValue());
        assertEquals(revealed, board.getFocus());
        // The reveal also asks for the focus to be forced onto that cell, which popForceFocus
        // reports.
        assertTrue(board.popForceFocus());
        assertFalse(board.isGenuineSolution());
        // The reveal is one undoable move.
        board.undoMove();
        assertTrue(revealed.isFree());

        board.showSolution();
        board.setGenuineSolution(true);
        // With every cell filled nothing is left to reveal, and the genuine flag set just before
        // stays as it is.
        assertTrue(board.revealOneNumber().isEmpty());
        assertTrue(board.isGenuineSolution());
    }

    @Test
    public void lockFixesEnteredValuesAndDropsHistoryAndBookmarkResetKeepsThemUnlockFreesThem() {
        // Starts from an empty board so a value can be entered and then locked.
        board = new EmptyInitializer().initBoard();
        main(4, 4, "5");
        board.saveBookmark();

        // Locking returns true and turns entered values into LOCKED cells; free cells stay in
        // HELP_NUMBERS state.
        assertTrue(board.switchLock());
        assertEquals(FieldState.LOCKED, at(4, 4).getState());
        assertEquals(FieldState.HELP_NUMBERS, at(4, 5).getState());
        // Locking also clears the undo history and the bookmark.
        assertFalse(board.canUndo());
        assertFalse(board.hasBookmark());
        // A locked cell refuses a new digit.
        assertFalse(main(4, 4, "6"));
        main(4, 5, "3");
        at(4, 6).addHelpValue("3");
        // Reset keeps the locked 5 and clears the entry and candidate made after locking, leaving
        // no history.
        board.reset();
        assertEquals(v("5"), at(4, 4).getValue());
        assertTrue(at(4, 5).isFree() && at(4, 6).getHelpValues().isEmpty());
        assertFalse(board.canUndo());

        // A second switch unlocks, returns false, and the cell becomes an ordinary entered value
        // again.
        assertFalse(board.switchLock());
        assertEquals(FieldState.MAIN_NUMBER, at(4, 4).getState());
        assertTrue(main(4, 4, "6"));
    }

    @Test
    public void bookmarkBringsBackCellsAndHistoryAndIgnoresLaterEdits() {
        main(0, 1, "6");
        main(0, 2, "5");
        // Now the history holds one move (6 at (0,1)) and the redo stack one (5 at (0,2)).
        board.undoMove();
        // Added directly, not as a move, so only the bookmark's copy of the cells can bring it
        // back.
        at(0, 3).addHelpValue("4");
        board.saveBookmark();

        main(0, 1, "9");
        main(0, 3, "4");
        // Two rounds show the bookmark survives a load and can be loaded again.
        for (int round = 0; round < 2; round++) {
            // A candidate added after saving, which each load must remove.
            at(0, 5).addHelpValue("9");
            assertTrue(board.loadBookmark());
            assertEquals(v("6"), at(0, 1).getValue());
            assertTrue(at(0, 2).isFree() && at(0, 3).isFree());
            assertEquals(set("4"), at(0, 3).getHelpValues());
            assertTrue(at(0, 5).getHelpValues().isEmpty());
            assertEquals(1, board.getMovesHistory().size());
            assertEquals(1, board.getUndoneMoves().size());
            // The cell found at (0,3) is also in getAllFields, so the grid and the field list
            // agree after loading.
            assertTrue(board.getAllFields().contains(at(0, 3)));
            if (round == 0) {
                // the focus stayed on (0,3), which held a 4 before loading: typing 4 there is a move
                assertTrue(board.makeMainMove(v("4")));
                board.undoMove();
                assertTrue(at(0, 3).isFree());
            } else {
                // The redo stack loaded with the bookmark brings back 5 at (0,2).
                board.redoMove();
                assertEquals(v("5"), at(0, 2).getValue());
            }
        }
    }
}
