/*
 * Robolectric screen tests for the settings screen. Each test reaches the settings from the board
 * or the main menu, flips preferences by key, leaves with back, and then checks the screen that
 * comes back through window flags, private fields read with the field helper, background resources
 * and texts. The helpers run the lifecycle by hand in a fixed order: the calling screen is paused
 * and stopped before the next one starts, and back pauses the top screen, restarts and resumes the
 * one below, then stops and destroys the top. Between steps the main looper is idled so posted
 * work runs. Results, statistics and the current game live in the static GameState, which
 * assertCleared reads.
 */
package com.velrizo.timeglass.sudoku;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.settings.Language;
import com.velrizo.timeglass.sudoku.view.BoardView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SettingsTest extends ScreenTestSupport {

    /**
     * Main menu started by easyBoard or by the full-screen test. Tests that go back to the main
     * menu reach it through this field, so it is set only after one of those has run.
     */
    private MainMenuActivity menu;

    @Test
    public void boardDrawingTogglesApplyWhenTheBoardComesBack() throws Exception {
        BoardActivity board = easyBoard();
        List<GameField> fields = board.getBoard().getAllFields();
        // Picks a filled field that shares its y coordinate with some free field. Copying its
        // value into that free field puts the same number twice on that line, so findConflicts is
        // non-empty before the settings change.
        GameField given = fields.stream().filter(g -> g.hasValue() && fields.stream()
                .anyMatch(f -> f.isFree() && f.getPosition().y == g.getPosition().y)).findFirst().get();
        fields.stream().filter(f -> f.isFree() && f.getPosition().y == given.getPosition().y).findFirst().get()
                .setValue(given.getValue());
        assertFalse(board.getBoard().findConflicts().isEmpty());

        SettingsActivity settings = openSettings(board, R.id.menu_settings);
        // freshBoardUsesTheDefaults shows all four of these start on, so one click on each turns
        // it off.
        for (String key : new String[]{"show_conflicts", "highlight_fields", "highlight_numbers", "timer_enabled"}) {
            click(settings, key);
        }
        board = back(settings, board);

        BoardView view = board.getBoardView();
        // The duplicate is still on the board, yet the view holds no conflicts once showing them
        // is off.
        assertTrue(((Set<?>) field(view, "conflicts")).isEmpty());
        assertEquals(false, field(view, "highlightFields"));
        assertEquals(false, field(view, "highlightNumbers"));
        // With the timer off there is no subtitle; with the defaults the subtitle is non-null.
        assertNull(board.getSupportActionBar().getSubtitle());
    }

    @Test
    public void fullScreenAndKeepScreenOnSetTheWindowFlags() throws Exception {
        menu = start(MainMenuActivity.class);
        SettingsActivity settings = openSettings(menu, R.id.home_menu_settings);
        // Full screen is on by default, on the settings screen as well as on the board.
        assertTrue(flag(settings, FLAG_FULLSCREEN));
        click(settings, "full_screen");
        assertFalse("applied to the settings screen at once", flag(settings, FLAG_FULLSCREEN));
        click(settings, "keep_screen_on");
        // Leaving the settings brings back the stored menu, which no longer has the full-screen
        // flag.
        assertFalse(flag(back(settings, menu), FLAG_FULLSCREEN));

        tutorialSeen();
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(menu, BoardActivity.class);
        // Both flags are on by default, so the single click on each leaves a newly started board
        // without either.
        assertFalse(flag(board, FLAG_FULLSCREEN));
        assertFalse(flag(board, FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void nightModeDarkensTheBoardAndTheMainMenu() throws Exception {
        BoardActivity board = easyBoard();
        SettingsActivity settings = openSettings(board, R.id.menu_settings);
        click(settings, "night_mode");
        board = back(settings, board);

        assertEquals(true, field(board.getBoardView(), "nightMode"));
        // Night mode reaches the board view field and the board background, and after going back
        // it reaches the main menu background too.
        assertEquals(R.drawable.background_night_mode, backgroundOf(board, R.id.board_activity_background));
        assertEquals(R.drawable.background_night_mode, backgroundOf(back(board, menu), R.id.main_activity_background));
    }

    @Test
    @Config(qualifiers = "land")
    public void leftHandModeRebuildsTheBoardWithTheButtonsOnTheLeft() throws Exception {
        BoardActivity board = easyBoard();
        assertFalse(buttonsLeft(board));
        SettingsActivity settings = openSettings(board, R.id.menu_settings);
        click(settings, "left_hand_mode");
        BoardActivity rebuilt = back(settings, board);

        // back returns whatever the controller holds, which is a new instance when the board
        // recreated itself.
        assertNotSame(board, rebuilt);
        assertTrue(buttonsLeft(rebuilt));
    }

    @Test
    public void languageChangesTheScreensAndSurvivesARestart() throws Exception {
        BoardActivity board = easyBoard();
        SettingsActivity settings = openSettings(board, R.id.menu_settings);
        ListPreference list = (ListPreference) pref(settings, "language_select");
        assertArrayEquals(new String[]{"Deutsch", "English", "Español", "Français", "Italiano", "Polski",
                "Português", "Русский"}, list.getEntries());
        // The title shows the name of the current language, English by default.
        assertEquals("English", list.getTitle());

        ActivityController<? extends Activity> screen = controller(settings);
        // Mirrors what the list does on a user pick: the change listener runs first and may refuse
        // the value by returning false; only then is it stored.
        if (list.callChangeListener("DE")) {
            list.setValue("DE");
        }
        // Idling lets the settings recreate itself. Afterwards the controller holds the new
        // instance, so the old reference must be replaced.
        idle();
        assertNotSame("recreated in the new language", settings, screen.get());
        settings = (SettingsActivity) screen.get();
        assertEquals("Deutsch", pref(settings, "language_select").getTitle());

        board = back(settings, board);
        assertEquals("Leicht", board.getSupportActionBar().getTitle());
        shadowOf(board).clickMenuItem(R.id.menu_new_game);
        idle();
        // The new-game confirmation is looked up by its fragment tag. Its German message shows the
        // board was recreated in the new language, and the negative button closes it without
        // starting a game.
        AlertDialog newGame = (AlertDialog) ((DialogFragment) board.getFragmentManager().findFragmentByTag("newGame")).getDialog();
        assertEquals("Dieses Spiel verlassen und ein neues beginnen?",
                ((TextView) newGame.findViewById(android.R.id.message)).getText().toString());
        newGame.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Leicht", easyButton(back(board, menu)));

        newProcess();
        // The default locale is set back to English, so German on the fresh menu can come only
        // from the stored language setting.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Leicht", easyButton(start(MainMenuActivity.class)));
    }

    @Test
    public void resetScoresClearsEverythingAndTheCloudSave() throws Exception {
        // Writes a signed-in account so the reset runs with an account present.
        RuntimeEnvironment.getApplication().getSharedPreferences("google_sign_in_stand_in", 0).edit()
                .putString("account_id", "p1").putString("account_display_name", "Player").commit();
        BoardActivity board = easyBoard();
        // Completing a medium level stores a result. After idle the snapshot file exists, so its
        // removal by the reset can be checked.
        GameState.onLevelCompleted(new GameResult(Difficulty.MEDIUM, 60000, System.currentTimeMillis(), 50, true),
                board.getGameHelper());
        idle();
        File save = new File(board.getFilesDir(), "snapshots/SAVED_RESULTS");
        assertTrue(save.exists());

        SettingsActivity settings = openSettings(board, R.id.menu_settings);
        click(settings, "reset_scores");
        dialog(settings, "resetScores").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The reset goes back to the main menu with CLEAR_TOP set. The test then destroys the
        // three screens by hand, as clearing the stack would.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Scores were reset.", toastText());
        assertFalse(save.exists());
        assertCleared();

        for (Activity screen : new Activity[]{settings, board, menu}) {
            controller(screen).pause().stop().destroy();
        }
        // A menu started from that intent has nothing to resume.
        assertFalse(start(MainMenuActivity.class, intent).findViewById(R.id.main_menu_resume).isEnabled());

        newProcess();
        // After newProcess a fresh start must still find everything cleared.
        start(MainMenuActivity.class);
        assertCleared();
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        SettingsActivity settings = openSettings(start(MainMenuActivity.class), R.id.home_menu_settings);
        click(settings, "about");
        assertEquals("Sudoku\nVersion 2.10.0",
                ((TextView) dialog(settings, "about").findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void consentEntryIsNotShown() throws Exception {
        SettingsActivity settings = openSettings(start(MainMenuActivity.class), R.id.home_menu_settings);
        // pref returns null for a key the fragment does not hold, so the consent entry is absent
        // while about is present.
        assertNull(pref(settings, "consent_form"));
        assertNotNull(pref(settings, "about"));
    }

    @Test
    public void languageFromCodeIgnoresCaseAndFallsBackToEnglish() {
        // Lookup ignores case, and an unknown or empty code falls back to EN.
        assertSame(Language.DE, Language.fromCode("de"));
        assertSame(Language.RU, Language.fromCode("Ru"));
        assertSame(Language.EN, Language.fromCode("xx"));
        assertSame(Language.EN, Language.fromCode(""));
    }

    @Test
    @Config(qualifiers = "land")
    public void freshBoardUsesTheDefaults() throws Exception {
        BoardActivity board = easyBoard();
        BoardView view = board.getBoardView();
        assertTrue(flag(board, FLAG_KEEP_SCREEN_ON));
        assertTrue(flag(board, FLAG_FULLSCREEN));
        assertEquals(true, field(board, "showConflicts"));
        assertEquals(true, field(view, "highlightFields"));
        assertEquals(true, field(view, "highlightNumbers"));
        assertNotNull(board.getSupportActionBar().getSubtitle());
        assertEquals(false, field(view, "nightMode"));
        assertFalse(buttonsLeft(board));
    }

    // ---- helpers

    private BoardActivity easyBoard() throws Exception {
        // The menu is stopped before the board starts, as the covered screen would be on a device,
        // so that back can later restart it.
        tutorialSeen();
        menu = start(MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        controller(menu).pause().stop();
        return startNext(menu, BoardActivity.class);
    }

    /**
     * Clicks the settings item on the calling screen, stops that screen and returns the settings
     * activity it started.
     */
    private SettingsActivity openSettings(Activity from, int item) throws Exception {
        shadowOf(from).clickMenuItem(item);
        controller(from).pause().stop();
        return startNext(from, SettingsActivity.class);
    }

    /** Leaves the top screen (Up on the settings); the screen below comes back, rebuilt if it asked to be. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T back(Activity top, T below) throws Exception {
        // Settings leaves through Up, the home item; other screens simply finish. The assert that
        // follows makes sure the top screen is really leaving.
        if (top instanceof SettingsActivity) {
            shadowOf(top).clickMenuItem(android.R.id.home);
        } else {
            top.finish();
        }
        assertTrue(top.isFinishing());
        ActivityController<? extends Activity> leaving = controller(top);
        ActivityController<? extends Activity> coming = controller(below);
        // The order is: top pauses, the screen below restarts, resumes and gains focus, then the
        // top stops and is destroyed. A screen that asked to be rebuilt is replaced during its
        // restart.
        leaving.pause();
        coming.restart().resume().windowFocusChanged(true);
        leaving.stop().destroy();
        idle();
        return (T) coming.get();
    }

    /**
     * Preferences sit in the fragment placed in settings_container.
     */
    private static Preference pref(SettingsActivity settings, String key) {
        return ((SettingsActivity.GeneralPreferencesFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference(key);
    }

    private static void click(SettingsActivity settings, String key) {
        // Idles after the click so work posted by change listeners has run before the test checks
        // anything.
        pref(settings, key).performClick();
        idle();
    }

    private static boolean flag(Activity activity, int flag) {
        // Tests one bit of the window flags, for example FLAG_FULLSCREEN, against the current
        // attributes.
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    private static int backgroundOf(Activity activity, int id) {
        // The shadow of the drawable reports the resource id the background was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean buttonsLeft(BoardActivity board) {
        View view = board.getBoardView();
        // The board view sits after some other child when the buttons are on its left; index 0
        // means they are not.
        return ((ViewGroup) view.getParent()).indexOfChild(view) > 0;
    }

    private static String easyButton(Activity menu) {
        return ((TextView) menu.findViewById(R.id.main_menu_button_easy_game)).getText().toString();
    }

    private static String toastText() {
        // Reads the text of the last child of the latest toast view.
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    private static void assertCleared() {
        // Results, statistics, the resume state and the current easy game must all be empty after
        // a reset.
        assertTrue(GameState.getAllResults().isEmpty());
        assertEquals(0, GameState.getStatistics().getTotalGamesStarted());
        assertFalse(GameState.canResumeGame());
        assertFalse(GameState.getCurrentGame(Difficulty.EASY).isDefined());
    }
}
