package com.velrizo.timeglass.sudoku.game;

/**
 * Represents basic game parameters.
 */
public class Constants {

    /**
     * Size of board
     */
    public final static int BOARD_SIZE = 9;

    /**
     * Size of every box
     */
    public final static int BOX_SIZE = 3;

    /**
     * Number of boxes in each row and column
     */
    public final static int BOX_COUNT = 3;

    /**
     * This is first value of <code>GameState#nextRateMeThreshold</code>, so the player
     * will be asked to rate after 20 games completed.
     */
    public static final int SHOW_RATE_ME_AFTER_GAMES = 20;
}
