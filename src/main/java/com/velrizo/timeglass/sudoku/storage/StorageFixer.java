package com.velrizo.timeglass.sudoku.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;

import java.util.Collection;

/**
 * Moves the statistics counters from the lasting file into the game-state file, where Storage
 * reads them, and rebuilds the time totals from the recorded results.
 */
public class StorageFixer {

    private static final String GAME_STATE_PREFERENCES = "sudoku_game_state";
    private SharedPreferences gameStatePreferences;

    private static final String LASTING_PREFERENCES = "sudoku_lasting_state";
    private SharedPreferences lastingPreferences;

    public StorageFixer(Context context) {
        gameStatePreferences = context.getSharedPreferences(GAME_STATE_PREFERENCES, Context.MODE_PRIVATE);
        lastingPreferences = context.getSharedPreferences(LASTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void fixStatistics() {
        for (Difficulty difficulty : Difficulty.values()) {
            // if the count was saved in the wrong SharedPreferences, we fix that
            int gamesStarted = getAndFixInt("games_started_" + difficulty);
            int gamesCompleted = getAndFixInt("games_completed_" + difficulty);

            // reconstruct the total time values from the recorded results
            if (gamesStarted >= 0) {
                fixEmptyTime(difficulty, gamesStarted, "total_time_");
            }

            if (gamesCompleted >= 0) {
                fixEmptyTime(difficulty, gamesCompleted, "total_completed_time_");
            }
        }
    }

    private int getAndFixInt(String key) {
        // -1 means the key is absent from the lasting file, and the caller then skips rebuilding
        // the time. 0 is neither moved nor removed, but it is still returned.
        int value = lastingPreferences.getInt(key, -1);
        if (value > 0) {
            // The key is removed after moving, so a later run reads -1 and does not overwrite the
            // game-state value.
            lastingPreferences.edit().remove(key).apply();
            gameStatePreferences.edit().putInt(key, value).apply();
        }

        return value;
    }

    private void fixEmptyTime(Difficulty difficulty, int gamesStartedOrCompleted, String totalTime) {
        Collection<GameResult> results = ValueAdapter.loadLocalResults(
                gameStatePreferences,
                "results_" + difficulty);

        // With no results, the stored total is left untouched.
        if (results.isEmpty()) return;

        long sum = 0;
        long max = 0;
        for (GameResult result : results) {
            long time = result.getResultTime();
            sum += time;
            if (time > max) {
                max = time;
            }
        }

        /*
        if the number of games is larger than the number of recorded results, the time of each
        missing game is estimated as the longest recorded time multiplied by 1.5
         */
        if (gamesStartedOrCompleted > results.size()) {
            // E.g. 5 games, 3 results and a longest time of 200 add 2 * 200 * 1.5 = 600. The int cast
            // truncates the fraction and caps at Integer.MAX_VALUE.
            sum += (int) ((gamesStartedOrCompleted - results.size()) * max * 1.5);
        }

        // Replaces any existing total under the same key Storage uses for this difficulty.
        gameStatePreferences.edit().putLong(totalTime + difficulty, sum).apply();
    }
}
