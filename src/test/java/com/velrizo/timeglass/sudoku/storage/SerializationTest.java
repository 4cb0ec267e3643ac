/*
 * Round-trips a game in progress through GameStorage into SharedPreferences and compares a text
 * dump of every readable part of the board before and after: its history, its undone moves and its
 * bookmark. A second test round-trips results, statistics and optional strings through
 * SerializationUtils.
 */
package com.velrizo.timeglass.sudoku.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Bookmark;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameBoardTest;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.game.model.HelpMove;
import com.velrizo.timeglass.sudoku.game.model.MainMove;
import com.velrizo.timeglass.sudoku.utils.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SerializationTest {

    @Test
    public void aGameInProgressComesBackEqualInEveryPart() {
        GameBoard board = GameBoardTest.boardOf(GameBoardTest.PUZZLE);
        // Placing the candidate first gives the next main move a non-empty set of removed help
        // fields to round-trip.
        board.getField(new Point(0, 3)).addHelpValue("6");
        board.setFocus(board.getField(new Point(0, 1)));
        board.makeMainMove(Optional.of("6")); // also clears the candidate 6 at (0,3)
        board.setFocus(board.getField(new Point(0, 2)));
        board.makeHelpMove(Optional.of("5"));
        board.makeHelpMove(Optional.of("9"));
        // The bookmark holds the fields and the three moves made so far, so its parts are compared
        // too.
        board.saveBookmark();
        board.setFocus(board.getField(new Point(8, 8)));
        board.makeMainMove(Optional.of("5"));
        board.makeMainMove(Optional.of("7"));
        // After the undo the move to 7 is expected in the undone list and the move to 5 stays in
        // history, so both lists carry data.
        board.undoMove();
        board.getStopWatch().set(90000);
        board.setInputMainNumbers(false);
        board.setSelectedValue("3");
        board.setGenuineSolution(false);
        board.setUsedMoves(11);

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The new-game part and the progress part are written by separate calls into one editor
        // and committed together.
        GameStorage.writeNewGame(editor, board);
        GameStorage.writeGameProgress(editor, board);
        editor.commit();
        // readGame gives null for a difficulty with no saved game; this board is stored under
        // EASY.
        assertNull(GameStorage.readGame(prefs, Difficulty.MEDIUM));
        assertEquals(describe(board), describe(GameStorage.readGame(prefs, Difficulty.EASY)));

        // Only the progress is rewritten here, so selecting delete must reach storage through
        // writeGameProgress alone.
        board.setSelectedDelete();
        GameStorage.writeGameProgress(editor, board);
        editor.commit();
        assertTrue(GameStorage.readGame(prefs, Difficulty.EASY).isSelectedDelete());
    }

    @Test
    public void resultsStatsAndOptionalValuesRoundTrip() {
        // The first timestamp exceeds the int range and the last result is not genuine, so both
        // long values and the flag are checked.
        List<GameResult> results = Arrays.asList(
                new GameResult(Difficulty.EXPERT, 754321, 1700000000123L, 93, true),
                new GameResult(Difficulty.EASY, 5, 6, 7, false));
        StringBuilder read = new StringBuilder();
        for (GameResult r : SerializationUtils.deserializeToLocalResultsCollection(SerializationUtils.serialize(results))) {
            read.append(Arrays.asList(r.getDifficulty(), r.getResultTime(), r.getTimestamp(), r.getMoves(), r.wasGenuine()));
        }
        // Each result prints as the list of its five fields, in the order appended above.
        assertEquals("[EXPERT, 754321, 1700000000123, 93, true][EASY, 5, 6, 7, false]", read.toString());

        // 5400000000 exceeds Integer.MAX_VALUE (2147483647), so totalTime has to survive as a
        // long.
        Statistics.Stats stats = SerializationUtils.deserializeToStats(
                SerializationUtils.serialize(new Statistics.Stats(3, 2, 5400000000L, 400)));
        assertEquals("3 2 5400000000 400",
                stats.started + " " + stats.completed + " " + stats.totalTime + " " + stats.totalTimeCompleted);

        // Both a present and an empty value must come back equal.
        for (Optional<String> value : Arrays.asList(Optional.of("7"), Optional.<String>empty())) {
            assertEquals(value, SerializationUtils.deserializeToOptionalString(SerializationUtils.serialize(value)));
        }
    }

    /**
     * Joins every compared property into one string, so a single assertEquals reports any
     * difference; getBookmark().get() relies on the bookmark saved in the first test.
     */
    private static String describe(GameBoard board) {
        Bookmark mark = board.getBookmark().get();
        return Arrays.asList(board.getDifficulty(), board.getLevelIndex(), board.getStopWatch().getTime(),
                Arrays.deepToString(board.getSolution().getSolution()), board.isInputMainNumbers(),
                board.hasDigitSelected(), board.getSelectedValue(), board.isGenuineSolution(), board.isLocked(),
                board.getUsedMoves(), describe(board.getAllFields()), describe(board.getMovesHistory()),
                describe(board.getUndoneMoves()), describe(mark.getFields()), describe(mark.getMoves()),
                describe(mark.getUndoneMoves())).toString();
    }

    /**
     * Items that are neither GameField nor MainMove are cast to HelpMove, so any other type throws
     * ClassCastException.
     */
    private static String describe(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item instanceof GameField) {
                GameField f = (GameField) item;
                sb.append(Arrays.asList(f.getPosition(), f.getState(), f.getValue(), f.getHelpValues()));
            } else if (item instanceof MainMove) {
                MainMove m = (MainMove) item;
                sb.append(Arrays.asList(m.getPosition(), m.getOldValue(), m.getNewValue(),
                        m.getRemovedHelpFields(), m.getAddedHelpFields()));
            } else {
                HelpMove m = (HelpMove) item;
                sb.append(Arrays.asList(m.getPosition(), m.getValues(), m.isAddition()));
            }
        }
        return sb.toString();
    }
}
