/*
 * Snapshots a board's undo history, redo history and every cell so the board can later be rolled
 * back. Cells are rebuilt as new GameField objects, while the two move stacks are copied as new
 * stacks that hold the same Move objects. Each getter hands out a fresh copy, so a board that
 * loads the snapshot never shares cells or stacks with it, and the snapshot can be loaded many
 * times.
 */
package com.velrizo.timeglass.sudoku.game.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Bookmark {
    private final Stack<Move> moves;
    private final Stack<Move> undoneMoves;
    private final List<GameField> fields;

    public Bookmark(Stack<Move> moves, Stack<Move> undoneMoves, List<GameField> fields) {
        this.moves = copy(moves);
        this.undoneMoves = copy(undoneMoves);
        this.fields = copy(fields);
    }

    public Bookmark(GameBoard sudokuBoard) {
        this.moves = copy(sudokuBoard.getMovesHistory());
        this.undoneMoves = copy(sudokuBoard.getUndoneMoves());
        this.fields = copy(sudokuBoard.getAllFields());
    }

    private List<GameField> copy(List<GameField> val) {
        List<GameField> result = new ArrayList<GameField>();
        for (GameField field : val) {
            result.add(copy(field));
        }
        return result;
    }

    /**
     * A LOCKED cell is rebuilt through the value constructor, which locks it again, so its help
     * values are not carried over. Any other cell is built free, so the following setValue and
     * addHelpValue calls are not refused.
     */
    private GameField copy(GameField val) {
        int x = val.getPosition().x;
        int y = val.getPosition().y;
        if (val.getState() == FieldState.LOCKED) {
            return new GameField(x, y, val.getValue().get());
        }
        GameField field = new GameField(x, y);
        field.setValue(val.getValue());
        for (String s : val.getHelpValues()) {
            field.addHelpValue(s);
        }
        return field;
    }

    private static Stack<Move> copy(Stack<Move> val) {
        Stack<Move> result = new Stack<Move>();
        result.addAll(val);
        return result;
    }

    /**
     * Each getter returns a new copy, so later moves on the board never alter this snapshot.
     * replaceFields puts each copied cell back at the slot given by its own position.
     */
    public void loadBookmark(GameBoard sudokuBoard) {
        sudokuBoard.setMovesHistory(getMoves());
        sudokuBoard.setUndoneMoves(getUndoneMoves());
        sudokuBoard.replaceFields(getFields());
    }

    public List<GameField> getFields() {
        return copy(fields);
    }

    public Stack<Move> getMoves() {
        return copy(moves);
    }

    public Stack<Move> getUndoneMoves() {
        return copy(undoneMoves);
    }
}
