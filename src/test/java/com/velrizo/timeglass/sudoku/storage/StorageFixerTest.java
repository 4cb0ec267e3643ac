/*
 * Seeds the layout from before the fix, with counters in the lasting-state preferences and results
 * in the game-state preferences. It then checks that StorageFixer.fixStatistics moves the
 * counters, rebuilds the EASY time totals from the results and leaves a second run with nothing to
 * change.
 */
package com.velrizo.timeglass.sudoku.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageFixerTest {

    @Test
    public void countersMoveToTheGameStateFileAndTotalsAreRebuiltFromResults() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences lasting = context.getSharedPreferences("sudoku_lasting_state", 0);
        SharedPreferences gameState = context.getSharedPreferences("sudoku_game_state", 0);
        lasting.edit().putInt("games_started_EASY", 5).putInt("games_completed_EASY", 3)
                .putInt("games_started_HARD", 2).commit();
        // HARD gets a total time but no results, so it covers the case with nothing to rebuild.
        SharedPreferences.Editor editor = gameState.edit().putLong("total_time_HARD", 77);
        ValueAdapter.writeLocalResults(editor, "results_EASY", Arrays.asList(
                new GameResult(Difficulty.EASY, 100, 1, 1, true),
                new GameResult(Difficulty.EASY, 300, 2, 1, true),
                new GameResult(Difficulty.EASY, 200, 3, 1, true)));
        editor.commit();

        new StorageFixer(context).fixStatistics();

        assertFalse(lasting.contains("games_started_EASY"));
        assertFalse(lasting.contains("games_completed_EASY"));
        Storage storage = new Storage(context);
        assertEquals(5, storage.loadGamesStarted(Difficulty.EASY));
        assertEquals(3, storage.loadGamesCompleted(Difficulty.EASY));
        assertEquals(2, storage.loadGamesStarted(Difficulty.HARD));
        // 600 recorded plus two missing games estimated at 1.5 × the longest (300)
        assertEquals(1500, storage.loadTotalTime(Difficulty.EASY));
        // Only the three recorded times count here: 100 + 300 + 200 = 600.
        assertEquals(600, storage.loadTotalTimeCompleted(Difficulty.EASY));
        assertEquals("no results, nothing to rebuild", 77, storage.loadTotalTime(Difficulty.HARD));

        // 6 differs from the migrated 5, so the assertion below tells whether the rerun overwrote
        // the counter.
        storage.saveGamesStarted(Difficulty.EASY, 6);
        new StorageFixer(context).fixStatistics();
        assertEquals("a second run changes nothing", 6, storage.loadGamesStarted(Difficulty.EASY));
    }
}
