/*
 * Translates game events into Google Play Games calls made through GameHelper. Solving a puzzle
 * increments that difficulty's solve counters, can unlock a speed achievement and submits the time
 * to a leaderboard. Undo, start-over, showing the solution, abandoning a game and play time each
 * feed their own counter. The only state is the two static tables of time limits and speed
 * achievements, and every method is static. onUserSignedIn rebuilds server-side progress from
 * local Statistics and top results, reusing the same recordResult path a live solve takes, so
 * progress made while no account was signed in still reaches the server.
 */
package com.velrizo.timeglass.sudoku.gameservices;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class AchievementsHelper {
    /**
     * Holds the per-difficulty time limit in milliseconds. A solve at or under the limit unlocks
     * the matching entry in RECORD_ACHIEVEMENTS. A difficulty missing from either map gets no
     * speed achievement, because recordResult null-checks both lookups.
     */
    private static final Map<Difficulty, Long> RECORD_LIMITS = new HashMap<>();
    private static final Map<Difficulty, Integer> RECORD_ACHIEVEMENTS = new HashMap<>();
    /**
     * A time must be strictly greater than 5000 ms to be submitted as a score. Faster times can
     * still unlock a speed achievement, because that check does not use this minimum.
     */
    private static final long MIN_VALID_TIME = TimeUtils.secondsAsMillis(5);

    private static final int LIMIT_RUN_DAYS_IN_ROW = 7;

    static {
        RECORD_LIMITS.put(Difficulty.EASY, TimeUtils.secondsAsMillis(90));
        RECORD_LIMITS.put(Difficulty.MEDIUM, TimeUtils.secondsAsMillis(240));
        RECORD_LIMITS.put(Difficulty.HARD, TimeUtils.secondsAsMillis(480));
        RECORD_LIMITS.put(Difficulty.EXPERT, TimeUtils.secondsAsMillis(720));

        RECORD_ACHIEVEMENTS.put(Difficulty.EASY, R.string.achievement_piece_of_cake);
        RECORD_ACHIEVEMENTS.put(Difficulty.MEDIUM, R.string.achievement_i_can_do_this);
        RECORD_ACHIEVEMENTS.put(Difficulty.HARD, R.string.achievement_that_wasnt_easy_at_all);
        RECORD_ACHIEVEMENTS.put(Difficulty.EXPERT, R.string.achievement_master_mind);

    }

    /**
     * Both live solves and the sign-in replay of top results use this method, and difficulties
     * that are not real skip it entirely. On EASY, an 85 000 ms time is within the 90 000 ms
     * limit, so piece_of_cake unlocks, and since it is above 5000 ms it is also submitted. A 95
     * 000 ms time only reaches the leaderboard, and a 3000 ms time only unlocks the achievement.
     */
    private static void recordResult(GameHelper gameHelper, GameResult gameResult) {
        Difficulty diff = gameResult.getDifficulty();
        long time = gameResult.getResultTime();

        if (gameResult.getDifficulty().isRealDifficulty()) {

            //achievements need game being real
            Long limit = RECORD_LIMITS.get(diff);
            if (limit != null && time <= limit) {
                Integer achievement = RECORD_ACHIEVEMENTS.get(diff);
                if (achievement != null) {
                    gameHelper.unlockAchievement(achievement);
                }
            }

            //check for hi-score validity: must compute valid score
            if (time > MIN_VALID_TIME) {
                gameHelper.updateScore(diff, time);
            }

        } else {
            Logger.log("Hi-scores and achievements not tracked for %s difficulty", diff);
        }

    }

    /**
     * Only genuine results count. Each real difficulty adds one step to all three of its tiered
     * counters. HARD and EXPERT also check for an ordered solution. recordResult runs last for
     * every genuine result; for a difficulty that is not real it only logs.
     */
    public static void onSudokuSolved(GameHelper gameHelper, GameResult gameResult) {
        if (!gameResult.wasGenuine()) {
            // cheating not allowed, no hi-scores, no achievements
            return;
        }

        Logger.log("AchievementsHelper: onSudokuSolved");

        if (gameResult.getDifficulty() == Difficulty.EASY) {
            gameHelper.incrementAchievement(
                    R.string.achievement_10_x_easy);
            gameHelper.incrementAchievement(
                    R.string.achievement_100_x_easy);
            gameHelper.incrementAchievement(
                    R.string.achievement_500_x_easy);
        }
        if (gameResult.getDifficulty() == Difficulty.MEDIUM) {
            gameHelper.incrementAchievement(
                    R.string.achievement_10_x_normal);
            gameHelper.incrementAchievement(
                    R.string.achievement_100_x_normal);
            gameHelper.incrementAchievement(
                    R.string.achievement_300_x_normal);

        }
        if (gameResult.getDifficulty() == Difficulty.HARD) {
            gameHelper.incrementAchievement(
                    R.string.achievement_10_x_challenging);
            gameHelper.incrementAchievement(
                    R.string.achievement_50_x_challenging);
            gameHelper.incrementAchievement(
                    R.string.achievement_250_x_challenging);

            // Reads the board from GameState rather than from gameResult, so it relies on the
            // solved game still being the current game when this runs.
            verifyOrderedSolution(gameHelper);
        }
        if (gameResult.getDifficulty() == Difficulty.EXPERT) {
            gameHelper.incrementAchievement(
                    R.string.achievement_10_x_master);
            gameHelper.incrementAchievement(
                    R.string.achievement_50_x_master);
            gameHelper.incrementAchievement(
                    R.string.achievement_200_x_master);

            verifyOrderedSolution(gameHelper);
        }

        recordResult(gameHelper, gameResult);
    }

    public static void playedDaysInRow(GameHelper gameHelper, int daysInRow) {
        // Unlocks at seven or more consecutive days; lower counts do nothing.
        if (daysInRow >= LIMIT_RUN_DAYS_IN_ROW) {
            gameHelper.unlockAchievement(R.string.achievement_dedication);
        }
    }

    public static void onGameNotResumed(GameHelper gameHelper) {
        Logger.log("AchievementsHelper: onGameNotResumed");
        gameHelper.incrementAchievement(
                R.string.achievement_lets_try_something_else);
    }

    public static void onSolutionShown(GameHelper gameHelper) {
        Logger.log("AchievementsHelper: onSolutionShown");
        gameHelper.incrementAchievement(
                R.string.achievement_i_give_up___);
    }

    public static void onStartOver(GameHelper gameHelper) {
        Logger.log("AchievementsHelper: onStartOver");
        gameHelper.incrementAchievement(R.string.achievement_dead_end);
    }

    /**
     * User refused last move
     */
    public static void onUndo(GameHelper gameHelper) {
        Logger.log("AchievementsHelper: onUndo");
        gameHelper.incrementAchievement(R.string.achievement_oops);
    }

    public static void addGameTime(GameHelper gameHelper, long elapsedTimeMillis) {
        // millis -> min
        int minutes = Math.round(elapsedTimeMillis / (1000f * 60f));

        Logger.log("AchievementsHelper: adding game time of %d minutes", minutes);
        gameHelper.incrementAchievement(R.string.achievement_how_time_flies,
                minutes);
    }

    /**
     * Checks if the game was solved by writing digits
     * in ascending order across the board.
     */
    private static void verifyOrderedSolution(GameHelper gameHelper) {
        // With no current game, nothing is analyzed and nothing is unlocked.
        if (GameState.getCurrentGame().isDefined()) {
            boolean correctSolutionProgression = OrderedSolutionAchievementValidator
                    .analyzeOrderedSolution(GameState.getCurrentGame().get());

            if (correctSolutionProgression) {
                Logger.log("AchievementsHelper: verified ordered solution");
                gameHelper.unlockAchievement(R.string.achievement_perfectionist);
            }
        }

    }

    /**
     * Aims to re-sync stored achievements state
     */
    public static void onUserSignedIn(GameHelper gameHelper) {
        Logger.log("AchievementsHelper: onUserSignedIn");

        Statistics stats = GameState.getStatistics();

        playedDaysInRow(gameHelper, stats.getRunDaysInARow());

        // Counters are set to absolute totals rather than incremented, so running this on every
        // sign-in does not double-count. Every tier of a family receives the same total: 42
        // completed EASY games sets all three EASY counters to 42. Beginner, apprentice and ace
        // all track games started.
        int gamesStarted = stats.getTotalGamesStarted();
        gameHelper.updateIncrementalAchievement(R.string.achievement_beginner, gamesStarted);
        gameHelper.updateIncrementalAchievement(R.string.achievement_apprentice, gamesStarted);
        gameHelper.updateIncrementalAchievement(R.string.achievement_ace, gamesStarted);

        gameHelper.updateIncrementalAchievement(R.string.achievement_10_x_easy, stats.getGamesCompleted(Difficulty.EASY));
        gameHelper.updateIncrementalAchievement(R.string.achievement_100_x_easy, stats.getGamesCompleted(Difficulty.EASY));
        gameHelper.updateIncrementalAchievement(R.string.achievement_500_x_easy, stats.getGamesCompleted(Difficulty.EASY));

        gameHelper.updateIncrementalAchievement(R.string.achievement_10_x_normal, stats.getGamesCompleted(Difficulty.MEDIUM));
        gameHelper.updateIncrementalAchievement(R.string.achievement_100_x_normal, stats.getGamesCompleted(Difficulty.MEDIUM));
        gameHelper.updateIncrementalAchievement(R.string.achievement_300_x_normal, stats.getGamesCompleted(Difficulty.MEDIUM));

        gameHelper.updateIncrementalAchievement(R.string.achievement_10_x_challenging, stats.getGamesCompleted(Difficulty.HARD));
        gameHelper.updateIncrementalAchievement(R.string.achievement_50_x_challenging, stats.getGamesCompleted(Difficulty.HARD));
        gameHelper.updateIncrementalAchievement(R.string.achievement_250_x_challenging, stats.getGamesCompleted(Difficulty.HARD));

        gameHelper.updateIncrementalAchievement(R.string.achievement_10_x_master, stats.getGamesCompleted(Difficulty.EXPERT));
        gameHelper.updateIncrementalAchievement(R.string.achievement_50_x_master, stats.getGamesCompleted(Difficulty.EXPERT));
        gameHelper.updateIncrementalAchievement(R.string.achievement_200_x_master, stats.getGamesCompleted(Difficulty.EXPERT));

        //recompute all best results for leaderboards
        for (GameResult gameResult : GameState.getTopResults()) {
            // Each stored top result passes through the same limit and minimum-time checks as a
            // fresh solve.
            recordResult(gameHelper, gameResult);
        }
    }
}
