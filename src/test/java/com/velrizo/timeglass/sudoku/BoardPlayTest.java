/*
 * Drives the main menu and board screens under Robolectric the way a player would. The helpers at
 * the end turn cell positions into taps at cell centres, press digit and tool buttons, pick menu
 * items, and answer dialogs looked up by tag. The tests then read the game model, the private
 * button counters and the board view's conflict set, and compare them. Time moves only through
 * tick, which idles the paused main looper, so the clock and save checks depend on the exact order
 * of clicks and ticks. Several tests call newProcess between steps to check what survived in
 * preferences, and sol reads each puzzle's own solution so a test can enter a right or a wrong
 * digit on purpose.
 */
package com.velrizo.timeglass.sudoku;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.FieldState;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.storage.SerializationUtils;
import com.velrizo.timeglass.sudoku.view.BoardView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Plays through the main menu and the board. StopWatch is instrumented so that its
 * System.currentTimeMillis follows the paused looper's clock; boards get window focus by hand, as
 * Robolectric gives none.
 */
@Config(instrumentedPackages = "com.velrizo.timeglass.sudoku.utils.StopWatch")
public class BoardPlayTest extends ScreenTestSupport {

    /**
     * The array is indexed by digit minus one, so DIGITS[d - 1] is the button for digit d; enter,
     * counter and clash all depend on this order.
     */
    private static final int[] DIGITS = {R.id.board_button_1, R.id.board_button_2, R.id.board_button_3,
            R.id.board_button_4, R.id.board_button_5, R.id.board_button_6, R.id.board_button_7,
            R.id.board_button_8, R.id.board_button_9};
    /**
     * Short names for the main menu's easy button and the board's tools. As the tests use them,
     * CANDIDATES switches between entering digits and candidates, and MODE switches between
     * cell-first and digit-first input.
     */
    private static final int EASY = R.id.main_menu_button_easy_game, CANDIDATES = R.id.board_button_switch_numbers_type,
            MODE = R.id.board_button_switch_input_mode, UNDO = R.id.board_button_undo, REDO = R.id.board_button_redo,
            DELETE = R.id.board_button_delete, BOOKMARK = R.id.board_button_bookmark;

    /**
     * For each rated level, checks that every given is locked and matches the solution, and that
     * each digit button's counter equals the model's count. On the free game, a locked digit
     * ignores new entries until the board is unlocked.
     */
    @Test
    public void newGameAtEachLevelAndAFreeBoardThatLocks() throws Exception {
        // The buttons, files and names arrays are read in parallel by the same index, so their
        // lengths and orders must match.
        int[] buttons = {EASY, R.id.main_menu_button_medium_game, R.id.main_menu_button_hard_game,
                R.id.main_menu_button_expert_game};
        int[] files = {R.raw.easy, R.raw.medium, R.raw.hard, R.raw.expert};
        String[] names = {"Easy", "Medium", "Hard", "Expert"};
        for (int i = 0; i < 4; i++) {
            BoardActivity board = play(buttons[i]);
            GameBoard game = board.getBoard();
            assertEquals(names[i], board.getSupportActionBar().getTitle());
            int givens = 0;
            for (GameField field : game.getAllFields()) {
                if (field.hasValue()) {
                    givens++;
                    assertEquals(FieldState.LOCKED, field.getState());
                    // The solution digit is turned into a string to compare with the cell's
                    // Optional value.
                    assertEquals("" + sol(game, field.getPosition()), field.getValue().get());
                }
            }
            // the level's own puzzle: its line in the level's file has as many givens
            assertEquals(puzzle(board, files[i], game.getLevelIndex()).substring(81).replace("0", "").length(), givens);
            // Each digit button's counter must match getValuesCount for that digit, for example
            // how many 5s are on the board.
            for (int v = 1; v <= 9; v++) {
                assertEquals(game.getValuesCount("" + v), counter(board, v));
            }
        }

        // Every cell of a free game starts in HELP_NUMBERS, so nothing is locked and any cell can
        // be typed into.
        BoardActivity board = play(R.id.main_menu_button_empty_game);
        GameBoard game = board.getBoard();
        assertEquals("Free game", board.getSupportActionBar().getTitle());
        assertTrue(game.getAllFields().stream().allMatch(f -> f.getState() == FieldState.HELP_NUMBERS));
        // The centre cell of the 9 by 9 grid.
        Point cell = new Point(4, 4);
        enter(board, cell, 7);
        confirm(board, R.id.menu_lock, "lockUnlock");
        assertEquals(FieldState.LOCKED, game.getField(cell).getState());
        // While the board is locked, entering 3 leaves the locked 7 in place.
        enter(board, cell, 3);
        assertEquals("7", at(game, cell));
        // A second lock toggle unlocks the board, so the next entry replaces 7 with 3.
        confirm(board, R.id.menu_lock, "lockUnlock");
        enter(board, cell, 3);
        assertEquals("3", at(game, cell));
    }

