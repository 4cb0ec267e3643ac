/*
 * Saves and restores one Sudoku game in SharedPreferences under short fixed keys, leaving each
 * value's encoding to ValueAdapter. writeNewGame stores the fixed parts of a game (difficulty,
 * solution, level index) plus its starting fields. writeGameProgress stores the changing state,
 * including the fields again. Neither applies or commits the editor, so the caller must. readGame
 * rebuilds a GameBoard from both sets of keys and returns null when the stored difficulty is
 * missing or differs from the one asked for.
 */
package com.velrizo.timeglass.sudoku.storage;

import android.content.SharedPreferences;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.solution.Solution;
import com.velrizo.timeglass.sudoku.utils.Optional;

public class GameStorage {
    /**
     * Saved games live under these key strings, so renaming one makes earlier saves unreadable
     * under the new name.
     */
    private static final String KEY_DIFFICULTY = "lvl";
    private static final String KEY_LEVEL_INDEX = "idx";
    private static final String KEY_INPUT_MAIN_NUMBERS = "inN";
    private static final String KEY_HAS_SELECTED_DIGIT = "sDig";
    private static final String KEY_GAME_FIELDS = "fields";
    private static final String KEY_USED_MOVES = "moved";
    private static final String KEY_MOVES_HISTORY = "undo";
    private static final String KEY_UNDONE_MOVES = "redo";
    private static final String KEY_SELECTED_VALUE = "sVal";
    private static final String KEY_STOP_WATCH = "time";
    private static final String KEY_IS_GENUINE_SOLUTION = "gen";
    private static final String KEY_SOLUTION = "sol";
    private static final String KEY_BOOKMARK = "mark";
    private static final String KEY_LOCKED = "locked";

    public static GameBoard readGame(SharedPreferences prefs, Difficulty expectedDiff) {
        Difficulty readDiff = ValueAdapter.readDifficulty(prefs, KEY_DIFFICULTY);
        if (readDiff == null || readDiff != expectedDiff) {
            return null;
        }
        Solution solution = ValueAdapter.readSolution(prefs, KEY_SOLUTION);
        GameField[][] gameFields = ValueAdapter.readGameFields(prefs, KEY_GAME_FIELDS);
        int levelIndex = ValueAdapter.readIntValue(prefs, KEY_LEVEL_INDEX);
        // The board is built from the fixed parts first, then the progress values are set on it.
        GameBoard result = new GameBoard(gameFields, solution, expectedDiff, levelIndex);

        result.setStopWatch(ValueAdapter.readStopWatch(prefs, KEY_STOP_WATCH));
        result.setInputMainNumbers(ValueAdapter.readInputFlag(prefs, KEY_INPUT_MAIN_NUMBERS));
        result.setGenuineSolution(ValueAdapter.readInputFlag(prefs, KEY_IS_GENUINE_SOLUTION));
        result.setLocked(ValueAdapter.readInputFlag(prefs, KEY_LOCKED));
        result.setUsedMoves(ValueAdapter.readIntValue(prefs, KEY_USED_MOVES));
        // Three cases: flag set with no stored value selects delete, flag set with a value selects
        // that value, flag cleared selects nothing whatever value is stored.
        boolean hasDigitSelected = ValueAdapter.readInputFlag(prefs, KEY_HAS_SELECTED_DIGIT);
        Optional<String> selectedValue = ValueAdapter.readSelectedValue(prefs, KEY_SELECTED_VALUE);
        if (hasDigitSelected) {
            if (selectedValue.isEmpty()) {
                result.setSelectedDelete();
            } else {
                result.setSelectedValue(selectedValue.get());
            }
        } else {
            result.setSelectedNone();
        }
        // Undo and redo lists use separate keys with the same encoding.
        result.setMovesHistory(ValueAdapter.readMoves(prefs, KEY_MOVES_HISTORY));
        result.setUndoneMoves(ValueAdapter.readMoves(prefs, KEY_UNDONE_MOVES));
        result.setBookmark(ValueAdapter.readBookmark(prefs, KEY_BOOKMARK));
        return result;
    }

    public static void writeNewGame(SharedPreferences.Editor editor, GameBoard game) {
        ValueAdapter.writeDifficulty(editor, KEY_DIFFICULTY, game.getDifficulty());
        ValueAdapter.writeSolution(editor, KEY_SOLUTION, game.getSolution());
        ValueAdapter.writeGameFields(editor, KEY_GAME_FIELDS, game.getAllFields());
        ValueAdapter.writeIntValue(editor, KEY_LEVEL_INDEX, game.getLevelIndex());
    }

    public static void writeGameProgress(SharedPreferences.Editor editor, GameBoard game) {
        ValueAdapter.writeInputFlag(editor, KEY_INPUT_MAIN_NUMBERS, game.isInputMainNumbers());
        ValueAdapter.writeInputFlag(editor, KEY_HAS_SELECTED_DIGIT, game.hasDigitSelected());
        ValueAdapter.writeInputFlag(editor, KEY_IS_GENUINE_SOLUTION, game.isGenuineSolution());
        ValueAdapter.writeInputFlag(editor, KEY_LOCKED, game.isLocked());
        ValueAdapter.writeSelectedValue(editor, KEY_SELECTED_VALUE, game.getSelectedValue());
        ValueAdapter.writeIntValue(editor, KEY_USED_MOVES, game.getUsedMoves());
        // Fields are rewritten with the progress so player entries persist; writeNewGame writes
        // the same key with the starting fields.
        ValueAdapter.writeGameFields(editor, KEY_GAME_FIELDS, game.getAllFields());
        ValueAdapter.writeStopWatch(editor, KEY_STOP_WATCH, game.getStopWatch());
        ValueAdapter.writeMoves(editor, KEY_MOVES_HISTORY, game.getMovesHistory());
        ValueAdapter.writeMoves(editor, KEY_UNDONE_MOVES, game.getUndoneMoves());
        ValueAdapter.writeBookmark(editor, KEY_BOOKMARK, game.getBookmark());
    }
}
