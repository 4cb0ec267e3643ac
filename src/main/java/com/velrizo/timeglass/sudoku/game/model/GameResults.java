/*
 * Keeps the ten best genuine game results per difficulty plus the ten most recent genuine results,
 * each in its own size-limited ordered queue. Results flow in through add or addAll, which drop
 * non-genuine games and put the same result object into both its difficulty queue and the recent
 * queue. The getters then read those queues, either singly, as each queue's first entry, or
 * concatenated. The queues are shared state, and clear empties all of them.
 */
package com.velrizo.timeglass.sudoku.game.model;

import com.velrizo.timeglass.sudoku.utils.LimitedOrderedQueue;
import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GameResults {

    private final LimitedOrderedQueue<Long, GameResult> recent;
    /**
     * Filled in the constructor with one queue for every Difficulty value, so later lookups by
     * difficulty never return null.
     */
    private final Map<Difficulty, LimitedOrderedQueue<Long, GameResult>> results;

    private static final int MAX_RESULTS = 10;

    public GameResults() {
        recent = new LimitedOrderedQueue<>(MAX_RESULTS);
        results = new EnumMap<>(Difficulty.class);
        for (Difficulty difficulty : Difficulty.values()) {
            results.put(difficulty, new LimitedOrderedQueue<>(MAX_RESULTS));
        }
    }

    public void add(GameResult result) {
        if (result.wasGenuine()) {
            results.get(result.getDifficulty()).add(result.getResultTime(), result);
            // The key is the negated timestamp, so a later result gets a smaller key than an
            // earlier one.
            recent.add(-result.getTimestamp(), result);
        }
    }


    public Collection<GameResult> getResults(Difficulty dif) {
        return results.get(dif).items();
    }


    public Collection<GameResult> getRecent() {
        return recent.items();
    }

    public void addAll(Collection<GameResult> results) {
        for (GameResult result : results) {
            add(result);
        }
    }

    /**
     * Picks the first entry of each non-empty difficulty queue, in the enum's declaration order
     * that EnumMap iterates in.
     */
    public Collection<GameResult> getTopResults() {
        List<GameResult> list = new ArrayList<>();
        for (LimitedOrderedQueue<Long, GameResult> queue : results.values()) {
            if (!queue.items().isEmpty()) {
                Optional<GameResult> opt = queue.first();
                if (opt.isDefined()) list.add(opt.get());
            }
        }
        return list;
    }

    public Optional<GameResult> getTopResult(Difficulty dif) {
        LimitedOrderedQueue<Long, GameResult> q = results.get(dif);
        if (!q.items().isEmpty()) {
            return q.first();
        }
        return Optional.empty();
    }

    public void clear() {
        for (LimitedOrderedQueue<Long, GameResult> q : results.values()) {
            q.clear();
        }
        recent.clear();
    }

    /**
     * Only the difficulty queues are read, so results that are also held in the recent queue are
     * not added twice.
     */
    public Collection<GameResult> getAllResults() {
        List<GameResult> collection = new ArrayList<>();
        for (Difficulty difficulty : results.keySet()) {
            collection.addAll(getResults(difficulty));
        }
        return collection;
    }


}
