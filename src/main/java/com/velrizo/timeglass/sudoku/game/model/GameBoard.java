/*
 * Holds one 9×9 game, which covers the cells, the stored solution, the focused cell, the undo and
 * redo stacks, an optional bookmark and the digit chosen for digit-first input. Moves built by
 * makeMainMove, makeHelpMove or makeDigitFirstMove all go through makeMove. That method focuses
 * the move's cell, runs Move.execute on this board, counts it and pushes it for undo. undoMove
 * runs a move's inverse and redoMove runs it again, both without recording, while they shift the
 * move between the two stacks themselves. Hints such as validateSolution, autoFillCandidates,
 * revealOneNumber and showSolution clear isGenuineSolution, and switchLock freezes every filled
 * cell.
 */
package com.velrizo.timeglass.sudoku.game.model;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.solution.Solution;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.StopWatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.math.RandomUtils;

/**
 * Conventions:
 * - position is in format of (x,y)
 */
public class GameBoard {

    /**
     * Side of the board, so allFields holds N*N = 81 cells, and trimPosition clamps each
     * coordinate into 0..8.
     */
    private static final int N = 9;
    private static final int DEFAULT_FOCUS_X = 0;
    private static final int DEFAULT_FOCUS_Y = 0;

    /**
     * Indexed as [x][y]. The array and allFields must always hold the same cell objects, which is
     * why replaceFields updates both.
     */
    private final GameField[][] fields;
    private final Solution solution;
    /**
     * Filled x-major by the constructor, so cell (x,y) sits at index x*9+y; for example (2,3) is
     * at 21. After replaceFields the order follows the list that was passed in.
     */
    private final List<GameField> allFields;
    private final Difficulty difficulty;
    private final int levelIndex;

    private GameField focus;
    private StopWatch stopWatch = new StopWatch();
    private boolean locked;
    private Optional<GameResult> gameResult = Optional.empty();
    /**
     * Only setGenuineSolution sets this back to true. The hint operations clear it, even when they
     * change nothing.
     */
    private boolean isGenuineSolution = true;
    /**
     * Incremented for every move that executes, including undos, redos and reveals, and also for
     * each bookmark load.
     */
    private int usedMoves = 0;
    private boolean forceFocus = false;
    private Stack<Move> moves = new Stack<>();
    private Stack<Move> undoneMoves = new Stack<>();
    private Optional<Bookmark> bookmark = Optional.empty();
    private NumbersType numbersType = NumbersType.MAIN_NUMBERS;

    /**
     * hasDigitSelected being true with an empty selectedValue means "delete" is chosen in
     * digit-first mode. When it is false, nothing is chosen.
     */
    private boolean hasDigitSelected = false;
    private Optional<String> selectedValue = Optional.empty();

    public boolean isGenuineSolution() {
        return isGenuineSolution;
    }

    public void setGenuineSolution(boolean isGenuineSolution) {
        this.isGenuineSolution = isGenuineSolution;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getUsedMoves() {
        return usedMoves;
    }

    public void setUsedMoves(int usedMoves) {
        this.usedMoves = usedMoves;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Locking also clears undo, redo and the bookmark, so no earlier state can be restored over
     * cells that have just become fixed. Unlocking keeps the, by then, empty history.
     */
    public boolean switchLock() {
        locked = !locked;
        updateBoardLocks();
        if (locked) {
            moves.clear();
            undoneMoves.clear();
            deleteBookmark();
        }
        return locked;
    }

    /**
     * Only filled cells change lock state, so empty cells stay editable while the board is locked.
     */
    private void updateBoardLocks() {
        for (GameField field : getAllFields()) {
            if (!field.isFree()) {
                if (locked)
                    field.lock();
                else
                    field.unlock();
            }
        }
    }

    public Solution getSolution() {
        return solution;
    }

    public StopWatch getStopWatch() {
        return stopWatch;
    }

    public Stack<Move> getMovesHistory() {
        return moves;
    }

    public void setMovesHistory(Stack<Move> moves) {
        this.moves = moves;
    }

    public Stack<Move> getUndoneMoves() {
        return undoneMoves;
    }

    public void setUndoneMoves(Stack<Move> undoneMoves) {
        this.undoneMoves = undoneMoves;
    }

    public void setStopWatch(StopWatch stopWatch) {
        this.stopWatch = stopWatch;
    }

    /**
     * The array is used as given, not copied. The board-level lock flag comes from the difficulty,
     * while each cell's own lock comes from how it was built.
     */
    public GameBoard(GameField[][] fields, Solution solution, Difficulty difficulty, int levelIndex) {
        this.fields = fields;
        this.solution = solution;
        this.difficulty = difficulty;
        this.levelIndex = levelIndex;

        this.allFields = new ArrayList<>(N * N);
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; y++) {
                allFields.add(fields[x][y]);
            }
        }

        focus = getField(new Point(DEFAULT_FOCUS_X, DEFAULT_FOCUS_Y));
        locked = difficulty.isRealDifficulty();
    }

