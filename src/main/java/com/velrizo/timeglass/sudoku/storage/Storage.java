/*
 * Opens every preferences file once and logs its contents, then offers typed load and save pairs
 * over those files. A new game wipes its difficulty's file and writes the start and progress data.
 * Later progress calls only overwrite progress keys. Completing a level wipes that file and the
 * last-level key before storing the level's results. Reads fall back to fixed defaults when a key
 * is absent. Every write goes through apply(), so it is visible in memory at once and reaches disk
 * in the background.
 */
package com.velrizo.timeglass.sudoku.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.Constants;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameResults;
import com.velrizo.timeglass.sudoku.game.model.InputMode;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Wraps three kinds of SharedPreferences: the lasting file (settings and counters that survive a
 * results reset), the game-state file (last level, results and statistics, all wiped by
 * clearResults), and one file per difficulty holding that level's game in
 * progress (also wiped by clearResults).
 */
public class Storage {

    private static final String GAME_STATE_PREFERENCES = "sudoku_game_state";
    private static final String LASTING_PREFERENCES = "sudoku_lasting_state";

    /**
     * KEY_RESULTS and the statistics keys are prefixes completed with a difficulty. Results, last
     * level and statistics live in the game-state file; the login, rate-me, reset, input-mode,
     * run-date and prompt keys live in the lasting file.
     */
    private static final String KEY_LAST_LEVEL = "last_level";
    private static final String KEY_RESULTS = "results_";
    private static final String KEY_LOGIN_ON_STARTUP = "login_on_startup";
    private static final String KEY_SHOW_LOGIN_PROMPT = "show_login_prompt";
    private static final String KEY_NEXT_RATE_ME_THRESHOLD = "need_to_show_rate_me";
    private static final String KEY_LAST_RESULTS_RESET = "last_reset";
    private static final String KEY_INPUT_MODE = "input_mode";
    private static final String KEY_GAMES_STARTED = "games_started";
    private static final String KEY_GAMES_COMPLETED = "games_completed";
    private static final String KEY_TIME_TOTAL = "total_time";
    private static final String KEY_TIME_COMPLETED_TOTAL = "total_completed_time";
    private static final String KEY_LAST_RUN_DATE = "last_run_date";
    private static final String KEY_RUN_DAYS_IN_A_ROW = "days_in_a_row";

    // tracks number of tries of the demo install prompt
    private static final String KEY_DEMO_INSTALL_PROMPT_TRIES = "install_prompt_tries";

    private SharedPreferences gameStatePreferences;
    private SharedPreferences lastingPreferences;

    /**
     * The constructor fills this map for every Difficulty value, so a lookup with a non-null
     * difficulty always finds its file.
     */
    private Map<Difficulty, SharedPreferences> currentGameStorage = new EnumMap<>(Difficulty.class);

    /**
     * Opening every file up front means each later call works on an already loaded instance. The
     * log calls dump every stored entry.
     */
    public Storage(Context context) {

        lastingPreferences = context.getSharedPreferences(LASTING_PREFERENCES, Context.MODE_PRIVATE);
        Logger.log("Lasting preferences: %s", lastingPreferences.getAll());

        gameStatePreferences = context.getSharedPreferences(GAME_STATE_PREFERENCES, Context.MODE_PRIVATE);
        Logger.log("Game state preferences: %s", gameStatePreferences.getAll());

        for (Difficulty difficulty : Difficulty.values()) {
            currentGameStorage.put(difficulty,
                    context.getSharedPreferences(levelKey(difficulty), Context.MODE_PRIVATE));

            Logger.log("current game %s: %s", difficulty, currentGameStorage.get(difficulty).getAll());
        }
    }

    /**
     * Builds the per-difficulty file name by appending "_level_state" to the enum name.
     */
    private static String levelKey(Difficulty difficulty) {
        return String.format("%s_level_state", difficulty.name());
    }

