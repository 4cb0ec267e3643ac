/*
 * Wraps the key-value map parsed from a cloud save and decodes its entries on demand: the results
 * list under RESULTS_KEY and per-difficulty statistics under statsKey keys.
 */
package com.velrizo.timeglass.sudoku.gameservices.savedgames;

import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.storage.SerializationUtils;

import java.util.Collection;
import java.util.Map;

public class SavedGame {

    private final Map<String, String> map;

    /**
     * Package-private, so only the parser in this package builds one; map.get yields null for any
     * key the save lacked.
     */
    SavedGame(Map<String, String> map) {
        this.map = map;
    }

    public Collection<GameResult> getResults() {
        return SerializationUtils.deserializeToLocalResultsCollection(map.get(SavedResultsUtils.RESULTS_KEY));
    }

    public Statistics.Stats getStats(Difficulty difficulty) {
        return SerializationUtils.deserializeToStats(map.get(SavedResultsUtils.statsKey(difficulty)));
    }
}