    /**
     * Resume starts disabled. After one medium move and four seconds, returning to the menu
     * enables it. Choosing medium again shows the gameInProgress dialog instead of starting a
     * board, so newGame returns null.
     */
    @Test
    public void aLevelInProgressAsksToResumeOrStartAnew() throws Exception {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertFalse(menu.findViewById(R.id.main_menu_resume).isEnabled());
        BoardActivity board = newGame(menu, R.id.main_menu_button_medium_game);
        GameBoard first = board.getBoard();
        // An always-true predicate takes the first free cell in getAllFields order.
        Point cell = freeCell(first, p -> true);
        enter(board, cell, 5);
        // Four seconds on the looper clock, checked at the end as abandoned play time.
        tick(4);

        menu = back(board);
        assertTrue(menu.findViewById(R.id.main_menu_resume).isEnabled());
        assertNull(newGame(menu, R.id.main_menu_button_medium_game));
        // The negative button keeps the current game: the same GameBoard object, with 5 still in
        // the cell.
        press(menu, "gameInProgress", BUTTON_NEGATIVE);
        board = startNext(menu, BoardActivity.class);
        assertSame(first, board.getBoard());
        assertEquals("5", at(first, cell));

        menu = back(board);
        click(menu, R.id.main_menu_resume);
        board = startNext(menu, BoardActivity.class);
        assertSame(first, board.getBoard());

        menu = back(board);
        click(menu, R.id.main_menu_button_medium_game);
        // The positive button replaces the game. The abandoned one still counts as started, so two
        // medium starts are recorded, and its four looper seconds go into total time, which is why
        // the check allows 4000 to 4999 ms.
        press(menu, "gameInProgress", BUTTON_POSITIVE);
        assertNotSame(first, startNext(menu, BoardActivity.class).getBoard());
        assertEquals(2, GameState.getStatistics().getGamesStarted(Difficulty.MEDIUM));
        long abandoned = GameState.getStatistics().getTotalTime(Difficulty.MEDIUM);
        assertTrue("total time " + abandoned, abandoned >= 4000 && abandoned < 5000);
    }