    /**
     * Each save helper opens an editor for a single key and applies it. apply() updates memory at
     * once and writes to disk in the background.
     */
    private void saveBoolean(
            SharedPreferences preferences,
            String key,
            boolean value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void saveInt(
            SharedPreferences preferences,
            String key,
            int value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveLong(
            SharedPreferences preferences,
            String key,
            long value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public Difficulty loadLastLevel() {
        // Reads the level written by recordLastPlayed. clearLevelResume and clearResults remove
        // it.
        return ValueAdapter.readDifficulty(gameStatePreferences, KEY_LAST_LEVEL);
    }

    /**
     * Returns an entry for every difficulty, each built by GameStorage.readGame from that level's
     * own file.
     */
    public Map<Difficulty, GameBoard> loadCurrentGames() {

        Map<Difficulty, GameBoard> map = new EnumMap<>(Difficulty.class);

        for (Difficulty difficulty : Difficulty.values()) {
            map.put(difficulty, GameStorage.readGame(currentGameStorage.get(difficulty), difficulty));
        }

        return map;
    }

    public void recordNewGame(GameBoard gameBoard) {

        SharedPreferences.Editor theGameEditor = currentGameStorage.get(gameBoard.getDifficulty()).edit();
        // Android performs clear() first at commit regardless of call order. Only the new game's
        // start data and progress remain after apply(), and none of the previous game's keys.
        theGameEditor.clear();
        GameStorage.writeNewGame(theGameEditor, gameBoard);
        GameStorage.writeGameProgress(theGameEditor, gameBoard);
        theGameEditor.apply();

        // also record this as the last played level
        recordLastPlayed(gameBoard.getDifficulty());
    }

    /**
     * Nothing is cleared here. Progress keys are overwritten while the start data written by
     * recordNewGame stays in the file.
     */
    public void recordGameProgress(GameBoard gameBoard) {

        SharedPreferences.Editor theGameEditor = currentGameStorage.get(gameBoard.getDifficulty()).edit();
        GameStorage.writeGameProgress(theGameEditor, gameBoard);
        theGameEditor.apply();

        Logger.log("Recorded game progress");
    }

    /**
     * A null difficulty skips the file wipe, but the last-level key is removed in every case.
     */
    public void clearLevelResume(Difficulty difficulty) {

        if (difficulty != null) {
            SharedPreferences gamePreferences = currentGameStorage.get(difficulty);

            if (gamePreferences != null) {
                SharedPreferences.Editor theGameEditor = gamePreferences.edit();

                theGameEditor.clear();
                theGameEditor.apply();
            }
        }

        SharedPreferences.Editor gameStateEditor = gameStatePreferences.edit();

        gameStateEditor.remove(KEY_LAST_LEVEL);
        gameStateEditor.apply();
    }

    /**
     * Clearing first stops a finished game from being offered for resume. The stored results for
     * this difficulty are then replaced by the whole list gameResults holds for it, not just the
     * new result.
     */
    public void recordLevelCompleted(Difficulty difficulty, GameResults gameResults) {

        clearLevelResume(difficulty);

        SharedPreferences.Editor gameStateEditor = gameStatePreferences.edit();

        ValueAdapter.writeLocalResults(
                gameStateEditor,
                resultsKey(difficulty),
                gameResults.getResults(difficulty));

        gameStateEditor.apply();
    }

    public void recordLastPlayed(Difficulty difficulty) {

        SharedPreferences.Editor editor = gameStatePreferences.edit();

        ValueAdapter.writeDifficulty(editor, KEY_LAST_LEVEL, difficulty);

        editor.apply();
    }

    public boolean loadLoginOnStartup() {
        // Defaults to true until a value is saved; the login prompt below uses the same default.
        return lastingPreferences.getBoolean(KEY_LOGIN_ON_STARTUP, true);
    }

    public void saveLoginOnStartup(boolean loginOnStartup) {
        saveBoolean(lastingPreferences, KEY_LOGIN_ON_STARTUP, loginOnStartup);
    }

    public boolean loadShowLogInPrompt() {
        return lastingPreferences.getBoolean(KEY_SHOW_LOGIN_PROMPT, true);
    }

    public void saveShowLogInPrompt(boolean showLoginPrompt) {
        saveBoolean(lastingPreferences, KEY_SHOW_LOGIN_PROMPT, showLoginPrompt);
    }

    public int loadNextRateMeThreshold() {
        // Defaults to Constants.SHOW_RATE_ME_AFTER_GAMES until a threshold is saved.
        return lastingPreferences.getInt(KEY_NEXT_RATE_ME_THRESHOLD, Constants.SHOW_RATE_ME_AFTER_GAMES);
    }

    public void saveNextRateMeThreshold(int nextThreshold) {
        saveInt(lastingPreferences, KEY_NEXT_RATE_ME_THRESHOLD, nextThreshold);
    }

    /**
     * Merges every difficulty's stored results into one GameResults. A difficulty with nothing
     * stored contributes an empty collection.
     */
    public GameResults loadResults() {

        GameResults gameResults = new GameResults();

        for (Difficulty difficulty : Difficulty.values()) {
            gameResults.addAll(ValueAdapter.loadLocalResults(gameStatePreferences, resultsKey(difficulty)));
        }

        return gameResults;
    }

    /**
     * Appends the enum name to "results_", giving one results key per difficulty in the game-state
     * file.
     */
    private static String resultsKey(Difficulty difficulty) {
        return KEY_RESULTS + difficulty.name();
    }

    /**
     * The statistics counters are game-state keys, so after this call their load methods return 0.
     */
    public void clearResults(long timeStamp) {

        SharedPreferences.Editor editor = gameStatePreferences.edit();

        editor.clear();

        editor.apply();

        // The games in progress are wiped too, so they do not come back after a restart.
        for (SharedPreferences gamePreferences : currentGameStorage.values()) {
            gamePreferences.edit().clear().apply();
        }

        // The reset time goes to the lasting file, which is not cleared above, so getLastResetDate
        // still reports it afterwards.
        saveLong(lastingPreferences, KEY_LAST_RESULTS_RESET, timeStamp);
    }

    public void saveInputMode(InputMode inputMode) {

        SharedPreferences.Editor editor = lastingPreferences.edit();
        editor.putString(KEY_INPUT_MODE, inputMode.name());
        editor.apply();
    }

    public InputMode loadInputMode() {

        // Defaults to CELL_FIRST. A stored name that is not an InputMode constant throws
        // IllegalArgumentException.
        return InputMode.valueOf(lastingPreferences.getString(KEY_INPUT_MODE, InputMode.CELL_FIRST.name()));
    }

    /**
     * Appends the difficulty's string form after an underscore, so there is one counter key per
     * difficulty.
     */
    private String getStatisticsKey(String key, Difficulty difficulty) {
        return key + "_" + difficulty;
    }

    public void saveGamesStarted(Difficulty difficulty, int gamesStarted) {
        saveInt(gameStatePreferences, getStatisticsKey(KEY_GAMES_STARTED, difficulty), gamesStarted);
    }

    public int loadGamesStarted(Difficulty difficulty) {
        return gameStatePreferences.getInt(getStatisticsKey(KEY_GAMES_STARTED, difficulty), 0);
    }

    public void saveGamesCompleted(Difficulty difficulty, int gamesCompleted) {
        saveInt(gameStatePreferences, getStatisticsKey(KEY_GAMES_COMPLETED, difficulty), gamesCompleted);
    }

    public int loadGamesCompleted(Difficulty difficulty) {
        return gameStatePreferences.getInt(getStatisticsKey(KEY_GAMES_COMPLETED, difficulty), 0);
    }

    public void saveTotalTime(Difficulty difficulty, long totalTime) {
        saveLong(gameStatePreferences, getStatisticsKey(KEY_TIME_TOTAL, difficulty), totalTime);
    }

    public long loadTotalTime(Difficulty difficulty) {
        return gameStatePreferences.getLong(getStatisticsKey(KEY_TIME_TOTAL, difficulty), 0L);
    }

    public void saveTotalTimeCompleted(Difficulty difficulty, long totalTimeCompleted) {
        saveLong(gameStatePreferences, getStatisticsKey(KEY_TIME_COMPLETED_TOTAL, difficulty), totalTimeCompleted);
    }

    public long loadTotalTimeCompleted(Difficulty difficulty) {
        return gameStatePreferences.getLong(getStatisticsKey(KEY_TIME_COMPLETED_TOTAL, difficulty), 0L);
    }

    public Date getLastRunDate() {
        // Returns the epoch (time 0) when no date has been saved.
        return new Date(lastingPreferences.getLong(KEY_LAST_RUN_DATE, 0));
    }

    public int getRunDaysInARow() {
        // Defaults to 1 when nothing has been saved.
        return lastingPreferences.getInt(KEY_RUN_DAYS_IN_A_ROW, 1);
    }

    public void saveLastRunDate(Date lastRunDate) {
        saveLong(lastingPreferences, KEY_LAST_RUN_DATE, lastRunDate.getTime());
    }

    public void saveRunDaysInARow(int runDaysInARow) {
        saveInt(lastingPreferences, KEY_RUN_DAYS_IN_A_ROW, runDaysInARow);
    }

    public long getLastResetDate() {
        // 0 means the results have never been reset.
        return lastingPreferences.getLong(KEY_LAST_RESULTS_RESET, 0L);
    }

    public long getDemoPromptTimesTries() {
        // The count is stored as a long and is 0 before the first save.
        return lastingPreferences.getLong(KEY_DEMO_INSTALL_PROMPT_TRIES, 0L);
    }

    public void saveDemoPromptTimesTried(long demoPromptTimesTried) {
        saveLong(lastingPreferences, KEY_DEMO_INSTALL_PROMPT_TRIES, demoPromptTimesTried);
    }

}
