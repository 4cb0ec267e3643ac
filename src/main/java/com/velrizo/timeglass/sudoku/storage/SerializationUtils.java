/*
 * Converts game objects to flat strings and back by nesting simple formats inside larger ones:
 * digit runs, comma lists, pipe-joined points, slash-joined fields and moves, caret-joined move
 * stacks, asterisk-joined field lists, and hash-joined bookmarks and statistics. Each deserialize
 * method splits on its own separator and passes every token to the reader one level down. A
 * bookmark string therefore passes through the move, point, field and optional readers in turn.
 * Every method is static and keeps no state. Malformed input surfaces as the parse, enum or index
 * exceptions thrown by the calls it makes.
 */
package com.velrizo.timeglass.sudoku.storage;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Bookmark;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.FieldState;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.game.model.HelpMove;
import com.velrizo.timeglass.sudoku.game.model.MainMove;
import com.velrizo.timeglass.sudoku.game.model.Move;
import com.velrizo.timeglass.sudoku.game.model.NumbersType;
import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class SerializationUtils {

    /**
     * Each nesting level has its own separator. Splitting on one character at an outer level works
     * only while the text written by the inner levels never contains that character.
     */
    private static final String COMMA_SEPARATOR = ",";
    private static final String ASTERISK_SEPARATOR = "*";
    private static final String PIPE_SEPARATOR = "|";
    private static final String CARET_SEPARATOR = "^";
    private static final String SLASH_SEPARATOR = "/";
    private static final String HASH_SEPARATOR = "#";

    /**
     * Boolean ⟷ Integer conversions.
     */

    public static String serialize(boolean x) {
        // true becomes "1" and false becomes "0".
        return String.valueOf(BooleanUtils.toInteger(x));
    }

    /**
     * Any integer other than zero reads as true, so "2" is also true. Text that is not an integer
     * throws NumberFormatException.
     */
    public static boolean deserializeToBoolean(String serialized) {
        return BooleanUtils.toBoolean(Integer.valueOf(serialized));
    }

    /**
     * int[] ⟷ String conversions.
     */

    public static String serialize(int[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i : array) {
            // Each value takes exactly one character with no separator, so only single digits fit.
            // {5, 0, 3} becomes "503", while 10 could not be read back and is rejected.
            if (i < 0 || i > 9) {
                throw new IllegalArgumentException("cannot serialize " + i);
            }
            sb.append(i);
        }
        return sb.toString();
    }

    /**
     * Reads one digit per character, the reverse of serialize(int[]): "503" gives {5, 0, 3}, and
     * an empty string gives an empty array. A non-digit character throws NumberFormatException.
     */
    public static int[] deserializeToIntArray(String serialized) {
        int length = serialized.length();
        int[] array = new int[length];

        char[] chars = serialized.toCharArray();
        for (int i = 0; i < length; i++) {
            array[i] = Integer.valueOf(Character.toString(chars[i]));
        }

        return array;
    }

    /**
     * String[] ⟷ String conversions.
     */

    public static String serialize(String[] strings) {
        // Joins with commas and no escaping, so {"1", "4"} becomes "1,4" and an empty array
        // becomes an empty string.
        return StringUtils.join(strings, COMMA_SEPARATOR);
    }

    public static String[] deserializeToStringArray(String serialized) {
        // Empty tokens survive the split: "1,,4" gives three elements with an empty middle one. An
        // empty string gives an empty array, so an empty list written by serialize(String[]) reads
        // back empty.
        return StringUtils.splitPreserveAllTokens(serialized, COMMA_SEPARATOR);
    }

    /**
     * int[][] ⟷ String conversions.
     */

    public static String serialize(int[][] array) {
        // Each row becomes a digit string and the rows are joined by commas, so {{5,0},{1,2}}
        // becomes "50,12".
        String[] aux = new String[array.length];

        int counter = 0;
        for (int[] arr : array) {
            aux[counter++] = serialize(arr);
        }

        return serialize(aux);
    }

    /**
     * An empty input yields zero rows, while an empty token between commas yields an empty row.
     */
    public static int[][] deserializeToIntIntArray(String serialized) {
        List<int[]> array = new ArrayList<>();

        String[] arr = deserializeToStringArray(serialized);
        for (String value : arr) {
            array.add(deserializeToIntArray(value));
        }

        return array.toArray(new int[0][0]);
    }

    /**
     * GameField ⟷ String conversions.
     */

    public static String serialize(GameField gameField) {
        Set<String> helpValues = gameField.getHelpValues();

        // Writes five slash-separated parts: state name, x, y, value and comma-joined help values.
        // The value is formatted with %s and read back by deserializeToOptionalString, so its text
        // must have the shape that reader cuts apart.
        return String.format(Locale.US, "%s/%d/%d/%s/%s",
                gameField.getState().name(),
                gameField.getPosition().x,
                gameField.getPosition().y,
                gameField.getValue(),
                serialize(helpValues.toArray(new String[helpValues.size()])));
    }

    public static GameField deserializeToGameField(String serialized) {
        // Preserving empty tokens keeps every position fixed, so an empty help-value list still
        // leaves index 4 present as an empty string.
        String[] gameFieldRaw = StringUtils.splitPreserveAllTokens(serialized, SLASH_SEPARATOR);
        FieldState state = FieldState.valueOf(gameFieldRaw[0]);
        Integer x = Integer.valueOf(gameFieldRaw[1]);
        Integer y = Integer.valueOf(gameFieldRaw[2]);
        Optional<String> value = deserializeToOptionalString(gameFieldRaw[3]);

        // A locked field is rebuilt from its value alone, and its help values are not read. The
        // value must be present, or get() fails.
        if (state == FieldState.LOCKED) {
            return new GameField(x, y, value.get());

        } else {
            // Other fields start empty and then receive the stored value and every stored help
            // value. An empty index 4 adds no help values.
            GameField gameField = new GameField(x, y);
            gameField.setValue(value);
            String[] helpValuesRaw = deserializeToStringArray(gameFieldRaw[4]);
            for (String helpValue : helpValuesRaw) {
                gameField.addHelpValue(helpValue);
            }

            return gameField;
        }
    }

    /**
     * Optional<String> ⟷ String conversions.
     */

    public static String serialize(Optional<String> optionalValue) {
        // deserializeToOptionalString reads this toString text back.
        return optionalValue.toString();
    }

    /**
     * A null or empty input means no value. Otherwise the reader cuts off nine leading characters
     * and the final one. A remainder of "empty" means no value; any other remainder loses one more
     * character at each end to give the stored string. Text too short for these cuts throws
     * StringIndexOutOfBoundsException.
     */
    public static Optional<String> deserializeToOptionalString(String serialized) {
        if (StringUtils.isEmpty(serialized)) {
            return Optional.empty();

        } else {
            String str = serialized.substring(9, serialized.length() - 1);
            if (str.equals("empty")) {
                return Optional.empty();
            } else {
                return Optional.of(str.substring(1, str.length() - 1));
            }
        }
    }

    /**
     * Move ⟷ String conversions.
     */

    public static String serialize(Move move) {
        // Any move that is not a HelpMove is cast to MainMove, so another Move subtype fails with
        // ClassCastException.
        if (move instanceof HelpMove) {
            return serialize((HelpMove) move);

        } else {
            return serialize((MainMove) move);
        }
    }

    public static String serialize(HelpMove helpMove) {
        Set<String> values = helpMove.getValues();

        // Help moves use five slash tokens: numbers type, x, y, the addition flag as 1 or 0, and
        // the comma-joined values.
        return String.format(Locale.US, "%s/%d/%d/%s/%s",
                helpMove.getNumbersType().name(),
                helpMove.getPosition().x,
                helpMove.getPosition().y,
                serialize(helpMove.isAddition()),
                serialize(values.toArray(new String[values.size()])));
    }

    public static String serialize(MainMove mainMove) {

        // Main moves use seven slash tokens: numbers type, x, y, the old and new values in
        // Optional text form, and the removed and added help-field positions as comma-joined x|y
        // pairs.
        return String.format(Locale.US, "%s/%d/%d/%s/%s/%s/%s",
                mainMove.getNumbersType().name(),
                mainMove.getPosition().x,
                mainMove.getPosition().y,
                serialize(mainMove.getOldValue()),
                serialize(mainMove.getNewValue()),
                serialize(mainMove.getRemovedHelpFields()),
                serialize(mainMove.getAddedHelpFields()));
    }

    /**
     * The reader picks the layout from the numbers-type token, not from the class that was
     * written. HELP_NUMBERS reads five tokens as a HelpMove; any other type reads seven as a
     * MainMove. A move therefore round-trips only while its type token matches the layout its
     * class was written with.
     */
    public static Move deserializeToMove(String serialized) {
        String[] moveRaw = StringUtils.splitPreserveAllTokens(serialized, SLASH_SEPARATOR);
        NumbersType type = NumbersType.valueOf(moveRaw[0]);
        Point position = new Point(Integer.valueOf(moveRaw[1]), Integer.valueOf(moveRaw[2]));

        if (type == NumbersType.HELP_NUMBERS) {
            boolean isAddition = deserializeToBoolean(moveRaw[3]);
            List<String> values = Arrays.asList(deserializeToStringArray(moveRaw[4]));
            return new HelpMove(position, values, isAddition);

        } else {
            Optional<String> oldValue = deserializeToOptionalString(moveRaw[3]);
            Optional<String> newValue = deserializeToOptionalString(moveRaw[4]);
            Set<Point> removedHelpFields = deserializeToPointSet(moveRaw[5]);
            Set<Point> addedHelpFields = deserializeToPointSet(moveRaw[6]);
            return new MainMove(position, oldValue, newValue, removedHelpFields, addedHelpFields);
        }
    }

    /**
     * Set<Point> ⟷ String conversions.
     */

    public static String serialize(Set<Point> fields) {
        // Each point is appended after a comma and the first comma is dropped at the end.
        // {(1,2),(3,4)} gives "1|2,3|4" in the set's iteration order, and an empty set gives "".
        StringBuilder serialized = new StringBuilder();
        for (Point field : fields) {
            serialized.append(COMMA_SEPARATOR);
            serialized.append(serialize(field));
        }
        if (serialized.length() > 0) {
            return serialized.substring(1);
        } else {
            return "";
        }
    }

    /**
     * An empty string reads back as an empty set. Duplicate points collapse because the result is
     * a HashSet.
     */
    public static Set<Point> deserializeToPointSet(String serialized) {
        Set<Point> set = new HashSet<>();

        String[] rawPoints = StringUtils.splitPreserveAllTokens(serialized, COMMA_SEPARATOR);

        for (String rawPoint : rawPoints) {
            set.add(deserializeToPoint(rawPoint));
        }

        return set;
    }

    /**
     * Point ⟷ String conversions.
     */

    public static String serialize(Point point) {
        // For example, (3, 7) becomes "3|7".
        return point.x + PIPE_SEPARATOR + point.y;
    }

    public static Point deserializeToPoint(String serialized) {
        // Two integer parts are expected. A missing part throws ArrayIndexOutOfBoundsException,
        // and a non-number throws NumberFormatException.
        String[] rawPointDimensions = StringUtils.splitPreserveAllTokens(serialized, PIPE_SEPARATOR);

        return new Point(Integer.valueOf(rawPointDimensions[0]), Integer.valueOf(rawPointDimensions[1]));
    }

    /**
     * Stack<Move> ⟷ String conversions.
     */

    public static String serialize(Stack<Move> movesStack) {
        // A Stack iterates from bottom to top, so the oldest move is written first, and moves are
        // joined by carets. An empty stack gives "".
        StringBuilder serialized = new StringBuilder();
        for (Move move : movesStack) {
            serialized.append(CARET_SEPARATOR);
            serialized.append(serialize(move));
        }
        if (serialized.length() > 0) {
            return serialized.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Adding the tokens in reading order rebuilds the stack with the same move on top as when it
     * was written. An empty string gives an empty stack.
     */
    public static Stack<Move> deserializeToMoveStack(String serialized) {
        Stack<Move> stack = new Stack<>();

        String[] rawMoves = StringUtils.splitPreserveAllTokens(serialized, CARET_SEPARATOR);

        for (String rawMove : rawMoves) {
            stack.add(deserializeToMove(rawMove));
        }

        return stack;
    }

    /**
     * Collection<GameResult> ⟷ String conversions.
     */

    public static String serialize(Collection<GameResult> gameResults) {
        // Uses the same leading-separator scheme as the point set, joining results with commas.
        StringBuilder serialized = new StringBuilder();
        for (GameResult gameResult : gameResults) {
            serialized.append(COMMA_SEPARATOR);
            serialized.append(serialize(gameResult));
        }
        if (serialized.length() > 0) {
            return serialized.substring(1);
        } else {
            return "";
        }
    }

    /**
     * null and the empty string both give an empty collection.
     */
    public static Collection<GameResult> deserializeToLocalResultsCollection(String serialized) {
        Collection<GameResult> results = new ArrayList<>();
        if (serialized != null) {
            String[] rawResults = StringUtils.splitPreserveAllTokens(serialized, COMMA_SEPARATOR);
            for (String rawResult : rawResults) {
                results.add(deserializeToGameResult(rawResult));
            }
        }

        return results;
    }

    /**
     * GameResult ⟷ String conversions.
     */

    public static String serialize(GameResult gameResult) {
        // Writes five pipe-joined parts: difficulty name, result time, timestamp, move count and
        // the genuine flag as "true" or "false". A genuine game with time 120, timestamp 5000 and
        // 30 moves gives the difficulty name followed by "|120|5000|30|true".
        return new StringBuilder(gameResult.getDifficulty().name())
                .append(PIPE_SEPARATOR)
                .append(gameResult.getResultTime())
                .append(PIPE_SEPARATOR)
                .append(gameResult.getTimestamp())
                .append(PIPE_SEPARATOR)
                .append(gameResult.getMoves())
                .append(PIPE_SEPARATOR)
                .append(gameResult.wasGenuine())
                .toString();
    }

    public static GameResult deserializeToGameResult(String serialized) {
        // The flag is read with Boolean.parseBoolean, so any text other than "true" in any letter
        // case reads as false.
        String[] values = StringUtils.splitPreserveAllTokens(serialized, PIPE_SEPARATOR);

        return new GameResult(
                Difficulty.valueOf(values[0]),
                Long.valueOf(values[1]),
                Long.valueOf(values[2]),
                Integer.valueOf(values[3]),
                Boolean.parseBoolean(values[4]));
    }

    /**
     * List<GameField> ⟷ String conversions.
     */

    public static String serializeGameFieldsList(List<GameField> list) {
        List<String> fields = new ArrayList<>();

        for (GameField field : list) {
            fields.add(serialize(field));
        }

        // Fields are joined by asterisks because each field already uses slashes and commas
        // inside.
        return StringUtils.join(fields.iterator(), ASTERISK_SEPARATOR);
    }

    public static List<GameField> deserializeToGameFieldsList(String serialized) {
        List<GameField> list = new ArrayList<>();

        // An empty string yields an empty list.
        String[] rawFields = StringUtils.splitPreserveAllTokens(serialized, ASTERISK_SEPARATOR);
        for (String raw : rawFields) {
            list.add(deserializeToGameField(raw));
        }

        return list;
    }

    /**
     * Bookmark ⟷ String conversions.
     */

    public static String serialize(Bookmark bookmark) {
        // Writes three hash-joined parts: done moves, undone moves and board fields. With both
        // stacks empty, the string starts with "##".
        return String.format("%s#%s#%s",
                serialize(bookmark.getMoves()),
                serialize(bookmark.getUndoneMoves()),
                serializeGameFieldsList(bookmark.getFields()));
    }

    public static Optional<Bookmark> deserializeToBookmark(String serialized) {
        // null or an empty string means no saved bookmark.
        if (serialized == null || serialized.isEmpty()) {
            return Optional.empty();
        } else {
            // Preserved empty tokens let a "##..." string give two empty move stacks before the
            // field list. A string with fewer than two hashes throws
            // ArrayIndexOutOfBoundsException.
            String[] rawBookmarkObjects =
                    StringUtils.splitPreserveAllTokens(serialized, HASH_SEPARATOR);

            Stack<Move> moves = deserializeToMoveStack(rawBookmarkObjects[0]);
            Stack<Move> undone = deserializeToMoveStack(rawBookmarkObjects[1]);
            List<GameField> fields = deserializeToGameFieldsList(rawBookmarkObjects[2]);

            return Optional.of(new Bookmark(moves, undone, fields));
        }
    }

    /**
     * Statistics ⟷ String conversions.
     */

    public static String serialize(Statistics.Stats stats) {
        // Writes four hash-joined counters in this order: started, completed, total time, total
        // completed time. deserializeToStats reads them back in the same order.
        return String.format("%d#%d#%d#%d",
                stats.started, stats.completed, stats.totalTime, stats.totalTimeCompleted);
    }

    public static Statistics.Stats deserializeToStats(String serialized) {
        // When nothing is saved, this returns Statistics.emptyStats() instead of throwing.
        if (serialized == null || serialized.isEmpty()) {
            return Statistics.emptyStats();
        } else {
            String[] rawObjects = StringUtils.splitPreserveAllTokens(serialized, HASH_SEPARATOR);

            return new Statistics.Stats(
                    Integer.valueOf(rawObjects[0]),
                    Integer.valueOf(rawObjects[1]),
                    Long.valueOf(rawObjects[2]),
                    Long.valueOf(rawObjects[3]));
        }
    }

}