    /**
     * Covers candidate editing in cell-first mode, delete, filling candidates, digit-first entry,
     * and conflict marking. It also checks that digit-first mode survives a new process and that
     * the view shows no conflicts when they are switched off.
     */
    @Test
    public void cellFirstDigitFirstCandidatesDeleteAndClashes() throws Exception {
        BoardActivity board = play(EASY);
        GameBoard game = board.getBoard();
        // a free cell whose digit has a free twin elsewhere, which keeps that candidate
        Point cell = freeCell(game, p -> game.getAllFields().stream().anyMatch(f -> f.isFree()
                && !f.getPosition().equals(p) && sol(game, f.getPosition()) == sol(game, p)));
        GameField target = game.getField(cell);
        int d = sol(game, cell);

        // In candidate mode, entering 1 and then 2 marks both. With the cell still focused,
        // clicking 1 again toggles it off and leaves {2}, and DELETE clears what remains.
        click(board, CANDIDATES);
        enter(board, cell, 1);
        enter(board, cell, 2);
        click(board, DIGITS[0]);
        assertEquals(set("2"), target.getHelpValues());
        click(board, DELETE);
        assertTrue(target.getHelpValues().isEmpty());
        // The second click returns to digit entry for the steps that follow.
        click(board, CANDIDATES);

        // After filling candidates, entering d adds one to d's counter. The loop then checks that
        // d stays a candidate on every free cell whose solution is d, and is gone from the other
        // cells that share a segment with the target.
        confirm(board, R.id.menu_fill_candidates, "fillCandidates");
        int count = counter(board, d);
        enter(board, cell, d);
        assertEquals("" + d, at(game, cell));
        assertEquals(count + 1, counter(board, d));
        for (GameField field : game.getAllFields()) {
            if (field.isFree() && sol(game, field.getPosition()) == d) {
                assertTrue(field.hasHelpValue("" + d));
            } else if (field.isSameSegment(target)) {
                assertFalse(field.hasHelpValue("" + d));
            }
        }
        // DELETE on the focused cell empties it and returns the counter to its earlier value.
        click(board, DELETE);
        assertEquals("", at(game, cell));
        assertEquals(count, counter(board, d));

        // Digit first: selecting d activates its button, and touching the cell then writes d.
        // Clicking d again deactivates the button.
        click(board, MODE);
        click(board, DIGITS[d - 1]);
        assertTrue(board.findViewById(DIGITS[d - 1]).isActivated());
        touch(board, cell);
        assertEquals("" + d, at(game, cell));
        assertEquals(count + 1, counter(board, d));
        click(board, DIGITS[d - 1]);
        assertFalse(board.findViewById(DIGITS[d - 1]).isActivated());
        // clash enters a given's digit into a free cell of its segment. Its returned set must
        // equal the model's conflicts, and the board view's conflicts field must hold the same
        // points.
        assertEquals(clash(board), game.findConflicts());
        assertEquals(game.findConflicts(), shownConflicts(board));

        // the mode outlives the game and the process; clashes go unmarked when so set
        PreferenceManager.getDefaultSharedPreferences(board).edit().putBoolean("show_conflicts", false).commit();
        // After the restart, a medium game still has digit-first input. The model still finds the
        // clash, but with show_conflicts false the view's conflict set stays empty.
        newProcess();
        board = play(R.id.main_menu_button_medium_game);
        assertTrue(board.getBoard().isDigitFirst());
        assertEquals(clash(board), board.getBoard().findConflicts());
        assertTrue(shownConflicts(board).isEmpty());
    }

    /**
     * Undo and redo start disabled. The test records a candidate mark and then a digit entry, and
     * checks that each undo or redo restores cells, candidates, counters and button states.
     */
    @Test
    public void undoAndRedoRestoreCellsCandidatesCountersAndButtons() throws Exception {
        BoardActivity board = play(EASY);
        GameBoard game = board.getBoard();
        View undo = board.findViewById(UNDO), redo = board.findViewById(REDO);
        assertFalse(undo.isEnabled() || redo.isEnabled());
        // The chosen cell needs another free cell in the same row. This guarantees the mate lookup
        // below finds one instead of null.
        Point cell = freeCell(game, p -> freeCell(game, q -> q.y == p.y && !q.equals(p)) != null);
        int d = sol(game, cell);
        GameField mate = game.getField(freeCell(game, p -> p.y == cell.y && !p.equals(cell)));
        // The row mate gets d as a candidate. The undo checks expect entering d in the cell to
        // clear that candidate, and undo to bring it back.
        click(board, CANDIDATES);
        enter(board, mate.getPosition(), d);
        click(board, CANDIDATES);
        int count = counter(board, d);
        enter(board, cell, d);

        click(board, UNDO);
        assertEquals("", at(game, cell));
        assertTrue(mate.hasHelpValue("" + d));
        assertEquals(count, counter(board, d));
        assertTrue(undo.isEnabled() && redo.isEnabled());

        // Redo reapplies the entry, and with nothing left to redo its button turns off.
        click(board, REDO);
        assertEquals("" + d, at(game, cell));
        assertEquals(count + 1, counter(board, d));
        assertFalse(redo.isEnabled());

        // Two undos remove the entry and then the candidate mark, so the mark is a history step of
        // its own. Afterwards undo is disabled and redo stays enabled.
        click(board, UNDO);
        click(board, UNDO);
        assertTrue(mate.getHelpValues().isEmpty());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
    }

