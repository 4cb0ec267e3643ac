/*
 * Converts game values to and from SharedPreferences entries, each under a key the caller
 * supplies. Simple values go straight to the matching getter or putter with a fixed default.
 * Structured values such as solutions, fields, moves, results and bookmarks are turned into
 * strings by SerializationUtils. Writers only stage changes on the given Editor, so the caller
 * still has to commit or apply it.
 */
package com.velrizo.timeglass.sudoku.storage;

import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.model.Bookmark;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.game.model.Move;
import com.velrizo.timeglass.sudoku.game.solution.Solution;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.StopWatch;

import java.util.Collection;
import java.util.List;
import java.util.Stack;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public class ValueAdapter {

    /* difficulty */
    public static Difficulty readDifficulty(SharedPreferences sharedPreferences, String key) {
        // A missing key gives null. A stored name that matches no Difficulty constant makes
        // valueOf throw IllegalArgumentException.
        String value = sharedPreferences.getString(key, null);
        return value != null ? Difficulty.valueOf(value) : null;
    }

    public static void writeDifficulty(SharedPreferences.Editor editor, String key, Difficulty value) {
        // Only the constant's name is stored, so renaming a Difficulty constant leaves older
        // stored values unreadable by readDifficulty.
        editor.putString(key, value.name());
    }

    /* stop watch */
    public static StopWatch readStopWatch(SharedPreferences sharedPreferences, String key) {
        StopWatch stopWatch = new StopWatch();
        // A missing key gives -1, and only positive values are restored. With 0 or no value the
        // watch stays uninitialized and reports 0 until it is started or resumed.
        long readValue = sharedPreferences.getLong(key, -1L);
        if (readValue > 0)
            stopWatch.set(readValue);
        return stopWatch;
    }

    public static void writeStopWatch(SharedPreferences.Editor editor, String key, StopWatch stopWatch) {
        // Stores the elapsed milliseconds at the moment of writing; a running watch is saved as
        // its current elapsed time.
        editor.putLong(key, stopWatch.getTime());
    }

    /* int */
    public static int readIntValue(SharedPreferences sharedPreferences, String key) {
        // A missing key reads as 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static void writeIntValue(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }


    /* solution */
    public static Solution readSolution(SharedPreferences sharedPreferences, String key) {
        String serialized = sharedPreferences.getString(key, null);
        int[][] deserialized = SerializationUtils.deserializeToIntIntArray(serialized);
        return new Solution(deserialized);
    }

    public static void writeSolution(SharedPreferences.Editor editor, String key, Solution solution) {
        String s = SerializationUtils.serialize(solution.getSolution());
        editor.putString(key, s);
    }

    /* single game field */
    public static GameField readGameField(SharedPreferences sharedPreferences, String key) {
        String serialized = sharedPreferences.getString(key, null);
        return SerializationUtils.deserializeToGameField(serialized);
    }

    public static void writeGameField(SharedPreferences.Editor editor, String key, GameField gameField) {
        String serialized = SerializationUtils.serialize(gameField);
        editor.putString(key, serialized);
    }

    /* selected value */
    public static Optional<String> readSelectedValue(SharedPreferences sharedPreferences, String key) {
        String serialized = sharedPreferences.getString(key, null);
        return SerializationUtils.deserializeToOptionalString(serialized);
    }

    public static void writeSelectedValue(SharedPreferences.Editor editor, String key, Optional<String> value) {
        String serialized = SerializationUtils.serialize(value);
        editor.putString(key, serialized);
    }

    /* write mode */
    public static boolean readInputFlag(SharedPreferences sharedPreferences, String key) {
        // A missing key reads as true.
        return sharedPreferences.getBoolean(key, true);
    }

    public static void writeInputFlag(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }

    /* moves */
    public static Stack<Move> readMoves(SharedPreferences sharedPreferences, String key) {
        String serialized = sharedPreferences.getString(key, null);
        return SerializationUtils.deserializeToMoveStack(serialized);
    }

    public static void writeMoves(SharedPreferences.Editor editor, String key, Stack<Move> moves) {
        String serialized = SerializationUtils.serialize(moves);
        editor.putString(key, serialized);
    }

    /* local last games results */
    public static Collection<GameResult> loadLocalResults(SharedPreferences sharedPreferences, String key) {
        String serializedResults = sharedPreferences.getString(key, null);
        return SerializationUtils.deserializeToLocalResultsCollection(serializedResults);
    }

    public static void writeLocalResults(SharedPreferences.Editor editor, String key, Collection<GameResult> results) {
        editor.putString(key, SerializationUtils.serialize(results));
    }


    /* saved board */
    public static Optional<Bookmark> readBookmark(SharedPreferences sharedPreferences, String key) {
        String serializedBookmark = sharedPreferences.getString(key, null);
        return SerializationUtils.deserializeToBookmark(serializedBookmark);
    }

    public static void writeBookmark(SharedPreferences.Editor editor, String key, Optional<Bookmark> optionalBookmark) {
        // An empty bookmark removes the key instead of writing a value, so a later readBookmark
        // finds no stored string under it.
        if (optionalBookmark.isDefined()) {
            editor.putString(key, SerializationUtils.serialize(optionalBookmark.get()));
        } else {
            editor.remove(key);
        }
    }

    /* array of GameField */
    public static GameField[][] readGameFields(SharedPreferences sharedPreferences, String key) {
        GameField[][] fields = new GameField[BOARD_SIZE][BOARD_SIZE];
        // Unlike the other readers, a missing key here gives an empty string rather than null.
        String serializedFields = sharedPreferences.getString(key, "");

        List<GameField> deserializedFields = SerializationUtils.deserializeToGameFieldsList(serializedFields);

        // Each field goes into the grid at its own position's x and y. Positions absent from the
        // list stay null, and a repeated position keeps the last field listed.
        for (GameField field : deserializedFields) {
            fields[field.getPosition().x][field.getPosition().y] = field;
        }

        return fields;
    }

    /**
     * Written as a flat list; readGameFields rebuilds the BOARD_SIZE by BOARD_SIZE grid from each
     * field's position.
     */
    public static void writeGameFields(SharedPreferences.Editor editor, String key, List<GameField> fields) {
        String serializedFields = SerializationUtils.serializeGameFieldsList(fields);

        editor.putString(key, serializedFields);
    }
}
