/*
 * Holds the immutable record of a finished game: its difficulty, the result time, the timestamp,
 * the move count and whether the game was played without hints.
 */
package com.velrizo.timeglass.sudoku.game.model;

public class GameResult {

    private final Difficulty difficulty;
    private final long resultTime;
    private final long timestamp;
    private final int moves;
    /**
     * False when the board's isGenuineSolution flag had been cleared by a hint, if the caller
     * passed that flag in.
     */
    private final boolean wasGenuine;

    public GameResult(Difficulty difficulty, long resultTime, long timestamp, int moves, boolean wasGenuine) {
        this.difficulty = difficulty;
        this.resultTime = resultTime;
        this.timestamp = timestamp;
        this.moves = moves;
        this.wasGenuine = wasGenuine;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public long getResultTime() {
        return resultTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMoves() {
        return moves;
    }

    public boolean wasGenuine() {
        return wasGenuine;
    }
}