    @Test
    public void aBookmarkBringsBackItsCellsAndHistory() throws Exception {
        BoardActivity board = play(EASY);
        GameBoard game = board.getBoard();
        Point cell = freeCell(game, p -> true);
        int d = sol(game, cell);
        enter(board, cell, d);
        String cells = cells(game);
        // Before anything is saved, the bookmark dialog's load button is not both shown and
        // enabled. The positive button saves.
        click(board, BOOKMARK);
        View load = dialog(board, "bookmark").getButton(BUTTON_NEGATIVE);
        assertFalse(load.isShown() && load.isEnabled());
        press(board, "bookmark", BUTTON_POSITIVE);

        // After undoing the entry, loading the bookmark restores its cells and counters and a
        // history of exactly one move. Undo is enabled again and removes that move; redo stays
        // disabled.
        click(board, UNDO);
        assertEquals("", at(game, cell));
        click(board, BOOKMARK);
        press(board, "bookmark", BUTTON_NEGATIVE);
        assertEquals(cells, cells(game));
        assertEquals(game.getValuesCount("" + d), counter(board, d));
        assertEquals(1, game.getMovesHistory().size());
        assertTrue(board.findViewById(UNDO).isEnabled());
        assertFalse(board.findViewById(REDO).isEnabled());
        click(board, UNDO);
        assertEquals("", at(game, cell));
    }