    /**
     * The focus is looked up again because the old focused cell object has been replaced. A
     * position missing from the list keeps its old array entry but drops out of allFields.
     */
    public void replaceFields(List<GameField> fields) {
        allFields.clear();
        for (GameField field : fields) {
            this.fields[field.getPosition().x][field.getPosition().y] = field;
            allFields.add(field);
        }
        focus = getField(focus.getPosition());
    }

    /**
     * Out-of-range coordinates are clamped rather than rejected, so (-1, 12) returns cell (0, 8).
     */
    public GameField getField(Point position) {
        return fields[trimPosition(position.x)][trimPosition(position.y)];
    }

    public GameField getFocus() {
        return focus;
    }

    public GameField setFocus(GameField field) {
        focus = field;
        return field;
    }

    /**
     * Unlike setFocus, this also raises a one-shot flag that popForceFocus reports once.
     */
    public GameField forceFocus(GameField field) {
        focus = field;
        forceFocus = true;
        return field;
    }

    /**
     * The first call after forceFocus returns true and clears the flag, and later calls return
     * false until focus is forced again.
     */
    public boolean popForceFocus() {
        if (forceFocus) {
            forceFocus = false;
            return true;
        }
        return false;
    }

    public boolean hasBookmark() {
        return bookmark.isDefined();
    }

    public Optional<Bookmark> getBookmark() {
        return bookmark;
    }

