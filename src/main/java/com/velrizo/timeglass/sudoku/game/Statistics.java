package com.velrizo.timeglass.sudoku.game;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of played games.
 * Offers access through API. Following statistics are currently supported:
 * <ul>
 * <li>Number of games started
 * <li>Number of games completed
 * <li>Average time for completing a game. Considers only games with completed state
 * </ul>
 * Statistics can be obtained filtered by <code>Difficulty</code> or totals for all difficulties.
 */
public class Statistics {

    /**
     * Holds one Stats entry per Difficulty value, created in the constructor and replaced by clear
     * and mergeStats.
     */
    private Map<Difficulty, Stats> statsMap;

    private Date lastRunDate = null;
    /**
     * A null lastRunDate means the streak has not yet been loaded from storage.
     */
    private int runDaysInARow = 1;

    /**
     * Reads through GameState.getStorage(), so it must be built after GameState has assigned its
     * storage.
     */
    public Statistics() {
        this.statsMap = new HashMap<Difficulty, Stats>();
        for (Difficulty difficulty : Difficulty.values()) {
            int started = GameState.getStorage().loadGamesStarted(difficulty);
            int completed = GameState.getStorage().loadGamesCompleted(difficulty);
            long totalTime = GameState.getStorage().loadTotalTime(difficulty);
            long totalTimeCompleted = GameState.getStorage().loadTotalTimeCompleted(difficulty);
            statsMap.put(difficulty, new Stats(started, completed, totalTime, totalTimeCompleted));
        }
        updateRunDaysInARow();
    }

    public int getRunDaysInARow() {
        // Reading the streak may advance or reset it and persist it when the day has changed.
        updateRunDaysInARow();
        return runDaysInARow;
    }

    /**
     * @return total number of games started. Includes abandoned games.
     */
    public int getTotalGamesStarted() {
        int totalGamesStarted = 0;
        for (Stats stats : statsMap.values()) {
            totalGamesStarted += stats.started;
        }
        return totalGamesStarted;
    }

    /**
     * @return total number of games completed.
     */
    public int getTotalGamesCompleted() {
        int totalGamesCompleted = 0;
        for (Stats stats : statsMap.values()) {
            totalGamesCompleted += stats.completed;
        }
        return totalGamesCompleted;
    }

    /**
     * Marks a game of given <code>difficulty</code> started.
     */
    public void markGameStarted(Difficulty difficulty) {
        Stats stats = statsMap.get(difficulty);
        stats.started++;
        GameState.getStorage().saveGamesStarted(difficulty, stats.started);
    }

    /**
     * Marks a game of given <code>difficulty</code> completed and increases total time
     * spend for completing of that difficulty.
     */
    public void markGameCompleted(Difficulty difficulty, long time) {
        Stats stats = statsMap.get(difficulty);
        stats.completed++;
        // totalTime gathers completed and abandoned time, while totalTimeCompleted only gathers
        // completed time.
        stats.totalTime += time;
        stats.totalTimeCompleted += time;
        saveLevelStats(difficulty, stats);
    }

    /**
     * Writes completed and both time totals. The started count is written by markGameStarted.
     */
    public void saveLevelStats(Difficulty difficulty, Stats stats) {
        GameState.getStorage().saveGamesCompleted(difficulty, stats.completed);
        GameState.getStorage().saveTotalTime(difficulty, stats.totalTime);
        GameState.getStorage().saveTotalTimeCompleted(difficulty, stats.totalTimeCompleted);
    }

    /**
     * Increases total time spent on games of that difficulty without marking a game completed.
     */
    public void markGameAbandoned(Difficulty difficulty, long time) {
        // Abandoning leaves completed and totalTimeCompleted unchanged. The start was already
        // counted when the game began.
        Stats stats = statsMap.get(difficulty);
        stats.totalTime += time;
        GameState.getStorage().saveTotalTime(difficulty, stats.totalTime);
    }

    /**
     * @return number of games of given <code>difficulty</code> started.
     */
    public int getGamesStarted(Difficulty difficulty) {
        return statsMap.get(difficulty).started;
    }

    /**
     * @return number of games of given <code>difficulty</code> completed.
     */
    public int getGamesCompleted(Difficulty difficulty) {
        return statsMap.get(difficulty).completed;
    }

    /**
     * Returns average time, that took to complete games of given <code>difficulty</code>.
     * Only completed games are taken into account
     */
    public Optional<Long> getAverageTime(Difficulty difficulty) {
        Stats stats = statsMap.get(difficulty);
        if (stats.completed == 0) {
            return Optional.empty();
        } else {
            // Integer division: a total of 1000 over 3 games gives 333.
            return Optional.of(stats.totalTimeCompleted / stats.completed);
        }
    }

    public Long getTotalTime(Difficulty difficulty) {
        return statsMap.get(difficulty).totalTime;
    }

    public Long getTotalTime() {
        long totalTime = 0;
        for (Difficulty difficulty : statsMap.keySet()) {
            totalTime += getTotalTime(difficulty);
        }
        return totalTime;
    }

    /**
     * Clears all statistics
     */
    public void clear() {
        // Replaces only the in-memory stats; nothing is written to storage here.
        for (Difficulty difficulty : Difficulty.values()) {
            statsMap.put(difficulty, emptyStats());
        }
    }

    /**
     * Stored values are loaded on first use only. The streak grows by one when the last run was
     * yesterday and restarts at 1 after a gap. On the same day it is unchanged. For example, a
     * streak of 4 on Monday becomes 5 on Tuesday, or 1 on Thursday.
     */
    private void updateRunDaysInARow() {
        if (lastRunDate == null) {
            lastRunDate = GameState.getStorage().getLastRunDate();
            runDaysInARow = GameState.getStorage().getRunDaysInARow();
        }
        Date today = TimeUtils.getToday();
        if (lastRunDate.before(today)) {
            if (TimeUtils.wasYesterday(lastRunDate)) {
                runDaysInARow++;
            } else {
                runDaysInARow = 1;
            }
            lastRunDate = today;
            GameState.getStorage().saveLastRunDate(lastRunDate);
            GameState.getStorage().saveRunDaysInARow(runDaysInARow);
        }
    }

    /**
     * Returns the live instance, so changes to its public fields alter these statistics without
     * saving them.
     */
    public Stats getStats(Difficulty difficulty) {
        return statsMap.get(difficulty);
    }

    public static Stats emptyStats() {
        return new Stats(0, 0, 0, 0);
    }

    /**
     * Merge the other stats into this instance, if it has a bigger totalTime attribute
     * @return true if merging took place
     */
    public boolean mergeStats(Difficulty difficulty, Stats other) {
        // Merges only when the other totalTime is strictly larger, and then sums both sides rather
        // than picking one. For example, 100 and 300 become 400. Equal totals leave this instance
        // unchanged.
        Stats mine = getStats(difficulty);
        if (mine.totalTime < other.totalTime) {
            Stats newStats = new Stats(mine.started + other.started, mine.completed + other.completed, mine.totalTime + other.totalTime, mine.totalTimeCompleted + other.totalTimeCompleted);
            statsMap.put(difficulty, newStats);

            saveLevelStats(difficulty, newStats);
            GameState.getStorage().saveGamesStarted(difficulty, newStats.started);
            return true;
        }
        return false;
    }

    public static class Stats {
        public int started;
        public int completed;
        public long totalTime;
        public long totalTimeCompleted;

        public Stats(int started, int completed, long totalTime, long totalTimeCompleted) {
            this.started = started;
            this.completed = completed;
            this.totalTime = totalTime;
            this.totalTimeCompleted = totalTimeCompleted;
        }
    }


}