    /**
     * The subtitle clock follows looper time. Progress is saved on a count of moves or on elapsed
     * time, and after a restart Resume brings back cells, history, time, input mode and the
     * selected digit.
     */
    @Test
    public void theClockRunsAndProgressIsSavedAndRestored() throws Exception {
        BoardActivity board = play(EASY);
        GameBoard game = board.getBoard();
        assertEquals("Time 00:00", subtitle(board));
        tick(3);
        assertEquals("Time 00:03", subtitle(board));

        // The level's saved state lives in EASY_level_state preferences, and its moved entry
        // records how many moves were saved.
        SharedPreferences saved = board.getSharedPreferences("EASY_level_state", 0);
        click(board, CANDIDATES);
        // Eleven candidate marks, each in a free cell with no candidates yet, using digit i % 9 +
        // 1 (i = 9 gives 1, i = 11 gives 3). moved reads 0 through the ninth mark and 10 from the
        // tenth; the eleventh mark alone does not update it.
        for (int i = 1; i <= 11; i++) {
            enter(board, freeCell(game, p -> game.getField(p).getHelpValues().isEmpty()), i % 9 + 1);
            assertEquals(i < 10 ? 0 : 10, saved.getInt("moved", -1));
        }
        // as if the last save were 10 s ago on the wall clock, which the paused looper leaves alone
        Field lastStore = BoardActivity.class.getDeclaredField("lastStoreTime");
        lastStore.setAccessible(true);
        lastStore.setLong(board, System.currentTimeMillis() - 10_000);
        // Once lastStoreTime is set back ten seconds, one looper second later the save runs and
        // stores all 11 moves.
        tick(1);
        assertEquals(11, saved.getInt("moved", -1));

        // Candidate input is still on. Turning on digit first and selecting 4 gives the state that
        // the restored board must show.
        click(board, MODE);
        click(board, DIGITS[3]);
        tick(1);
        String cells = cells(game);
        String history = SerializationUtils.serialize(game.getMovesHistory());
        // The time string is read after closing, giving the value the restored subtitle must show.
        close(board);
        String time = game.getStopWatch().getTimeString();

        newProcess();
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.main_menu_resume);
        board = startNext(menu, BoardActivity.class);
        // A restored board also needs focus given by hand before its subtitle and buttons are
        // checked.
        board.onWindowFocusChanged(true);
        GameBoard restored = board.getBoard();
        assertEquals(cells, cells(restored));
        assertEquals(history, SerializationUtils.serialize(restored.getMovesHistory()));
        assertEquals("Time " + time, subtitle(board));
        assertFalse(restored.isInputMainNumbers());
        assertTrue(restored.isSelectedValue("4"));
        assertTrue(board.findViewById(DIGITS[3]).isActivated());
    }

    /**
     * Any assist (validate, fill candidates, reveal one, solve) makes the game non-genuine, and
     * the subtitle then says so. Reset empties every cell that is not a given, and each renew
     * brings a fresh genuine game.
     */
    @Test
    public void assistsMarkTheGameAssistedResetClearsAndNewGameReplaces() throws Exception {
        BoardActivity board = play(EASY);
        GameBoard game = board.getBoard();
        Point wrong = freeCell(game, p -> true);
        // sol % 9 + 1 always gives a different digit, for example 9 becomes 1 and 4 becomes 5, so
        // the entry is certain to be wrong.
        enter(board, wrong, sol(game, wrong) % 9 + 1);
        confirm(board, R.id.menu_validate, "validateSolution");
        // Validation marks exactly the wrong cell as a conflict.
        assertEquals(set(wrong), shownConflicts(board));
        assertFalse(game.isGenuineSolution());
        tick(1);
        assertTrue(subtitle(board), subtitle(board).endsWith("(assisted)"));
        // Reset keeps the same GameBoard and leaves only givens and empty free cells without
        // candidates.
        confirm(board, R.id.menu_reset, "resetBoard");
        board = current();
        assertSame(game, board.getBoard());
        assertTrue(game.getAllFields().stream().allMatch(f -> f.getState() == FieldState.LOCKED
                || f.isFree() && f.getHelpValues().isEmpty()));

        // each further assist on a new, genuine game
        game = (board = renew(board)).getBoard();
        // After filling, each free cell's candidates must be the nine digits minus every digit
        // already in a cell that shares a segment with it.
        confirm(board, R.id.menu_fill_candidates, "fillCandidates");
        assertFalse(game.isGenuineSolution());
        for (GameField field : game.getAllFields()) {
            if (field.isFree()) {
                Set<String> allowed = set("1", "2", "3", "4", "5", "6", "7", "8", "9");
                for (GameField other : game.getAllFields()) {
                    if (other.hasValue() && other.isSameSegment(field)) allowed.remove(other.getValue().get());
                }
                assertEquals(allowed, field.getHelpValues());
            }
        }

        // Reveal one fills exactly one free cell, the focused one, with its solution digit and
        // updates that digit's counter.
        game = (board = renew(board)).getBoard();
        long free = game.getAllFields().stream().filter(GameField::isFree).count();
        confirm(board, R.id.menu_reveal_one, "revealOne");
        assertFalse(game.isGenuineSolution());
        assertEquals(free - 1, game.getAllFields().stream().filter(GameField::isFree).count());
        int shown = sol(game, game.getFocus().getPosition());
        assertEquals("" + shown, at(game, game.getFocus().getPosition()));
        assertEquals(game.getValuesCount("" + shown), counter(board, shown));

        // After showing the solution, every cell holds its solution digit, and the digit, undo and
        // bookmark buttons, the board view and the reveal item are all disabled. Four easy games
        // have been started: the first plus three renews.
        game = (board = renew(board)).getBoard();
        confirm(board, R.id.menu_solve, "showSolution");
        assertFalse(game.isGenuineSolution());
        for (GameField field : game.getAllFields()) {
            assertEquals("" + sol(game, field.getPosition()), field.getValue().get());
        }
        for (int id : new int[]{DIGITS[0], UNDO, BOOKMARK, R.id.game_board_view}) assertFalse(board.findViewById(id).isEnabled());
        assertFalse(((Menu) field(board, "menu")).findItem(R.id.menu_reveal_one).isEnabled());
        assertEquals(4, GameState.getStatistics().getGamesStarted(Difficulty.EASY));
    }

    @Test
    public void aSolvedPuzzleShowsAndKeepsItsResultAndAsksForARatingAfterTwentyGames() throws Exception {
        SharedPreferences state = RuntimeEnvironment.getApplication().getSharedPreferences("sudoku_game_state", 0);
        SharedPreferences lasting = RuntimeEnvironment.getApplication().getSharedPreferences("sudoku_lasting_state", 0);
        // Nineteen earlier completions totalling 19 minutes. A 5-second solve makes 20, averaging
        // (1,140,000 + 5,000) / 20 = 57,250 ms, which shows as 00:57.
        state.edit().putInt("games_completed_EASY", 19).putLong("total_completed_time_EASY", 19 * 60_000L).commit();
        BoardActivity board = play(EASY);
        tick(5);
        // The number of cells solve fills is the move count the results dialog must report.
        int moves = solve(board);
        assertEquals(asList("Level: Easy\nTime: 00:05\nAverage time: 00:57\nMoves: " + moves, "1", "00:05"),
                texts(dialog(board, "levelResults").getWindow().getDecorView(),
                        R.id.results_table_info, R.id.results_row_rank, R.id.results_row_result));
        assertEquals(20, GameState.getStatistics().getGamesCompleted(Difficulty.EASY));

        // The twentieth completion asks for a rating. The neutral answer moves the next ask to 40.
        press(board, "showRateMe", BUTTON_NEUTRAL);
        assertEquals(40, lasting.getInt("need_to_show_rate_me", -1));
        press(board, "levelResults", BUTTON_NEGATIVE);
        // A solved game leaves nothing to resume.
        assertFalse(start(MainMenuActivity.class).findViewById(R.id.main_menu_resume).isEnabled());

        // after a restart the result is kept, and 40 games bring the question back
        closeScreens();
        // Setting 39 makes the next solve the fortieth, which meets the threshold of 40 saved
        // above.
        state.edit().putInt("games_completed_EASY", 39).commit();
        newProcess();
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.main_menu_button_statistics);
        // After the restart, the statistics still list the one recent result.
        assertEquals(1, ((ViewGroup) dialog(menu, "localResults").findViewById(R.id.results_table_recent)).getChildCount());
        solve(board = newGame(menu, EASY));
        // The negative answer sets the threshold to 0.
        press(board, "showRateMe", BUTTON_NEGATIVE);
        assertEquals(0, lasting.getInt("need_to_show_rate_me", -1));

        // A threshold of 20 is below the completed count, so the next solve asks again. The
        // positive answer opens the store page and sets the threshold to 0.
        lasting.edit().putInt("need_to_show_rate_me", 20).commit();
        newProcess();
        board = play(EASY);
        tick(3);
        solve(board);
        // Total time is read before Play again, which must start a new unsolved easy game without
        // adding the solved game's time a second time.
        long totalTime = GameState.getStatistics().getTotalTime(Difficulty.EASY);
        press(board, "showRateMe", BUTTON_POSITIVE);
        Intent market = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velrizo.timeglass.sudoku", market.getDataString());
        assertEquals(0, lasting.getInt("need_to_show_rate_me", -1));
        press(board, "levelResults", BUTTON_POSITIVE);
        assertNotSame(board.getBoard(), current().getBoard());
        assertFalse(current().getBoard().isSolved());
        assertEquals(Difficulty.EASY, current().getBoard().getDifficulty());
        // play again books the solved game's time once, not again as abandoned
        assertEquals(totalTime, (long) GameState.getStatistics().getTotalTime(Difficulty.EASY));
    }

    @Test
    public void theStatisticsShowEachLevelAndTheRecentResults() throws Exception {
        // Seeded statistics. Hard has 3 started and 2 completed, giving 2/3 = 66% truncated; total
        // time 3,900,000 ms, which is 1 h 5 min; completed time 130,000 ms over 2 games, averaging
        // 01:05. Each results entry splits on "|" into level, duration in ms, timestamp and
        // further fields. The best Hard result, 50,000 ms, was three days ago.
        long day = 86_400_000L, now = System.currentTimeMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("sudoku_game_state", 0).edit()
                .putInt("games_started_HARD", 3).putInt("games_completed_HARD", 2)
                .putLong("total_time_HARD", 3_900_000L).putLong("total_completed_time_HARD", 130_000L)
                .putString("results_HARD", "HARD|80000|" + (now - day) + "|70|true,HARD|50000|" + (now - 3 * day) + "|60|true")
                .putInt("games_started_EASY", 1).putInt("games_completed_EASY", 1)
                .putString("results_EASY", "EASY|30000|" + now + "|40|true").commit();
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.main_menu_button_statistics);
        AlertDialog statistics = dialog(menu, "localResults");
        ViewGroup levels = statistics.findViewById(R.id.results_mode_view);
        String date = DateFormat.getDateFormat(menu).format(new Date(now - 3 * day));
        int[] columns = {R.id.results_row_table_title, R.id.results_mode_played, R.id.results_mode_completed,
                R.id.results_mode_completed_percent, R.id.results_mode_best, R.id.results_mode_best_date,
                R.id.results_mode_avg, R.id.results_mode_total_time};
        // Child 2 of the level list is Hard. Child 3 is Expert, which has no data and so shows
        // dashes, 0% and an empty date.
        assertEquals(asList("Hard", "3", "2", "66%", "00:50", date, "01:05", "1 h 5 min"), texts(levels.getChildAt(2), columns));
        assertEquals(asList("Expert", "0", "0", "0%", "--", "", "--", "0 h 0 min"), texts(levels.getChildAt(3), columns));
        ViewGroup recent = statistics.findViewById(R.id.results_table_recent);
        // Recent results are ordered by timestamp, newest first: Easy from now, Hard 80 s from one
        // day ago, then Hard 50 s from three days ago, even though 50 s is the faster time.
        assertEquals(3, recent.getChildCount());
        int[] row = {R.id.results_row_rank, R.id.results_row_level, R.id.results_row_result};
        assertEquals(asList("1", "Easy", "00:30"), texts(recent.getChildAt(0), row));
        assertEquals(asList("2", "Hard", "01:20"), texts(recent.getChildAt(1), row));
        assertEquals(asList("3", "Hard", "00:50"), texts(recent.getChildAt(2), row));
    }

    // ---- helpers ----

    /** A new game from a new main menu, the tutorial seen. */
    private BoardActivity play(int button) {
        tutorialSeen();
        return newGame(start(MainMenuActivity.class), button);
    }

    private BoardActivity newGame(MainMenuActivity menu, int button) {
        click(menu, button);
        // No started activity means the menu showed a dialog, such as gameInProgress, instead of
        // opening a board.
        if (shadowOf(menu).peekNextStartedActivity() == null) {
            return null;
        }
        BoardActivity board = startNext(menu, BoardActivity.class);
        // A board gets focus by hand before the tests inspect it.
        board.onWindowFocusChanged(true);
        return board;
    }

    /** The board menu's New game, confirmed: a new, genuine board. */
    private BoardActivity renew(BoardActivity board) throws Exception {
        confirm(board, R.id.menu_new_game, "newGame");
        BoardActivity next = current();
        // The new game must be a different object that is still genuine.
        assertNotSame(board.getBoard(), next.getBoard());
        assertTrue(next.getBoard().isGenuineSolution());
        return next;
    }

    /** Back: the board closes, and up navigation starts the main menu anew. */
    private MainMenuActivity back(BoardActivity board) throws Exception {
        // Back is pressed before closing, so the board handles it as the user's back before the
        // lifecycle ends.
        board.onBackPressed();
        close(board);
        return start(MainMenuActivity.class);
    }

    /** Takes the screen through pause, stop and destroy, as the system would. */
    private void close(Activity activity) throws Exception {
        // Robolectric's controller moves the screen through pause, stop and destroy, and idling
        // runs any work they posted.
        controller(activity).pause().stop().destroy();
        idle();
    }

    private BoardActivity current() throws Exception {
        // Takes the newest controller's activity, which is the screen started most recently.
        return (BoardActivity) controllers.get(controllers.size() - 1).get();
    }

    /** Digit first: puts a given's digit into a free cell in its line or box; returns the clashing cells. */
    private static Set<Point> clash(BoardActivity board) {
        GameBoard game = board.getBoard();
        GameField cell = game.getField(freeCell(game, p -> true));
        // The first valued cell sharing a segment with the free cell supplies the digit, so a
        // clash is certain. get throws if no such cell exists.
        String digit = game.getAllFields().stream().filter(f -> f.hasValue() && f.isSameSegment(cell)).findFirst().get()
                .getValue().get();
        click(board, DIGITS[Integer.parseInt(digit) - 1]);
        touch(board, cell.getPosition());
        Set<Point> clashing = set(cell.getPosition());
        // The result is the target plus every other cell in its segments that now holds that
        // digit.
        game.getAllFields().stream().filter(f -> f != cell && f.isSameSegment(cell) && at(game, f.getPosition()).equals(digit))
                .forEach(f -> clashing.add(f.getPosition()));
        return clashing;
    }

    /** Fills every free cell with its digit, cell first; returns how many it filled. */
    private static int solve(BoardActivity board) {
        GameBoard game = board.getBoard();
        // The free positions are collected before anything is entered, because each entry makes
        // its cell non-free.
        List<Point> free = game.getAllFields().stream().filter(GameField::isFree).map(GameField::getPosition).collect(Collectors.toList());
        free.forEach(cell -> enter(board, cell, sol(game, cell)));
        return free.size();
    }

    private static String puzzle(Activity activity, int file, int index) {
        // Blank lines are skipped, so the index counts puzzles and not lines.
        return new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(file))).lines()
                .filter(line -> !line.trim().isEmpty()).skip(index).findFirst().get();
    }

    private static int sol(GameBoard game, Point cell) {
        // Parses the solution string at the cell's column and row, throwing NumberFormatException
        // on anything that is not a number.
        return Integer.parseInt(game.getSolution().getValue(cell.x, cell.y));
    }

    /** The cell's digit, or "" */
    private static String at(GameBoard game, Point cell) {
        return game.getField(cell).getValue().orElse("");
    }

    /** Digits, candidates and locks of every cell. */
    private static String cells(GameBoard game) {
        return SerializationUtils.serializeGameFieldsList(game.getAllFields());
    }

    private static Point freeCell(GameBoard game, Predicate<Point> where) {
        // Returns the first free cell, in getAllFields order, that passes the predicate, or null
        // when none does.
        return game.getAllFields().stream().filter(GameField::isFree).map(GameField::getPosition).filter(where)
                .findFirst().orElse(null);
    }

    private static void touch(BoardActivity board, Point cell) {
        BoardView view = board.getBoardView();
        // Treats the board as square, with cell size width / 9, and taps the cell centre. On a 900
        // px view, cell (4, 4) is tapped at 450, 450.
        float size = view.getWidth() / 9f, x = (cell.x + 0.5f) * size, y = (cell.y + 0.5f) * size;
        // A down and an up at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void enter(BoardActivity board, Point cell, int value) {
        // The cell is touched first, so this is a cell-first entry. In digit-first mode the digit
        // button would only select the digit.
        touch(board, cell);
        click(board, DIGITS[value - 1]);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the next assertion.
        idle();
    }

    private static int counter(BoardActivity board, int value) throws Exception {
        // Reads the digit button's private counter field.
        return (int) field(board.findViewById(DIGITS[value - 1]), "counter");
    }

    @SuppressWarnings("unchecked")
    private static Set<Point> shownConflicts(BoardActivity board) throws Exception {
        // Reads the private set of points the board view marks as conflicts.
        return (Set<Point>) field(board.getBoardView(), "conflicts");
    }

    private static void press(Activity activity, String tag, int button) {
        // The dialog is found by its fragment tag, and idling lets the click's effects run.
        dialog(activity, tag).getButton(button).performClick();
        idle();
    }

    private static void confirm(Activity activity, int menuItem, String tag) {
        // Robolectric clicks the options menu item, then the confirmation dialog with the given
        // tag is accepted.
        shadowOf(activity).clickMenuItem(menuItem);
        press(activity, tag, BUTTON_POSITIVE);
    }

    private static List<String> texts(View root, int... ids) {
        // The returned texts follow the order of the ids given.
        return Arrays.stream(ids).mapToObj(id -> ((TextView) root.findViewById(id)).getText().toString()).collect(Collectors.toList());
    }

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        // Returns a mutable HashSet, so clash can add to the set it creates.
        return new HashSet<>(asList(items));
    }

    private static String subtitle(BoardActivity board) {
        // String.valueOf gives "null" when the action bar has no subtitle.
        return String.valueOf(board.getSupportActionBar().getSubtitle());
    }

    private static void tick(int seconds) {
        // Advances the paused main looper's clock and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