    public void setBookmark(Optional<Bookmark> bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Setting the value a cell already has is refused without making a move. The move also carries
     * the positions of matching help values in the focused cell's row, column and box. That set is
     * empty when the value is empty, which means the cell is being cleared.
     */
    public boolean makeMainMove(Optional<String> value) {
        if (value.equals(focus.getValue())) {
            return false;
        }
        Move move = new MainMove(focus.getPosition(),
                focus.getValue(), value, findSameHelpValueInSegment(value), Collections.<Point>emptySet());
        return makeMove(move, true);
    }

    /**
     * With a value, the move carries only that value, and transition is true only if the focused
     * cell lacks it. For example, pressing 5 on a cell with help values {1,5} gives transition
     * false. With no value, the move carries the cell's whole help set.
     */
    public boolean makeHelpMove(Optional<String> value) {
        boolean transition = value.isDefined() && !focus.hasHelpValue(value.get());
        Set<String> set = value.isEmpty() ? focus.getHelpValues() : Collections.singleton(value.get());
        Move move = new HelpMove(focus.getPosition(), set, transition);
        return makeMove(move, true);
    }

    public List<GameField> getAllFields() {
        return allFields;
    }

    public int getValuesCount(String value) {
        int cnt = 0;
        for (GameField field : allFields) {
            if (field.hasValue() && field.getValue().get().equals(value)) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * The focus moves to the move's cell before it executes, so the move acts on the right cell.
     * Undo and redo pass recordHistory as false because they manage both stacks themselves.
     */
    private boolean makeMove(Move move, boolean recordHistory) {
        focus = getField(move.getPosition());
        boolean executed = move.execute(this);
        if (executed) {
            usedMoves++;
        }
        if (executed && recordHistory) {
            recordMove(move);
        }
        return executed;
    }

    /**
     * A newly recorded move discards the redo stack, so redo never replays onto a state it was not
     * made from.
     */
    private void recordMove(Move move) {
        moves.push(move);
        undoneMoves.clear();
    }

    public boolean canUndo() {
        return !moves.isEmpty();
    }

    public boolean canRedo() {
        return !undoneMoves.isEmpty();
    }

    /**
     * The original move, not its inverse, goes onto the redo stack, so redo can execute it again
     * as is. It is pushed whether or not the inverse executed.
     */
    public Optional<Move> undoMove() {
        if (!canUndo()) {
            return Optional.empty();
        }
        Move move = moves.pop();
        makeMove(move.inverted(), false);
        undoneMoves.push(move);
        return Optional.of(move);
    }

    public Optional<Move> redoMove() {
        if (!canRedo()) {
            return Optional.empty();
        }
        Move move = undoneMoves.pop();
        makeMove(move, false);
        moves.push(move);
        return Optional.of(move);
    }

    public boolean isInputMainNumbers() {
        return numbersType == NumbersType.MAIN_NUMBERS;
    }

    public void setInputMainNumbers(boolean inputMainNumbers) {
        this.numbersType = inputMainNumbers ? NumbersType.MAIN_NUMBERS : NumbersType.HELP_NUMBERS;
    }

    /**
     * Returns true when input has just switched to main numbers.
     */
    public boolean switchNumbersType() {
        numbersType = numbersType.switchMode();
        return isInputMainNumbers();
    }

    /**
     * The input mode lives in the global GameState, not on this board.
     */
    public boolean isCellFirst() {
        return GameState.getInputMode() == InputMode.CELL_FIRST;
    }

    public boolean isDigitFirst() {
        return GameState.getInputMode() == InputMode.DIGIT_FIRST;
    }

    /**
     * Going back to cell-first input drops any digit chosen in digit-first mode.
     */
    public boolean switchInputMode() {
        GameState.switchInputMode();
        boolean isCellFirst = isCellFirst();
        if (isCellFirst) {
            setSelectedNone();
        }
        return isCellFirst;
    }

    public boolean hasDigitSelected() {
        return hasDigitSelected;
    }

    public Optional<String> getSelectedValue() {
        return selectedValue;
    }

    /**
     * In cell-first mode the marked value is the focused cell's value, and in digit-first mode it
     * is the chosen digit, which is empty when nothing or delete is chosen.
     */
    public Optional<String> getMarkedValue() {
        if (isCellFirst()) {
            return getFocus().getValue();
        } else {
            return getSelectedValue();
        }
    }

    public boolean isSelectedDelete() {
        return hasDigitSelected && selectedValue.isEmpty();
    }

    public boolean isSelectedValue(String v) {
        return hasDigitSelected && selectedValue.isDefined() && selectedValue.get().equals(v);
    }

    public void setSelectedNone() {
        this.hasDigitSelected = false;
        this.selectedValue = Optional.empty();
    }

    public void setSelectedValue(String v) {
        this.hasDigitSelected = true;
        this.selectedValue = Optional.of(v);
    }

    public void setSelectedDelete() {
        this.hasDigitSelected = true;
        this.selectedValue = Optional.empty();
    }

    /**
     * Relative to the current focus. The focused cell counts as being in its own segment, so it is
     * included if it holds that help value.
     */
    public Set<Point> findSameHelpValueInSegment(Optional<String> value) {
        if (value.isEmpty()) {
            return Collections.emptySet();
        } else {
            Set<Point> res = new HashSet<>();
            for (GameField field : allFields) {
                if (field.isSameSegment(focus) && field.hasHelpValue(value.get())) {
                    res.add(field.getPosition());
                }
            }
            return res;
        }
    }

    /**
     * A stored result counts as solved straight away. Otherwise the board must have no empty cell
     * and no cell that repeats a value in its row, column or box. It is checked against these
     * rules, not against the stored solution.
     */
    public boolean isSolved() {
        if (hasGameResult()) {
            return true;
        }
        if (countEmptyFields() > 0) {
            return false;
        }
        for (GameField field : allFields) {
            if (!field.isCorrect(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both cells of each clash appear, because each cell reports the other. For example, two 4s in
     * one row add both positions.
     */
    public Set<Point> findConflicts() {
        Set<Point> result = new HashSet<>();
        for (GameField field : allFields) {
            result.addAll(field.findConflictedFields(this));
        }
        return result;
    }

    private int countEmptyFields() {
        int cnt = 0;
        for (GameField field : allFields) {
            if (field.isFree()) cnt++;
        }
        return cnt;
    }

    private List<GameField> findEmptyFields() {
        List<GameField> result = new ArrayList<>();
        for (GameField field : allFields) {
            if (field.isFree()) result.add(field);
        }
        return result;
    }

    /**
     * In main mode the move is refused when the tapped cell already holds the chosen value,
     * including when both are empty. In help mode it is refused when there is nothing to add and
     * nothing to clear. Otherwise the move is built as in makeMainMove or makeHelpMove, but for
     * the tapped cell and the chosen digit.
     */
    public boolean makeDigitFirstMove(GameField gameField) {
        Move move;
        if (isInputMainNumbers()) {
            if (selectedValue.equals(gameField.getValue())) {
                return false;
            }
            // The help values to clear are found around the tapped cell, which the move focuses.
            focus = gameField;
            move = new MainMove(gameField.getPosition(), gameField.getValue(),
                    selectedValue, findSameHelpValueInSegment(selectedValue), Collections.<Point>emptySet());
        } else {
            if (gameField.getHelpValues().isEmpty() && selectedValue.isEmpty()) {
                return false;
            }
            Set<String> set = selectedValue.isEmpty() ? gameField.getHelpValues() : Collections.singleton(selectedValue.get());
            boolean transition = selectedValue.isDefined() && !gameField.hasHelpValue(selectedValue.get());
            move = new HelpMove(gameField.getPosition(), set, transition);
        }
        return makeMove(move, true);
    }

    /**
     * Locked cells ignore reset, so the givens stay. The bookmark and the move count are kept.
     */
    public void reset() {
        moves.clear();
        undoneMoves.clear();
        for (GameField field : allFields) {
            field.reset();
        }
    }

    /**
     * Reads the stored result, so it is only meaningful once hasGameResult is true.
     */
    public GameResult getGameResult() {
        return gameResult.get();
    }

    public void setGameResult(GameResult result) {
        gameResult = Optional.of(result);
    }

    public boolean hasGameResult() {
        return gameResult.isDefined();
    }

    /**
     * Empty cells are skipped, so the returned positions are only filled cells that differ from
     * the stored solution. Calling it marks the game as not genuine even when nothing is wrong.
     */
    public Set<Point> validateSolution() {
        isGenuineSolution = false;
        Set<Point> result = new HashSet<>();
        for (GameField field : allFields) {
            if (!field.hasValue()) continue;
            Point position = field.getPosition();
            String expected = solution.getValue(position.x, position.y);
            String real = field.getValue().get();
            if (!expected.equals(real)) {
                result.add(position);
            }
        }
        return result;
    }

    /**
     * Each free cell first gets every value in GameUtils.ALL_VALUES. Then each cell loses any help
     * value that is already placed in its row, column or box. For example, a free cell whose row
     * holds 3 and whose box holds 7 ends with all values except 3 and 7. Locked cells refuse both
     * changes.
     */
    public void autoFillCandidates() {
        isGenuineSolution = false;
        for (GameField field : allFields) {
            if (field.isFree()) {
                field.addHelpValues(GameUtils.ALL_VALUES);
            }
            for (GameField n : getFieldsInSameSegment(field)) {
                if (n.hasValue()) {
                    field.removeHelpValue(n.getValue().get());
                }
            }
        }
    }

    /**
     * Returns empty, and leaves the genuine flag alone, when no cell is free. Otherwise it picks a
     * random free cell, forces focus onto it and enters the solution digit as an ordinary main
     * move, so the reveal can be undone and counts toward usedMoves.
     */
    public Optional<GameField> revealOneNumber() {
        List<GameField> emptyFields = findEmptyFields();
        if (emptyFields.isEmpty()) {
            return Optional.empty();
        }
        isGenuineSolution = false;
        GameField field = emptyFields.get(RandomUtils.nextInt(emptyFields.size()));
        Point position = field.getPosition();
        forceFocus(field);
        makeMainMove(Optional.of(solution.getValue(position.x, position.y)));
        return Optional.of(field);
    }

    /**
     * Cells are compared by identity, so only the cell object itself is left out.
     */
    private Set<GameField> getFieldsInSameSegment(GameField field) {
        Set<GameField> result = new HashSet<>();
        for (GameField f : allFields) {
            if (f == field) continue;
            if (f.isSameSegment(field)) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Writes values directly rather than through moves, so nothing is recorded for undo. Locked
     * cells refuse setValue and keep their own value.
     */
    public void showSolution() {
        isGenuineSolution = false;
        for (GameField field : allFields) {
            Point position = field.getPosition();
            String solutionDigit = solution.getValue(position.x, position.y);
            field.setValue(Optional.of(solutionDigit));
        }
    }

    /**
     * Replaces any earlier bookmark with a snapshot of the current cells and both history stacks.
     */
    public void saveBookmark() {
        this.bookmark = Optional.of(new Bookmark(this));
    }

    /**
     * Restoring counts as one used move. The bookmark is kept, so it can be loaded again.
     */
    public boolean loadBookmark() {
        if (bookmark.isDefined()) {
            bookmark.get().loadBookmark(this);
            usedMoves++;
            return true;
        }
        return false;
    }

    public void deleteBookmark() {
        if (bookmark.isDefined()) {
            bookmark = Optional.empty();
        }
    }

    // Clamps a coordinate into the board range.
    private int trimPosition(int val) {
        if (val < 0) {
            return 0;
        } else if (val >= N) {
            return N - 1;
        } else {
            return val;
        }
    }
}
