/*
 * Static entry points that create each of the app's dialogs and add it to the given activity's
 * FragmentManager under a fixed tag. There are also helpers that open the app store through an
 * ACTION_VIEW intent. Dialogs that need input get it through static factories, and the factories
 * shown in this package store that input in fragment arguments. Parameter types name a
 * BoardActivity or MainMenuActivity where the dialog casts its host to that class. Store launch
 * failures become an error toast rather than an exception.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.MainMenuActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.SettingsActivity;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.share.ShareUtils;
import com.velrizo.timeglass.sudoku.utils.AppStoreUtils;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastType;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;

public class Dialogs {
    public static void showResetScoresDialog(SettingsActivity activity) {
        new ResetScoresDialog().show(activity.getFragmentManager(), "resetScores");
    }

    public static void showInstructions(Activity activity) {
        new InstructionsDialog().show(activity.getFragmentManager(), "instructions");
    }

    public static void showLocalResultsDialog(Activity activity) {
        new LocalResultsDialog().show(activity.getFragmentManager(), "localResults");
    }

    public static void showAboutDialog(Activity activity) {
        new AboutDialog().show(activity.getFragmentManager(), "about");
    }

    public static void showRateMeDialog(Activity activity) {
        new RateMeDialog().show(activity.getFragmentManager(), "showRateMe");
    }

    /**
     * The difficulty goes through the factory, which stores it by enum name so the dialog can
     * rebuild it from its arguments.
     */
    public static void showGameInProgressAlert(MainMenuActivity activity, Difficulty difficulty) {
        GameInProgressDialog.gameInProgressDialog(difficulty)
                .show(activity.getFragmentManager(), "gameInProgress");
    }

    public static void showGoogleSignOutDialog(MainMenuActivity activity) {
        new GoogleSignOutBoardDialog().show(activity.getFragmentManager(), "googleSignOut");
    }

    /**
     * The lock state and, below, the result, digit count and digit grid are handed to factories
     * rather than constructors, so the new fragment carries them in its arguments.
     */
    public static void showLockUnlockDialog(BoardActivity activity, boolean locked) {
        LockUnlockDialog.lockUnlockDialog(locked)
                .show(activity.getFragmentManager(), "lockUnlock");
    }

    public static void showResetBoardDialog(BoardActivity activity) {
        new ResetBoardDialog().show(activity.getFragmentManager(), "resetBoard");
    }

    /**
     * The factory serializes the result into the arguments and marks the dialog non-cancelable, so
     * only its buttons or its back-key handler close it.
     */
    public static void showLevelResultsDialog(BoardActivity activity, GameResult result) {
        GameResultDialog.levelResultsDialog(result).show(activity.getFragmentManager(), "levelResults");
    }

    public static void showSolveDialog(BoardActivity activity) {
        new SolutionHelpShowSolutionDialog().show(activity.getFragmentManager(), "showSolution");
    }

    public static void showValidateDialog(BoardActivity activity) {
        new SolutionHelpValidateDialog().show(activity.getFragmentManager(), "validateSolution");
    }

    public static void showFillCandidatesDialog(BoardActivity activity) {
        new SolutionHelpFillCandidatesDialog().show(activity.getFragmentManager(), "fillCandidates");
    }

    public static void showRevealOneDialog(BoardActivity activity) {
        new SolutionHelpRevealOneDialog().show(activity.getFragmentManager(), "revealOne");
    }

    public static void showBookmarkDialog(BoardActivity activity) {
        new BookmarkDialog().show(activity.getFragmentManager(), "bookmark");
    }

    public static void showStartNewGame(BoardActivity activity) {
        new NewGameDialog().show(activity.getFragmentManager(), "newGame");
    }

    public static void showLogInPromptDialog(BoardActivity activity) {
        new LogInPromptDialog().show(activity.getFragmentManager(), "logInPrompt");
    }

    public static void showAppStoreQrCodeDialog(Activity activity) {
        // The analytics event is recorded before the dialog is added, so it counts each request to
        // present the code.
        GoogleAnalyticsUtils.trackEvent(Event.QR_CODE_PRESENTED);
        new QrCodeForAppStoreDialog().show(activity.getFragmentManager(), "appStoreQrCode");
    }

    public static void doGetMoreGames(Activity activity) {
        // The store URL comes from AppStoreUtils. startActivity throws ActivityNotFoundException
        // when no installed app can view it, and that case becomes an error toast.
        Uri uri = Uri.parse(AppStoreUtils.getMoreGamesUrl(activity.getApplicationContext()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
            // Tracking happens only after startActivity returns normally, so failed launches are
            // not counted.
            GoogleAnalyticsUtils.trackEvent(Event.MORE_GAMES);
        } catch (ActivityNotFoundException e) {
            ToastUtils.enqueueMessage(R.string.market_error, ToastType.ERROR);
        }
    }

    /**
     * Returns true when the store view was launched and false when no activity could handle the
     * URL, letting the caller tell the two outcomes apart.
     */
    public static boolean doRateAppInMarket(Activity activity) {
        Uri uri = Uri.parse(AppStoreUtils.getAppMarketUrlToRate(activity.getApplicationContext()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
            GoogleAnalyticsUtils.trackEvent(Event.RATE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.enqueueMessage(R.string.market_error, ToastType.ERROR);
            return false;
        }
        return true;
    }

    /**
     * Each required-feature and permission notice reuses InfoDialog with a title and message
     * resource pair, under its own tag.
     */
    public static void showGooglePlayRequiredDialog(Activity activity) {
        InfoDialog.infoDialog(R.string.common_google_play_services_install_title, R.string.google_play_services_required)
                .show(activity.getFragmentManager(), "noGooglePlay");
    }

    public static void showGooglePlusRequiredDialog(Activity activity) {
        InfoDialog.infoDialog(R.string.share_google_plus, R.string.google_plus_required)
                .show(activity.getFragmentManager(), "noGooglePlus");
    }

    public static void showTwitterRequiredDialog(Activity activity) {
        InfoDialog.infoDialog(R.string.share_twitter, R.string.twitter_required)
                .show(activity.getFragmentManager(), "noTwitter");
    }

    public static void showPermissionsForShareRequiredDialog(Activity activity) {
        InfoDialog.infoDialog(R.string.permission_required_title, R.string.permission_required_for_share)
                .show(activity.getFragmentManager(), "permissionRequiredForShare");
    }

    /**
     * Unlike the other show methods, this adds no dialog fragment; it passes the activity straight
     * to ShareUtils.intentBoardShare.
     */
    public static void showShareThisSudokuDialog(BoardActivity activity) {
        ShareUtils.intentBoardShare(activity);
    }

    public static void showImportSourceDialog(BoardActivity activity) {
        new ImportSourceDialog().show(activity.getFragmentManager(), "importSource");
    }

    public static void showImportTooFewDigitsDialog(BoardActivity activity, int digitsCount) {
        ImportTooFewDigitsDialog.newInstance(digitsCount).show(activity.getFragmentManager(), "importTooFew");
    }

    public static void showImportConfirmDialog(BoardActivity activity, int[][] digits) {
        ImportConfirmDialog.newInstance(digits).show(activity.getFragmentManager(), "importConfirm");
    }
}
