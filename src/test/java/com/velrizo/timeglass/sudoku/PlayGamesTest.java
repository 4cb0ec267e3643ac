/*
 * Drives the menu and board screens through sign-in, solving and cloud-save restore, and checks
 * what lands in the game-services preferences and in the save file under snapshots. Sign-in is
 * answered by handing the activity a result for its pending request, while an account id kept in
 * preferences makes sign-in succeed without a request at start. The helpers fill the board from
 * its own solution through the digit buttons. The rule tests call AchievementsHelper directly with
 * GameResults at the edges of each limit. Saves are strings of results and per-difficulty stats
 * joined by @, written before the menu starts so that its load picks them up.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.gameservices.GameHelper;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PlayGamesTest extends ScreenTestSupport {

    /**
     * The action every sign-in request must carry; answerSignIn checks it together with request
     * code 9001.
     */
    private static final String SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    @Test
    public void signInFromTheMenuLoadsTheCloudSaveOnceResyncsAndSignOutForgets() throws Exception {
        // Seeds three medium games started on the device; the save written next carries only EASY
        // results and stats.
        prefs("sudoku_game_state").edit().putInt("games_started_MEDIUM", 3).commit();
        // A last-modified of zero writes no .meta file. In the stats, the first #-field is read
        // back as games started (4) and the third as total time (400000).
        writeSave("RESULTS=EASY|61000|1000|40|true@STATS_EASY=4#2#400000#150000@", 0);
        MainMenuActivity menu = start(MainMenuActivity.class);

        menu.findViewById(R.id.sign_in_button).performClick();
        // The first attempt is cancelled, so the screen must stay signed out and keep the sign-in
        // button shown.
        IntentForResult cancelled = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SIGN_IN, cancelled.intent.getAction());
        assertEquals(9001, cancelled.requestCode);
        shadowOf(menu).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(GameState.isSignedIn());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());

        menu.findViewById(R.id.sign_in_button).performClick();
        IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        // The second attempt succeeds, and idling runs the load that applies the save and shows
        // the restored toast.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle();

        assertTrue(GameState.isSignedIn());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(1, GameState.getResults(Difficulty.EASY).size());
        assertEquals(4, GameState.getStatistics().getGamesStarted(Difficulty.EASY));
        assertEquals(400000L, (long) GameState.getStatistics().getTotalTime(Difficulty.EASY));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(menu.getString(R.string.game_restored), toastText());
        // Achievement steps are stored under local_player/achievement_steps/<id>; after the
        // resync, the beginner achievement stands at three steps.
        assertEquals(3, games().getInt(key("achievement_steps", "achievement_beginner"), 0));

        menu.findViewById(R.id.sign_out_button).performClick();
        idle();
        // Signing out asks for confirmation first; only the positive button signs out and drops
        // the kept account id.
        dialog(menu, "googleSignOut").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(GameState.isSignedIn());
        assertNull(prefs("google_sign_in_stand_in").getString("account_id", null));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_out_button).getVisibility());
    }

    @Test
    public void silentSignInOnStartAndAFailedOneClearsTheStartupFlag() throws Exception {
        // With an account id already stored, starting the menu signs in without any request to
        // answer.
        keepPlayer();
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertTrue(GameState.isSignedIn());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_out_button).getVisibility());

        // The stand-in fails a silent sign-in only when the kept player is gone by the time it
        // answers (onStart tries none without one).
        newProcess();
        // This screen is built directly rather than through start(), so it is not in controllers
        // and closeScreens would never destroy it; the finally block does that instead.
        ActivityController<MainMenuActivity> restarted = Robolectric.buildActivity(MainMenuActivity.class).create().start().resume();
        try {
            // Removing the player before idling leaves the pending silent sign-in to answer with
            // no player, which turns the startup sign-in off.
            prefs("google_sign_in_stand_in").edit().clear().commit();
            idle();
            assertFalse(GameState.isSignedIn());
            assertFalse(lasting().getBoolean("login_on_startup", true));
        } finally {
            restarted.pause().stop().destroy();
        }

        // Even with the player stored again, the cleared login_on_startup flag keeps the next
        // start from signing in.
        keepPlayer();
        newProcess();
        menu = start(MainMenuActivity.class);
        assertFalse(GameState.isSignedIn());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void ranksAndAchievementsSignInThenOpenTheirScreens() {
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_button_ranks).performClick();
        // Each button first asks for sign-in; once that is answered, the screen the button was
        // pressed for is requested with its own request code.
        answerSignIn(menu);
        IntentForResult ranks = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.STAND_IN_SHOW_LEADERBOARDS", ranks.intent.getAction());
        assertEquals(3211, ranks.requestCode);

        menu.findViewById(R.id.main_menu_button_achievements).performClick();
        answerSignIn(menu);
        IntentForResult achievements = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.STAND_IN_SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(3210, achievements.requestCode);
        // Nothing further was started, so each click led to exactly one sign-in and one screen.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void solvingSignedInSubmitsTheTimeUnlocksCountsAndWritesTheCloudSave() throws Exception {
        keepPlayer();
        BoardActivity board = newEasyBoard(start(MainMenuActivity.class));
        // The clock reads 61000 ms as the last digit goes in, so that is the submitted leaderboard
        // time and the saved result's time.
        solve(board, 61000);

        assertEquals(61000L, games().getLong(key("leaderboard_best", "leaderboard_level_easy"), 0));
        assertTrue(games().getBoolean(key("achievement_unlocked", "achievement_piece_of_cake"), false));
        // One solved easy game counts as one step toward each count achievement and one toward the
        // play-time achievement.
        for (String id : new String[]{"achievement_10_x_easy", "achievement_100_x_easy", "achievement_500_x_easy",
                "achievement_how_time_flies"}) {
            assertEquals(id, 1, games().getInt(key("achievement_steps", id), 0));
        }
        String save = readSave();
        // The save written after the solve starts with that result and holds stats of one game
        // taking 61000 ms.
        assertTrue(save, save.startsWith("RESULTS=EASY|61000|"));
        assertTrue(save, save.contains("@STATS_EASY=1#1#61000#61000@"));
    }

    @Test
    public void undoStartOverSolutionAbandonPlayTimeAndDedicationBumpTheirAchievements() throws Exception {
        keepPlayer();
        // Six days in a row, with the last run yesterday: the start makes today the seventh day,
        // which unlocks dedication, just as playedDaysInRow(7) does in the rules test.
        lasting().edit().putInt("days_in_a_row", 6)
                .putLong("last_run_date", DateUtils.addDays(TimeUtils.getToday(), -1).getTime()).commit();
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertTrue(games().getBoolean(key("achievement_unlocked", "achievement_dedication"), false));

        BoardActivity board = newEasyBoard(menu);
        GameField free = freeFields(board.getBoard()).get(0);
        // Entering a correct digit, undoing it, then resetting through the confirmed menu item;
        // each of these bumps one of the achievements asserted below.
        enter(board, free);
        board.findViewById(R.id.board_button_undo).performClick();
        shadowOf(board).clickMenuItem(R.id.menu_reset);
        idle();
        dialog(board, "resetBoard").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Puts 120000 ms on this board's clock before the board is abandoned by starting a new
        // easy game.
        board.getBoard().getStopWatch().set(120000);

        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        idle();
        // The menu warns that a game is in progress; confirming discards the old board and opens a
        // new one.
        dialog(menu, "gameInProgress").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        board = startNext(menu, BoardActivity.class);
        // Shows the solution on the new board, confirmed through its dialog.
        shadowOf(board).clickMenuItem(R.id.menu_solve);
        idle();
        dialog(board, "showSolution").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        for (String id : new String[]{"achievement_oops", "achievement_dead_end",
                "achievement_lets_try_something_else", "achievement_i_give_up___"}) {
            assertEquals(id, 1, games().getInt(key("achievement_steps", id), 0));
        }
        // The 120000 ms set on the abandoned board gives two play-time steps, where the 61000 ms
        // solve elsewhere gives one.
        assertEquals(2, games().getInt(key("achievement_steps", "achievement_how_time_flies"), 0));
    }

    @Test
    public void signedOutNothingIsSentAndTheLogInPromptComesOnceAndCanBeSkipped() throws Exception {
        BoardActivity board = newEasyBoard(start(MainMenuActivity.class));
        // While signed out, the undo and the solve still happen, yet nothing reaches the
        // game-services preferences or the save file.
        enter(board, freeFields(board.getBoard()).get(0));
        board.findViewById(R.id.board_button_undo).performClick();
        solve(board, 61000);

        assertTrue(games().getAll().isEmpty());
        assertNull(readSave());
        // Skipping the log-in prompt closes it without starting any screen.
        dialog(board, "logInPrompt").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(dialog(board, "logInPrompt"));
        assertNull(shadowOf(board).getNextStartedActivity());

        // After a new process a second solve shows no prompt, so it does not come back once
        // skipped.
        newProcess();
        board = newEasyBoard(start(MainMenuActivity.class));
        solve(board, 62000);
        assertNull(dialog(board, "logInPrompt"));
    }

    @Test
    public void signingInFromTheLogInPromptSyncsTheGameJustSolved() throws Exception {
        BoardActivity board = newEasyBoard(start(MainMenuActivity.class));
        solve(board, 61000);

        // Accepting the prompt starts sign-in; once that is answered, the game just solved is sent
        // as if it had been solved while signed in.
        dialog(board, "logInPrompt").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        answerSignIn(board);
        assertTrue(GameState.isSignedIn());
        assertEquals(1, games().getInt(key("achievement_steps", "achievement_10_x_easy"), 0));
        assertEquals(61000L, games().getLong(key("leaderboard_best", "leaderboard_level_easy"), 0));
    }

    // --- rules ---

    @Test
    public void achievementLimitsAndScoreFloorAreInclusiveWhereMeant() {
        keepPlayer();
        // Clears what the start wrote, so each assertion sees only the calls below.
        GameHelper helper = start(MainMenuActivity.class).getGameHelper();
        games().edit().clear().commit();

        // Easy: 90001 ms misses piece_of_cake and 90000 ms unlocks it, so the limit is inclusive;
        // the best easy time ends at 90000.
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.EASY, 90001, 1, 40, true));
        assertFalse(games().getBoolean(key("achievement_unlocked", "achievement_piece_of_cake"), false));
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.EASY, 90000, 2, 40, true));
        assertTrue(games().getBoolean(key("achievement_unlocked", "achievement_piece_of_cake"), false));
        assertEquals(90000L, games().getLong(key("leaderboard_best", "leaderboard_level_easy"), 0));

        // Medium: 5000 ms unlocks i_can_do_this yet writes no leaderboard entry, while 5001 ms is
        // submitted, so times at or below 5000 are not posted.
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.MEDIUM, 5000, 3, 40, true));
        assertFalse(games().contains(key("leaderboard_best", "leaderboard_level_normal")));
        assertTrue(games().getBoolean(key("achievement_unlocked", "achievement_i_can_do_this"), false));
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.MEDIUM, 5001, 4, 40, true));
        assertEquals(5001L, games().getLong(key("leaderboard_best", "leaderboard_level_normal"), 0));

        // Key count taken before four calls that must add nothing: a hard result whose last flag
        // is false, an EMPTY-difficulty result, 29999 ms of play time, and six days in a row.
        int kept = games().getAll().size();
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.HARD, 60000, 5, 40, false));
        AchievementsHelper.onSudokuSolved(helper, new GameResult(Difficulty.EMPTY, 60000, 6, 40, true));
        AchievementsHelper.addGameTime(helper, 29999);
        AchievementsHelper.playedDaysInRow(helper, 6);
        assertEquals(kept, games().getAll().size()); // nothing from these four
        // Seven days in a row is the count that unlocks dedication, where six did not.
        AchievementsHelper.playedDaysInRow(helper, 7);
        assertTrue(games().getBoolean(key("achievement_unlocked", "achievement_dedication"), false));
    }

    @Test
    public void cloudSaveParsingSkipsBrokenEntriesAndTheLastDuplicateWins() throws Exception {
        keepPlayer();
        // RESULTS is empty; the EASY entry with an extra =1 is skipped, leaving EASY at zero; the
        // empty entry between @@ is ignored; and of the two MEDIUM entries, the later one with 3
        // games and 80000 ms wins.
        writeSave("RESULTS=@STATS_EASY=2#1#9000#5000=1@@STATS_MEDIUM=1#0#7000#0@STATS_MEDIUM=3#2#80000#60000@", 0);
        start(MainMenuActivity.class);
        assertTrue(GameState.getAllResults().isEmpty());
        assertEquals(0, GameState.getStatistics().getGamesStarted(Difficulty.EASY));
        assertEquals(3, GameState.getStatistics().getGamesStarted(Difficulty.MEDIUM));
        assertEquals(80000L, (long) GameState.getStatistics().getTotalTime(Difficulty.MEDIUM));
    }

    @Test
    public void aSaveOlderThanTheLastResetIsDeletedNotApplied() throws Exception {
        String save = "RESULTS=EASY|61000|1000|40|true@STATS_EASY=1#1#61000#61000@";
        // The last reset is at 5000, so a save last modified at 4999 is older; it is deleted on
        // start and nothing from it is applied.
        lasting().edit().putLong("last_reset", 5000).commit();
        keepPlayer();
        writeSave(save, 4999);
        start(MainMenuActivity.class);
        assertFalse(saveFile().exists());
        assertTrue(GameState.getAllResults().isEmpty());

        newProcess();
        // A save modified exactly at the reset time is applied, so only strictly older saves are
        // dropped.
        writeSave(save, 5000);
        start(MainMenuActivity.class);
        assertEquals(1, GameState.getAllResults().size());
    }

    @Test
    public void savedStatsAreAddedOnlyWhenTheirTotalTimeIsLargerAndGenuineResultsKept() throws Exception {
        // Device stats: easy has 2 games in 100000 ms, and medium has 1 game in 50000 ms.
        prefs("sudoku_game_state").edit().putInt("games_started_EASY", 2).putLong("total_time_EASY", 100000)
                .putInt("games_started_MEDIUM", 1).putLong("total_time_MEDIUM", 50000).commit();
        keepPlayer();
        writeSave("RESULTS=MEDIUM|60000|1000|30|true,HARD|70000|2000|30|false"
                + "@STATS_EASY=5#1#100000#100000@STATS_MEDIUM=1#1#60000#60000@", 0);
        MainMenuActivity menu = start(MainMenuActivity.class);

        // The saved EASY total equals the device's 100000, so it is not added and easy stays at 2.
        // The saved MEDIUM 60000 is larger than 50000, so it is added: 1 + 1 = 2 games and 50000 +
        // 60000 = 110000 ms. The HARD result with false as its last flag is dropped.
        assertEquals(2, GameState.getStatistics().getGamesStarted(Difficulty.EASY));
        assertEquals(2, GameState.getStatistics().getGamesStarted(Difficulty.MEDIUM));
        assertEquals(110000L, (long) GameState.getStatistics().getTotalTime(Difficulty.MEDIUM));
        assertEquals(1, GameState.getResults(Difficulty.MEDIUM).size());
        assertTrue(GameState.getResults(Difficulty.HARD).isEmpty());
        assertEquals(menu.getString(R.string.game_restored), toastText());
    }

    // --- helpers ---

    private static final int[] DIGITS = {R.id.board_button_1, R.id.board_button_2, R.id.board_button_3,
            R.id.board_button_4, R.id.board_button_5, R.id.board_button_6, R.id.board_button_7,
            R.id.board_button_8, R.id.board_button_9};

    /**
     * Stores the account id that the sign-in code finds at start; key() builds its keys under the
     * same local_player prefix.
     */
    private static void keepPlayer() {
        prefs("google_sign_in_stand_in").edit().putString("account_id", "local_player").commit();
    }

    /**
     * Answers the sign-in request the screen started last with RESULT_OK, failing unless it is
     * sign-in with code 9001, then idles so the follow-up work runs.
     */
    private static void answerSignIn(Activity activity) {
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SIGN_IN, signIn.intent.getAction());
        assertEquals(9001, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * Marks the tutorial as seen so the board opens without it, then starts the board the easy
     * button asked for.
     */
    private BoardActivity newEasyBoard(MainMenuActivity menu) {
        tutorialSeen();
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        return startNext(menu, BoardActivity.class);
    }

    /**
     * Returns the fields without a value, in the board's own order; solve() fills them in that
     * order.
     */
    private static List<GameField> freeFields(GameBoard board) {
        List<GameField> free = new ArrayList<>();
        for (GameField field : board.getAllFields()) {
            if (!field.hasValue()) {
                free.add(field);
            }
        }
        return free;
    }

    /**
     * Focuses the field and presses the button for its solution digit: a "7" gives index 6, which
     * is board_button_7. Only correct digits are ever entered this way.
     */
    private static void enter(BoardActivity activity, GameField field) {
        activity.getBoard().setFocus(field);
        String digit = activity.getBoard().getSolution().getValue(field.getPosition().x, field.getPosition().y);
        activity.findViewById(DIGITS[Integer.parseInt(digit) - 1]).performClick();
    }

    /** Fills the board from its solution, the clock at the given time before the last digit. */
    private static void solve(BoardActivity activity, long time) {
        List<GameField> free = freeFields(activity.getBoard());
        for (int i = 0; i < free.size(); i++) {
            // The clock is set just before the last digit goes in, since the solve takes its time
            // then; with a single free field it is set before that one.
            if (i == free.size() - 1) {
                activity.getBoard().getStopWatch().set(time);
            }
            enter(activity, free.get(i));
        }
        // Runs what the solve posted to the main looper, such as the dialogs and saves checked
        // afterwards.
        idle();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences lasting() {
        return prefs("sudoku_lasting_state");
    }

    private static SharedPreferences games() {
        return prefs("play_games_stand_in");
    }

    /**
     * For example, key("achievement_steps", "achievement_oops") gives
     * local_player/achievement_steps/achievement_oops.
     */
    private static String key(String kind, String id) {
        return "local_player/" + kind + "/" + id;
    }

    private static File saveFile() {
        // The save file the app reads and writes, under snapshots in the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "snapshots/SAVED_RESULTS");
    }

    private static void writeSave(String content, long lastModified) throws Exception {
        saveFile().getParentFile().mkdirs();
        Files.write(saveFile().toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Zero writes only the content and no .meta file, so such a save has no last-modified time
        // of its own.
        if (lastModified > 0) {
            Files.write(new File(saveFile().getPath() + ".meta").toPath(),
                    ("lastModified=" + lastModified).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readSave() throws Exception {
        // Returns null when no save has been written, which the signed-out test relies on.
        return saveFile().exists() ? new String(Files.readAllBytes(saveFile().toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String toastText() {
        // Text of the latest toast, found by searching its view.
        return findText(ShadowToast.getLatestToast().getView());
    }

    /**
     * Depth-first search that returns the first TextView's text, or null when the tree holds none.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
