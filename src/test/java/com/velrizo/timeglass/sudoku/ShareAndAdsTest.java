/*
 * Robolectric tests for sharing, store links, consent, banners and analytics. Each test drives the
 * main menu or a board, then reads what was started from the shadow activity, what was logged
 * under fixed tags, and the visibility and size of views. chooser unwraps the ACTION_CHOOSER
 * wrapper and checks the request code. logs turns one tag's log entries into their messages.
 * easyBoard clears the log after setup, so later assertions see only what the action under test
 * logged.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.ads.AdUtils;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.consent.AdConfiguration;
import com.velrizo.timeglass.sudoku.consent.UMPConfigReaderTest;
import com.velrizo.timeglass.sudoku.consent.UMPConsentHelper;
import com.velrizo.timeglass.sudoku.share.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public class ShareAndAdsTest extends ScreenTestSupport {

    /**
     * Store page URL that both share texts end with.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.velrizo.timeglass.sudoku";
    /**
     * Log tag under which analytics hits and errors are written.
     */
    private static final String ANALYTICS = "AnalyticsStandIn";

    @Test
    public void shareThisSudokuSharesAPngOfTheBoardThroughTheFileProvider() throws Exception {
        BoardActivity board = easyBoard();
        // The image directory is read from a private static field so the file written for the
        // share can be opened.
        File dir = (File) getStatic(Class.forName("com.velrizo.timeglass.sudoku.share.ShareImageUtils"), "SHARED_IMAGE_DIR");
        // on a device Pictures lies under the external storage root, in Robolectric not
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().getParentFile().toPath());

        shadowOf(board).clickMenuItem(R.id.menu_share);

        // Board shares use request code 37041; the app link share uses 37040.
        Intent send = chooser(board, 37041);
        assertEquals("image/png", send.getType());
        assertEquals("Sudoku", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Can you solve this Sudoku puzzle?\n" + STORE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velrizo.timeglass.sudoku.com.velrizo.timeglass.sudoku.sharedfileprovider", uri.getAuthority());
        // The file name ends in two lowercase letters before the extension.
        assertTrue(uri.getPath(), uri.getPath().matches("/shared_images/sudoku_board_[a-z]{2}\\.png"));
        assertTrue(dir.getPath().endsWith("Pictures/cache/sudoku_tgw"));
        // Decoding with inJustDecodeBounds reads only the size, which must be 480 wide by 600
        // high.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dir, uri.getLastPathSegment()).getPath(), bounds);
        assertEquals("480x600", bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void aBoardImageThatCannotBeMadeIsReportedNotThrown() throws Exception {
        BoardActivity board = easyBoard();
        // A board of zero size makes the share fail inside the image code.
        board.getBoardView().layout(0, 0, 0, 0); // no size: no drawing cache to copy

        shadowOf(board).clickMenuItem(R.id.menu_share);

        // Nothing is started. Instead the NullPointerException is logged with its stack frames,
        // followed by a share error event.
        assertNull(shadowOf(board).getNextStartedActivity());
        String hits = String.join("\n", logs(ANALYTICS));
        assertTrue(hits, hits.contains("description=Exception sharing via intent: java.lang.NullPointerException"));
        assertTrue(hits, hits.contains("\tat com.velrizo.timeglass.sudoku.share.ShareImageUtils"));
        assertTrue(hits, hits.contains("category=Share, action=General board share error"));
    }

    @Test
    public void shareTheAppOffersTheLinkTextWithTheStoreUrl() {
        MainMenuActivity menu = start(MainMenuActivity.class);

        menu.findViewById(R.id.main_menu_button_share).performClick();

        Intent send = chooser(menu, 37040);
        assertEquals("text/plain", send.getType());
        assertEquals("Play Sudoku with me!\n" + STORE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndMoreGamesOpenTheStoreAndRatingEndsTheRateMePrompt() throws Exception {
        MainMenuActivity menu = start(MainMenuActivity.class);
        // With checkActivities on, Robolectric throws when no activity resolves an intent. Both
        // store buttons therefore fail and each shows a toast, and nothing is started.
        shadowOf(menu.getApplication()).checkActivities(true);
        SharedPreferences lasting = menu.getSharedPreferences("sudoku_lasting_state", 0);

        menu.findViewById(R.id.main_menu_button_rate_me).performClick();
        idle();
        assertEquals("No app can open the store.", toastText());
        menu.findViewById(R.id.main_menu_button_more_games).performClick();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The rate-me counter is read with default 20 and is unchanged after the failed attempt.
        assertEquals(20, lasting.getInt("need_to_show_rate_me", 20));

        // Registers an activity for ACTION_VIEW with the market scheme so both store intents now
        // resolve.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Open");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(store, filter);

        menu.findViewById(R.id.main_menu_button_rate_me).performClick();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velrizo.timeglass.sudoku")).toUri(0),
                shadowOf(menu).getNextStartedActivity().toUri(0));
        // A successful rating sets the counter to 0, which ends the rate-me prompt.
        assertEquals(0, lasting.getInt("need_to_show_rate_me", 20));
        menu.findViewById(R.id.main_menu_button_more_games).performClick();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Velrizo")).toUri(0),
                shadowOf(menu).getNextStartedActivity().toUri(0));
        // Still two toasts, so neither successful link showed another.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void consentGatheredOnStartLetsAdsBeRequestedAndResetsAnOutdatedTcString() {
        SharedPreferences iab = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds a TC string from tcString(400), ten set purpose flags and 1050 set vendor flags
        // before the first start.
        iab.edit().putString("IABTCF_TCString", UMPConfigReaderTest.tcString(400))
                .putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", "1".repeat(1050)).commit();

        MainMenuActivity menu = start(MainMenuActivity.class);

        assertTrue(menu.getSharedPreferences("ump_stand_in", 0).getBoolean("consent_gathered", false));
        assertTrue(AdUtils.canRequestAds());
        // Starting the menu gathers consent, allows ads and removes the seeded TC string.
        assertFalse(iab.contains("IABTCF_TCString"));
        assertEquals(AdConfiguration.ALL, UMPConsentHelper.adConfiguration);
        assertTrue(logs(ANALYTICS).contains("hit: {hitType=event, category=Consent, action=Consent form result, label=ALL}"));
    }

    @Test
    public void withConsentTheBoardBannerFallsBackToFacebookAndBothAreDestroyedWithTheBoard() throws Exception {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        ActivityController<BoardActivity> controller =
                Robolectric.buildActivity(BoardActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        BoardActivity board = controller.get();

        View adMob = board.findViewById(R.id.adMobAdView);
        ViewGroup fbContainer = board.findViewById(R.id.fb_banner_container);
        // The first banner logs that it has no ad to load and is hidden, and the second container
        // is shown in its place.
        assertTrue(logs("AdMobStandIn").contains("loadAd: no ad server in this build"));
        assertEquals(View.GONE, adMob.getVisibility());
        assertEquals(View.VISIBLE, fbContainer.getVisibility());
        View fbAd = fbContainer.getChildAt(0);

        controller.pause().stop().destroy();
        // Destroying the board clears the listener of the first banner and marks the second one
        // destroyed.
        assertNull(field(adMob, "adListener"));
        assertEquals(true, field(fbAd, "destroyed"));
    }

    @Test
    public void withTheBannerShownTheBoardAndEveryButtonKeepTheirSize() {
        assertBannerLeavesRoomForTheBoard();
    }

    @Test
    @Config(qualifiers = "land")
    public void withTheBannerShownTheLeftHandBoardAndEveryButtonKeepTheirSize() {
        // Left-hand mode is stored before the board starts, so the board is laid out with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("left_hand_mode", true).commit();
        assertBannerLeavesRoomForTheBoard();
    }

    private void assertBannerLeavesRoomForTheBoard() {
        BoardActivity board = easyBoard();
        ViewGroup fbContainer = board.findViewById(R.id.fb_banner_container);
        assertEquals(View.VISIBLE, fbContainer.getVisibility());
        int[] ids = {R.id.game_board_view, R.id.board_button_1, R.id.board_button_2, R.id.board_button_3,
                R.id.board_button_4, R.id.board_button_5, R.id.board_button_6, R.id.board_button_7,
                R.id.board_button_8, R.id.board_button_9, R.id.board_button_delete, R.id.board_button_undo,
                R.id.board_button_redo, R.id.board_button_bookmark, R.id.board_button_switch_numbers_type,
                R.id.board_button_switch_input_mode};
        for (int id : ids) {
            View view = board.findViewById(id);
            String name = board.getResources().getResourceEntryName(id);
            // Every listed view must have a positive size with the banner showing; on failure the
            // message names the view and its size.
            assertTrue(name + " " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        }
        float density = board.getResources().getDisplayMetrics().density;
        // The banner is 50 dp high in pixels; at density 2.0 that is 100.
        assertEquals(Math.round(50 * density), fbContainer.getChildAt(0).getHeight());
    }

    @Test
    public void withoutConsentNoAdIsRequested() {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        // Consent is cleared after the menu starts but before the board does, so the board
        // requests no ad. The first ad view stays visible, and the second container is hidden and
        // empty.
        menu.getSharedPreferences("ump_stand_in", 0).edit().clear().commit();
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(menu, BoardActivity.class);

        assertTrue(logs("AdMobStandIn").stream().noneMatch(m -> m.startsWith("loadAd")));
        assertEquals(View.VISIBLE, board.findViewById(R.id.adMobAdView).getVisibility());
        ViewGroup fb = board.findViewById(R.id.fb_banner_container);
        assertEquals(View.GONE, fb.getVisibility());
        assertEquals(0, fb.getChildCount());
    }

    @Test
    public void analyticsGetsScreensAndEventsOnceAndABugBeforeAnyScreenDoesNotThrow() throws Exception {
        // With both static analytics objects null, a bug is tracked as if before any screen had
        // started; the call must not throw.
        setStatic(GoogleAnalyticsUtils.class, "trackerInstance", null);
        setStatic(GoogleAnalyticsUtils.class, "firebaseAnalytics", null);
        GoogleAnalyticsUtils.trackBug("Early %s", "bug", new IllegalStateException("early"));

        MainMenuActivity menu = start(MainMenuActivity.class);
        assertTrue(logs(ANALYTICS).containsAll(List.of("activity start: MainMenuActivity", "hit: {hitType=screenview}")));
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        assertTrue(logs(ANALYTICS).contains("hit: {hitType=event, category=Game, action=Sudoku started, label=EASY}"));
        assertTrue(logs("FirebaseStandIn").contains("event: Game, item_name=Sudoku started, item_variant=EASY"));

        // After clearing, the share click must produce exactly one hit under each tag.
        ShadowLog.clear();
        menu.findViewById(R.id.main_menu_button_share).performClick();
        assertEquals(List.of("hit: {hitType=event, category=Share, action=General link share}"), logs(ANALYTICS));
        assertEquals(1, logs("FirebaseStandIn").size());
    }

    @Test
    public void shareResultsRecordErrorsFinishesAndCancelsByRequestCode() {
        start(MainMenuActivity.class);
        ShadowLog.clear();
        int ok = Activity.RESULT_OK, cancel = Activity.RESULT_CANCELED;
        // Pairs of request code and result code. For example {37011, 3} gives the first expected
        // entry with "result code: 3". Pairs that log nothing, such as the unknown code 12345, add
        // no entry.
        int[][] results = {{37010, ok}, {37011, 3}, {37040, ok}, {37041, cancel},
                {37030, ok}, {37031, cancel}, {37030, 5}, {37030, -2}, {37020, ok}, {12345, cancel}};
        for (int[] result : results) {
            ShareUtils.onActivityResult(result[0], result[1], null);
        }
        assertEquals(List.of("Facebook board share error, label=result code: 3, data: null}",
                "General board share error, label=result code: 0, data: null}",
                "Twitter link share finished}", "Twitter board share cancelled}",
                "Twitter link share error, label=result code: 5, data: null}",
                "Google+ link share finished}"),
                logs(ANALYTICS).stream().map(h -> h.replaceFirst(".*action=", "")).collect(Collectors.toList()));
    }

    private BoardActivity easyBoard() {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(menu, BoardActivity.class);
        // Clears the log so later assertions see only what comes after the board is set up.
        ShadowLog.clear();
        return board;
    }

    private static Intent chooser(Activity activity, int requestCode) {
        // Each share starts a chooser for a result; the real ACTION_SEND intent is carried in
        // EXTRA_INTENT.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String toastText() {
        // Reads the text of the last child of the latest toast view.
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    private static List<String> logs(String tag) {
        // Keeps only the message of each entry logged under the tag, in log order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
