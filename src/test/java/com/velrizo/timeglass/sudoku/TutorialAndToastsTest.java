/*
 * Drives the main menu and board screens under Robolectric to check the first-run tutorial, the
 * board's toasts and the instructions dialog. openBoard clicks a difficulty on the menu and gives
 * the new board window focus. showcase then advances the paused main looper by a second and finds
 * the current step through its tagged dismiss view. Because the board's stopwatch follows the wall
 * clock, waitASecond really sleeps before running the looper, so subtitle can show whether time
 * has passed. Tests that must not meet the tutorial call tutorialSeen first.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TutorialAndToastsTest extends ScreenTestSupport {

    /**
     * Texts of the seven tutorial steps in the order shown; indexes 0 to 5 are the steps that
     * still offer skip, 6 is the last.
     */
    private static final int[] STEPS = {R.string.tutorial_step_1_board, R.string.tutorial_step_2_numbers,
            R.string.tutorial_step_3_delete, R.string.tutorial_step_4_candidates, R.string.tutorial_step_5_mode,
            R.string.tutorial_step_6_bookmark, R.string.tutorial_step_7_undo};

    @Test
    public void firstBoardShowsTheSevenStepsWithTheClockPausedUntilTheLastIsDismissed() throws Exception {
        BoardActivity board = openEasyBoard();
        for (int i = 0; i < STEPS.length; i++) {
            View step = showcase(board);
            assertEquals(board.getString(STEPS[i]), content(step));
            // Skip is offered on the first six steps only; on the last one (i == 6) it is gone.
            assertEquals(i < 6 ? View.VISIBLE : View.GONE, step.findViewWithTag("showcase_skip").getVisibility());
            TextView dismiss = step.findViewWithTag("showcase_dismiss");
            assertEquals(board.getString(i < 6 ? R.string.tutorial_confirm : R.string.tutorial_finish), dismiss.getText());
            // Still on the last step a second later, the subtitle reads zero time, so the clock
            // stays paused while a step is shown.
            if (i == 6) {
                waitASecond();
                assertEquals("Time 00:00", subtitle(board));
            }
            dismiss.performClick();
        }
        waitASecond();
        // With the last step dismissed no dismiss view is left in the window, and the clock has
        // started.
        assertNull(decor(board).findViewWithTag("showcase_dismiss"));
        assertNotEquals("Time 00:00", subtitle(board));
    }

    @Test
    public void skipEndsTheTutorialAndRunsTheClock_theMenuShowsItAgain_laterBoardsShowNone() throws Exception {
        BoardActivity board = openEasyBoard();
        // Dismisses the first step and skips on the second, so the tutorial ends part way.
        showcase(board).findViewWithTag("showcase_dismiss").performClick();
        showcase(board).findViewWithTag("showcase_skip").performClick();
        waitASecond();
        assertNull(decor(board).findViewWithTag("showcase_dismiss"));
        assertNotEquals("Time 00:00", subtitle(board));

        BoardActivity next = openBoard(R.id.main_menu_button_medium_game);
        // Runs the looper past the delay after which a step would appear, so the missing dismiss
        // view means no tutorial.
        later(1);
        assertNull(decor(next).findViewWithTag("showcase_dismiss"));

        // The tutorial menu item starts again from the first step even though the tutorial was
        // skipped before.
        shadowOf(next).clickMenuItem(R.id.menu_tutorial);
        assertEquals(board.getString(STEPS[0]), content(showcase(next)));
    }

    @Test
    public void boardEventsShowStyledToastsOnTheResumedScreenOnly() {
        tutorialSeen();
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        try {
            menu.get().findViewById(R.id.main_menu_button_easy_game).performClick();
            idle();
            menu.pause(); // as the system does when the board covers the menu
            BoardActivity board = startNext(menu.get(), BoardActivity.class);
            // The menu stays created but paused while the board shows, so both screens are alive
            // while the toasts are checked.
            toastsOnTheBoard(board);
        } finally {
            // Stops and destroys the menu controller even when an assertion fails, so its activity
            // does not outlive the test.
            menu.stop().destroy();
        }
    }

    /** Each event shows one toast: the paused menu, also on the bus, shows none. */
    private static void toastsOnTheBoard(BoardActivity board) {
        // Counts are taken relative to the toasts already shown, so earlier toasts in the run
        // don't matter.
        int shown = ShadowToast.shownToastCount();
        board.findViewById(R.id.board_button_switch_numbers_type).performClick();
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // Exactly one more toast per event: the paused menu must not add its own.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Entering candidates", text(toast));
        assertEquals(Gravity.TOP, toast.getGravity());
        // The toast view is a group with the icon as first child and the text as last child.
        ImageView icon = (ImageView) ((ViewGroup) toast.getView()).getChildAt(0);
        assertEquals(R.drawable.number_mode_help, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The background must be a GradientDrawable with exactly this solid colour.
        assertEquals(0xE8666666, ((GradientDrawable) toast.getView().getBackground()).getColor().getDefaultColor());

        board.findViewById(R.id.board_button_switch_input_mode).performClick();
        idle();
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("Digit first: pick a digit, then tap cells", text(ShadowToast.getLatestToast()));
        assertTrue("a new toast replaces the shown one", shadowOf(toast).isCancelled());

        toast = ShadowToast.getLatestToast();
        // No idle follows the click, so the shown toast must be cancelled within the click itself.
        board.findViewById(R.id.board_button_1).performClick();
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void instructionsShowTheModeIconsInPlaceOfTheMarkers() {
        tutorialSeen();
        BoardActivity board = openEasyBoard();
        shadowOf(board).clickMenuItem(R.id.menu_instructions);
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) board.getFragmentManager()
                .findFragmentByTag("instructions")).getDialog();
        // The plain text still holds the markers; the images are laid over them as spans.
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.instructions_content)).getText();
        String message = board.getString(R.string.instructions_message);
        assertEquals(message, text.toString());
        // Exactly two image spans in the whole message, one per marker.
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        for (String marker : new String[]{"[NMPH]", "[IMPH]"}) {
            int at = message.indexOf(marker);
            // 6 is the length of either marker, so each span must cover exactly that marker's
            // characters.
            ImageSpan[] spans = text.getSpans(at, at + 6, ImageSpan.class);
            assertEquals(marker, 1, spans.length);
            assertEquals(marker, at, text.getSpanStart(spans[0]));
            assertEquals(marker, at + 6, text.getSpanEnd(spans[0]));
        }
    }

    private BoardActivity openEasyBoard() {
        return openBoard(R.id.main_menu_button_easy_game);
    }

    private BoardActivity openBoard(int buttonId) {
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.findViewById(buttonId).performClick();
        idle();
        BoardActivity board = startNext(menu, BoardActivity.class);
        board.onWindowFocusChanged(true); // as the system does once the window shows
        return board;
    }

    private static ViewGroup decor(BoardActivity board) {
        return (ViewGroup) board.getWindow().getDecorView();
    }

    /** The tutorial step shown after the sequence's delay. */
    private static ViewGroup showcase(BoardActivity board) {
        later(1);
        View dismiss = decor(board).findViewWithTag("showcase_dismiss");
        // The dismiss view sits three levels below the step's root view, which content and the tag
        // lookups then search.
        return (ViewGroup) dismiss.getParent().getParent().getParent();
    }

    private static CharSequence content(View step) {
        // The step text is the first child of the step's first child.
        return ((TextView) ((ViewGroup) ((ViewGroup) step).getChildAt(0)).getChildAt(0)).getText();
    }

    private static String subtitle(BoardActivity board) {
        return String.valueOf(board.getSupportActionBar().getSubtitle());
    }

    private static String text(Toast toast) {
        ViewGroup view = (ViewGroup) toast.getView();
        // The text is the last child of the toast view, after the icon.
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    /** The stopwatch reads the wall clock, which the paused looper does not move. */
    private static void waitASecond() throws InterruptedException {
        // A little over a second, so the stopwatch's wall-clock reading surely passes one whole
        // second.
        Thread.sleep(1100);
        // The sleep runs no posted work; advancing the looper lets the subtitle update.
        later(1);
    }

    private static void later(int seconds) {
        // Advances Robolectric's paused main looper by the given time, running the delayed
        // messages that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
