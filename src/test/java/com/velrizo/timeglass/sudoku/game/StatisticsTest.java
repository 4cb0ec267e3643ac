/*
 * Exercises Statistics against real shared preferences under Robolectric: counts and times per
 * difficulty, merging of stats from elsewhere, and the days-in-a-row counter. Statistics reaches
 * storage through a private static of GameState, which setUp fills before any instance is made.
 * Assertions are repeated on fresh instances, so values must have been persisted rather than only
 * held in memory.
 */
package com.velrizo.timeglass.sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.storage.Storage;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Statistics works through GameState's storage, set as GameState.verifyGameInit sets it. */
    @Before
    public void setUp() throws Exception {
        // storage is private and static, so it is set by reflection with a null target.
        Field storage = GameState.class.getDeclaredField("storage");
        storage.setAccessible(true);
        storage.set(null, new Storage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startedCompletedAndAbandonedGamesAddUpAndArePersisted() {
        Statistics statistics = new Statistics();
        for (Difficulty d : new Difficulty[]{Difficulty.EASY, Difficulty.EASY, Difficulty.EASY, Difficulty.HARD}) {
            statistics.markGameStarted(d);
        }
        statistics.markGameCompleted(Difficulty.EASY, 100);
        statistics.markGameCompleted(Difficulty.EASY, 201);
        // The abandoned game adds its 50 to the total time but is not a completion.
        statistics.markGameAbandoned(Difficulty.EASY, 50);

        // The second instance reads everything back from storage.
        for (Statistics s : new Statistics[]{statistics, new Statistics()}) {
            assertEquals(3, s.getGamesStarted(Difficulty.EASY));
            assertEquals(4, s.getTotalGamesStarted());
            assertEquals(2, s.getTotalGamesCompleted());
            // 351 is 100 + 201 + 50, the times of all three ended games.
            assertEquals(Long.valueOf(351), s.getTotalTime());
            // 150 is (100 + 201) / 2 with integer division: the average runs over completed games,
            // not the abandoned one.
            assertEquals(Optional.of(150L), s.getAverageTime(Difficulty.EASY));
            // HARD was started but never completed, so it has no average.
            assertTrue(s.getAverageTime(Difficulty.HARD).isEmpty());
        }
    }

    @Test
    public void mergeTakesOtherStatsOnlyWhenTheirTotalTimeIsBiggerAndSumsThem() {
        Statistics statistics = new Statistics();
        statistics.markGameStarted(Difficulty.MEDIUM);
        statistics.markGameCompleted(Difficulty.MEDIUM, 100);
        // An equal total time (100 against 100) is not bigger, so the merge is refused and nothing
        // changes.
        assertFalse(statistics.mergeStats(Difficulty.MEDIUM, new Statistics.Stats(9, 9, 100, 100)));
        assertEquals(1, statistics.getGamesStarted(Difficulty.MEDIUM));

        // The bigger total time of 300 is merged by summing: 1 + 4 started, 1 + 3 completed, 100 +
        // 300 total.
        assertTrue(statistics.mergeStats(Difficulty.MEDIUM, new Statistics.Stats(4, 3, 300, 200)));
        Statistics reloaded = new Statistics();
        assertEquals(5, reloaded.getGamesStarted(Difficulty.MEDIUM));
        assertEquals(4, reloaded.getGamesCompleted(Difficulty.MEDIUM));
        assertEquals(Long.valueOf(400), reloaded.getTotalTime(Difficulty.MEDIUM));
        // 75 is (100 + 200) / 4: the local completed time plus the other side's 200, over four
        // completions.
        assertEquals(Optional.of(75L), reloaded.getAverageTime(Difficulty.MEDIUM));
    }

    @Test
    public void daysInARowGrowAfterYesterdayStayTheSameDayAndRestartAfterAGap() {
        SharedPreferences lasting = RuntimeEnvironment.getApplication().getSharedPreferences("sudoku_lasting_state", 0);
        lasting.edit().putLong("last_run_date", DateUtils.addDays(TimeUtils.getToday(), -1).getTime())
                .putInt("days_in_a_row", 4).commit();
        // A last run yesterday extends the streak of 4 to 5 and stores today as the last run date.
        assertEquals(5, new Statistics().getRunDaysInARow());
        assertEquals(TimeUtils.getToday().getTime(), lasting.getLong("last_run_date", 0));
        // A second read on the same day keeps 5.
        assertEquals(5, new Statistics().getRunDaysInARow());

        // Three days back breaks the streak, so it restarts at 1 and 1 is stored.
        lasting.edit().putLong("last_run_date", DateUtils.addDays(TimeUtils.getToday(), -3).getTime()).commit();
        assertEquals(1, new Statistics().getRunDaysInARow());
        assertEquals(1, lasting.getInt("days_in_a_row", 0));
    }
}
