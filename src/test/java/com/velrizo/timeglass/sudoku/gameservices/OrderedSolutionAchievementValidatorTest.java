/*
 * Checks OrderedSolutionAchievementValidator.analyzeMoves on move lists spelled as short strings,
 * all at cell (0,0). ordered() turns each string into a move and returns the analyzer's verdict.
 * The cases pin down that only the order of the last write of each digit counts, and that help
 * moves and clearing moves in between do not break that order.
 */
package com.velrizo.timeglass.sudoku.gameservices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.velrizo.timeglass.sudoku.game.model.HelpMove;
import com.velrizo.timeglass.sudoku.game.model.MainMove;
import com.velrizo.timeglass.sudoku.game.model.Move;
import com.velrizo.timeglass.sudoku.utils.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderedSolutionAchievementValidatorTest {

    /** Digits are written main moves, "-" a clearing move, "h" a help move. */
    private static boolean ordered(String... writes) {
        List<Move> moves = new ArrayList<>();
        Point p = new Point(0, 0);
        for (String w : writes) {
            if (w.equals("h")) {
                moves.add(new HelpMove(p, Collections.singleton("1"), true));
            } else {
                // A digit becomes the new value; every main move here records an empty old value
                // and no help-field changes, whatever came before.
                Optional<String> value = w.equals("-") ? Optional.<String>empty() : Optional.of(w);
                moves.add(new MainMove(p, Optional.<String>empty(), value, Collections.<Point>emptySet(),
                        Collections.<Point>emptySet()));
            }
        }
        return OrderedSolutionAchievementValidator.analyzeMoves(moves, 9);
    }

    @Test
    public void eachDigitsLastWriteMustFollowTheLastWriteOfEveryLowerDigit() {
        assertTrue(ordered("1", "2", "3"));
        // The last 2 is at index 1 and the last 3 at index 2, so 3 follows 2; 1 is never written.
        assertTrue(ordered("3", "2", "3"));
        assertFalse(ordered("1", "2", "1"));
        assertTrue(ordered("1", "h", "-", "2", "h", "-", "3"));
        assertFalse(ordered("2", "h", "-", "1"));
    }
}
