/*
 * Checks that GameResults keeps per difficulty the ten fastest results and, across all
 * difficulties, the ten newest genuine ones, leaving out non-genuine results.
 */
package com.velrizo.timeglass.sudoku.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GameResultsTest {

    private static List<Long> times(Iterable<GameResult> results) {
        List<Long> list = new ArrayList<>();
        for (GameResult result : results) list.add(result.getResultTime());
        return list;
    }

    @Test
    public void keepsTheTenFastestPerLevelAndTheTenNewestGenuineResults() {
        GameResults results = new GameResults();
        assertTrue(results.getTopResult(Difficulty.EASY).isEmpty());
        // times 1200, 1100, ... 100 finished one after another, so the fastest is the newest
        for (int i = 0; i < 12; i++) {
            // Times 1200 down to 100, with the third value 1000 + i growing, so the fastest is
            // added last.
            results.add(new GameResult(Difficulty.EASY, 1200 - 100 * i, 1000 + i, 50, true));
        }
        // Non-genuine, with the fastest time and the largest third value, yet it shows up in
        // neither list.
        results.add(new GameResult(Difficulty.EASY, 1, 5000, 50, false));
        results.add(new GameResult(Difficulty.HARD, 7000, 10, 50, true));

        List<Long> easy = times(results.getResults(Difficulty.EASY));
        assertEquals(10, easy.size());
        assertEquals(Long.valueOf(100), easy.get(0));
        // 1100 and 1200 fell out, so the ten fastest run from 100 to 1000.
        assertEquals(Long.valueOf(1000), easy.get(9));
        assertEquals(Long.valueOf(100), Long.valueOf(results.getTopResult(Difficulty.EASY).get().getResultTime()));
        assertEquals(Long.valueOf(7000), Long.valueOf(results.getTopResult(Difficulty.HARD).get().getResultTime()));

        List<Long> recent = times(results.getRecent());
        assertEquals(10, recent.size());
        // Newest first: i = 11 (time 100) down to i = 2 (time 1000); the HARD result, third value
        // 10, is older than all of these.
        assertEquals(Long.valueOf(100), recent.get(0));
        assertEquals("the older HARD result fell out", Long.valueOf(1000), recent.get(9));
        // One top result for each difficulty that has results, EASY and HARD.
        assertEquals(2, results.getTopResults().size());
    }
}
