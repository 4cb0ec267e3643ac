/*
 * Holds the game's process-wide state in static fields: the running board per difficulty, results,
 * statistics, preferences and sign-in flags. verifyGameInit must run before the other methods,
 * since it creates the Storage that loadState and Statistics read from and the SudokuStorage that
 * someSudoku uses. Setters update the in-memory field and write it through to Storage in the same
 * call. Starting, importing or completing a game also updates Statistics, and completion
 * additionally updates achievements, analytics and the saved game through SavedResultsUtils.
 */
package com.velrizo.timeglass.sudoku.game;

import android.content.Context;

import com.velrizo.timeglass.sudoku.BaseGameActivity;
import com.velrizo.timeglass.sudoku.ads.AdUtils;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.game.model.GameResults;
import com.velrizo.timeglass.sudoku.game.model.InputMode;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.gameservices.GameHelper;
import com.velrizo.timeglass.sudoku.gameservices.savedgames.SavedGame;
import com.velrizo.timeglass.sudoku.gameservices.savedgames.SavedResultsUtils;
import com.velrizo.timeglass.sudoku.storage.Storage;
import com.velrizo.timeglass.sudoku.storage.StorageFixer;
import com.velrizo.timeglass.sudoku.storage.SudokuDefinition;
import com.velrizo.timeglass.sudoku.storage.SudokuStorage;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.Collection;
import java.util.Map;

/**
 * Represents state of a game.
 * Responsible for persisting and retrieving it as well.
 * Controller/Service/Delegate for the game
 */
public class GameState {

    /**
     * Runs setup once per process. The initialized flag is set only after initializeGame returns,
     * so a failure there leaves it false and the next call retries.
     */
    public static void verifyGameInit(BaseGameActivity activity) {
        if (!initialized) {
            checkAppReplacingState(activity);
            initializeGame(activity);
            initialized = true;
        }
    }

