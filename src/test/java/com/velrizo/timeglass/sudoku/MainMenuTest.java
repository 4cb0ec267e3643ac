/*
 * Starts the main menu as a fresh process, taps the easy button, and checks that the board screen
 * it opens holds an easy puzzle whose givens are locked and match the solution.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrizo.timeglass.sudoku.game.model.FieldState;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;

import org.junit.Test;

public class MainMenuTest extends ScreenTestSupport {

    @Test
    public void easyOpensTheBoardWithAnEasyPuzzleItsGivensLocked() {
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertEquals("Sudoku Classic", menu.getSupportActionBar().getTitle());
        // A fresh process has no game to resume, so the resume button starts out disabled.
        assertFalse(menu.findViewById(R.id.main_menu_resume).isEnabled());

        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(menu, BoardActivity.class);

        assertEquals("Easy", board.getSupportActionBar().getTitle());
        GameBoard game = board.getBoard();
        int givens = 0;
        // Counts the fields that already hold a value; each one must be locked and must agree with
        // the solution at its x, y.
        for (GameField field : game.getAllFields()) {
            if (field.hasValue()) {
                givens++;
                assertEquals(FieldState.LOCKED, field.getState());
                int x = field.getPosition().x, y = field.getPosition().y;
                assertEquals(game.getSolution().getValue(x, y), field.getValue().get());
            }
        }
        assertTrue("an easy puzzle has 38 to 40 givens, got " + givens, givens >= 38 && givens <= 40);
        assertTrue(game.isLocked());
    }
}
