package com.velrizo.timeglass.sudoku.game.model;

import android.graphics.Point;

/**
 * Base for board edits: execute applies the edit, inverted returns a move whose execution reverses
 * it.
 */
public abstract class Move{
    protected final Point position;
    private final NumbersType numbersType;

    protected Move(Point position, NumbersType numbersType) {
        this.position = position;
        this.numbersType = numbersType;
    }

    public Point getPosition() {
        return position;
    }

    public NumbersType getNumbersType() {
        return numbersType;
    }
    /**
     * @param board the GameBoard to which the move will be executed
     * @return boolean whether the move was valid and executed
     *
     */
    public abstract boolean execute(GameBoard board);

    public abstract Move inverted();
}