    /**
     * If the activity has no resources (the app is being replaced), the process is killed.
     */
    private static void checkAppReplacingState(BaseGameActivity activity) {
        if (activity.getResources() == null) {
            GoogleAnalyticsUtils.trackBug("App is replacing: getResources is null. Kill process");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private static void initializeGame(BaseGameActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        StorageFixer fixer = new StorageFixer(applicationContext);
        fixer.fixStatistics();
        // Storage is created only after the statistics step above, so anything that step writes is
        // in place when loadState reads.
        storage = new Storage(applicationContext);
        // Storage must be assigned first: loadState reads through it, and the Statistics
        // constructor it ends with reads back through GameState.getStorage().
        loadState();
        // This runs after loadState so that the forced false overrides the loaded preference and
        // is also saved.
        if (AppUtils.isLimitedFunctionality(applicationContext)) {
            setLogInOnStartup(false);
        }
        sudokuStorage = new SudokuStorage(applicationContext.getResources());
        AdUtils.initAds(activity);
    }

    private static void loadState() {
        // Each field's initializer default is replaced here by the stored value. Statistics is
        // built last and loads its own per-difficulty counters.
        logInOnStartup = storage.loadLoginOnStartup();
        showLogInPrompt = storage.loadShowLogInPrompt();
        nextRateMeThreshold = storage.loadNextRateMeThreshold();
        inputMode = storage.loadInputMode();
        lastLevelPlayed = storage.loadLastLevel();
        currentGames = storage.loadCurrentGames();
        results = storage.loadResults();
        lastResultsReset = storage.getLastResetDate();
        demoPromptTimesTries = storage.getDemoPromptTimesTries();
        statistics = new Statistics();
    }

    public static void newGame(GameHelper gameHelper) {
        // When no level has been played yet, or after a reset has cleared it, a new game defaults
        // to MEDIUM.
        Difficulty difficulty = lastLevelPlayed == null ? Difficulty.MEDIUM : lastLevelPlayed;
        newGame(difficulty, gameHelper);
    }

    public static void newGame(Difficulty difficulty, GameHelper gameHelper) {
        // This runs before the new board replaces the old one in currentGames, so the unfinished
        // board's time is still booked.
        beforeNewGame(difficulty, gameHelper);

        GameBoard gameBoard = difficulty.getInitializer().initBoard();
        lastLevelPlayed = difficulty;
        // Only one board per difficulty is kept, and put replaces any earlier board of that
        // difficulty.
        currentGames.put(difficulty, gameBoard);
        storage.recordNewGame(gameBoard);
        statistics.markGameStarted(difficulty);
        GoogleAnalyticsUtils.trackEvent(Event.SUDOKU_STARTED, difficulty.name());
    }

    public static void importGame(GameBoard importedBoard, GameHelper gameHelper) {
        Difficulty difficulty = importedBoard.getDifficulty();
        // Same bookkeeping as newGame, but the board comes from the caller and no SUDOKU_STARTED
        // event is tracked.
        beforeNewGame(difficulty, gameHelper);
        lastLevelPlayed = difficulty;
        currentGames.put(difficulty, importedBoard);
        storage.recordNewGame(importedBoard);
        statistics.markGameStarted(difficulty);
    }

    public static boolean applySavedGame(SavedGame savedGame) {
        // Results are always added, while stats are merged per difficulty and the method returns
        // true if mergeStats changed any of them. mergeStats adds the saved counters only when the
        // saved totalTime is larger: a local 100 and a saved 300 give 400, while a local 300 and a
        // saved 100 keep 300.
        results.addAll(savedGame.getResults());
        boolean statsUpdated = false;
        for (Difficulty difficulty : Difficulty.values()) {
            if(statistics.mergeStats(difficulty, savedGame.getStats(difficulty))) statsUpdated = true;
        }
        return statsUpdated;
    }

    public static void resumeGame(Difficulty difficulty) {
        // Makes this difficulty the current level, so getCurrentGame() and canResumeGame refer to
        // its board.
        lastLevelPlayed = difficulty;
        storage.recordLastPlayed(difficulty);
    }

    public static void recordProgress(GameBoard board) {
        storage.recordGameProgress(board);
    }

    public static Optional<GameBoard> getCurrentGame(Difficulty difficulty) {
        return Optional.ofNullable(currentGames.get(difficulty));
    }

    public static Optional<GameBoard> getCurrentGame() {
        return lastLevelPlayed == null ? Optional.<GameBoard>empty() : Optional.of(currentGames.get(lastLevelPlayed));
    }

    public static boolean canResumeGame() {
        // True only when a level is current and a board is stored for it.
        return lastLevelPlayed != null && currentGames.get(lastLevelPlayed) != null;
    }

    /**
     * Called before starting new game. Need, to save statistics for current game
     */
    private static void beforeNewGame(Difficulty difficulty, GameHelper gameHelper) {
        // Only a board already stored for this difficulty and not booked as completed counts as
        // abandoned. Its stopwatch time is added to the total time, not to the completed time.
        GameBoard currentGame = currentGames.get(difficulty);
        if (currentGame != null && !currentGame.hasGameResult()) {
            long gameTime = currentGame.getStopWatch().getTime();
            statistics.markGameAbandoned(difficulty, gameTime); // statistics for previous game
            AchievementsHelper.addGameTime(gameHelper, gameTime);
        }
    }

    /**
     * Called when level completed. We record to results and mark completed in statistics.
     */
    public static void onLevelCompleted(GameResult gameResult, GameHelper gameHelper) {
        // The result is recorded before the statistics are updated. Its time goes to both the
        // total and the completed time through markGameCompleted, and the full results collection
        // is passed to storage.
        results.add(gameResult);
        storage.recordLevelCompleted(gameResult.getDifficulty(), results);
        long time = gameResult.getResultTime();
        statistics.markGameCompleted(gameResult.getDifficulty(), time);
        GoogleAnalyticsUtils.trackEvent(Event.SUDOKU_SOLVED, gameResult.getDifficulty().name());

        AchievementsHelper.addGameTime(gameHelper, time);

        SavedResultsUtils.saveGame(gameHelper);
    }

    public static void disableResumeLevel() {
        // Removing the current board and clearing lastLevelPlayed makes canResumeGame false until
        // a game is started or resumed again.
        currentGames.remove(lastLevelPlayed);
        if (lastLevelPlayed != null) {
            storage.clearLevelResume(lastLevelPlayed);
        }
        lastLevelPlayed = null;
    }

    public static boolean isLogInOnStartup() {
        return logInOnStartup;
    }

    public static void setLogInOnStartup(boolean logInOnStartup) {
        GameState.logInOnStartup = logInOnStartup;
        storage.saveLoginOnStartup(logInOnStartup);
    }

    public static boolean canShowLogInPrompt(Context applicationContext) {
        // The prompt needs full functionality, no active sign-in and a prompt not yet marked as
        // shown.
        return !AppUtils.isLimitedFunctionality(applicationContext) && !isSignedIn() && showLogInPrompt;
    }

    public static void setLogInPromptShown() {
        showLogInPrompt = false;
        storage.saveShowLogInPrompt(false);
    }

    public static boolean isSignedIn() {
        return isSignedIn;
    }

    public static void setSignedIn(boolean isSignedIn) {
        // Sign-in state is kept only in memory and is never written to Storage.
        GameState.isSignedIn = isSignedIn;
    }

    public static SudokuDefinition someSudoku(Difficulty difficultyType) {
        return sudokuStorage.someSudoku(difficultyType);
    }

    public static Collection<GameResult> getResults(Difficulty difficulty) {
        return results.getResults(difficulty);
    }

    public static Collection<GameResult> getTopResults() {
        return results.getTopResults();
    }

    public static Optional<GameResult> getTopResult(Difficulty type) {
        return results.getTopResult(type);
    }

    public static Collection<GameResult> getRecentResults() {
        return results.getRecent();
    }

    public static Collection<GameResult> getAllResults() {
        return results.getAllResults();
    }

    public static void resetResults(GameHelper gameHelper) {
        // Clears results, boards, statistics and the current level in memory. Statistics.clear
        // does not write its zeroed counters itself. The reset time is passed to
        // storage.clearResults and kept for getLastResultsReset.
        results.clear();
        currentGames.clear();
        statistics.clear();
        lastLevelPlayed = null;
        lastResultsReset = System.currentTimeMillis();
        storage.clearResults(lastResultsReset);
        SavedResultsUtils.deleteGameSave(gameHelper);
    }

    public static InputMode getInputMode() {
        return inputMode;
    }

    public static void switchInputMode() {
        inputMode = inputMode.switchMode();
        storage.saveInputMode(inputMode);
    }

    public static Statistics getStatistics() {
        return statistics;
    }

    public static boolean showRateMeDialog(Context context) {
        if (AppUtils.isLimitedFunctionality(context)) return false;
        int totalGamesCompleted = getStatistics().getTotalGamesCompleted();
        // A threshold of 0 means the game was rated, so the dialog never shows again. With a
        // threshold of 20, the dialog shows once 20 or more games are completed.
        return nextRateMeThreshold > 0 && totalGamesCompleted > 0 && totalGamesCompleted >= nextRateMeThreshold;
    }

    public static Storage getStorage() {
        return storage;
    }

    public static void markGameRated() {
        nextRateMeThreshold = 0;
        storage.saveNextRateMeThreshold(0);
    }

    public static void markNextRateMeThreshold() {
        int completedGames = getStatistics().getTotalGamesCompleted();
        // Postpones the prompt: with 23 games completed, the next threshold becomes 43.
        nextRateMeThreshold = completedGames + Constants.SHOW_RATE_ME_AFTER_GAMES;
        storage.saveNextRateMeThreshold(nextRateMeThreshold);
    }

    public static long getLastResultsReset() {
        return lastResultsReset;
    }

    public static long incrementAndGetDemoPromptTimesTries() {
        // The count is saved after each increment and the new value returned, so the first call
        // returns the loaded count plus one.
        demoPromptTimesTries++;
        storage.saveDemoPromptTimesTried(demoPromptTimesTries);
        return demoPromptTimesTries;
    }

    /**
     * Guard for verifyGameInit. Being static, it lasts for the life of the process.
     */
    private static boolean initialized = false;
    private static Storage storage;
    /**
     * Initial default, replaced by the stored value in loadState; a value of 0 marks the game as
     * rated.
     */
    private static int nextRateMeThreshold = Constants.SHOW_RATE_ME_AFTER_GAMES;
    private static boolean isSignedIn = false;
    private static boolean logInOnStartup;
    private static boolean showLogInPrompt = true;
    /**
     * Running boards keyed by difficulty, so each difficulty can have one resumable game.
     */
    private static Map<Difficulty, GameBoard> currentGames;
    private static GameResults results;
    /**
     * Difficulty of the current game. It is null when no game is current, which newGame treats as
     * MEDIUM.
     */
    private static Difficulty lastLevelPlayed;
    private static SudokuStorage sudokuStorage;
    private static InputMode inputMode = InputMode.CELL_FIRST;
    private static Statistics statistics;
    private static long lastResultsReset;
    private static long demoPromptTimesTries;
}
