package com.velrizo.timeglass.sudoku.game.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Values shared by the game model.
 */
public class GameUtils {

    /**
     * The digits "1" to "9" in ascending order, as autoFillCandidates adds them to a free cell.
     */
    public static final Set<String> ALL_VALUES = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9")));
}
