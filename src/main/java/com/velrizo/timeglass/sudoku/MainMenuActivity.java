/*
 * Runs the home screen: it starts or resumes a game at a chosen difficulty, shows statistics and
 * share, rate and more-games actions, and handles sign-in. Ranks and achievements need a signed-in
 * user, so those buttons record a pending action and start sign-in, and onSignInSucceeded runs
 * that action. The sign-in and sign-out buttons are shown or hidden from GameState.isSignedIn().
 * Limited, demo and promo builds disable or repurpose buttons once at creation. A static flag set
 * by markLanguageUpdated makes the next resume rebuild the screen.
 */
package com.velrizo.timeglass.sudoku;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.dialogs.Dialogs;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.gameservices.savedgames.SavedResultsUtils;
import com.velrizo.timeglass.sudoku.settings.Settings;
import com.velrizo.timeglass.sudoku.share.ShareUtils;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.ExternalAppsUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.eventbus.MessageEvent;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;

public class MainMenuActivity extends BaseGameActivity implements View.OnClickListener {

    /**
     * Static so it can be set while this screen is not in front, and read on its next resume.
     */
    private static boolean languageUpdated = false;

    private enum SignInAction {
        NOTHING, ALL_RESULTS, ACHIEVEMENTS
    }

    /**
     * Holds the action to run after the next successful sign-in; onSignInSucceeded sets it back to
     * NOTHING.
     */
    private SignInAction requiredAction = SignInAction.NOTHING;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);
        if (getSupportActionBar() != null) {
            int titleRes = AppUtils.isDemo(this) ? R.string.app_name_alternative_demo : R.string.app_name_alternative;
            getSupportActionBar().setTitle(titleRes);
        }

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);

        prepareVersion();
    }

    private void prepareVersion()
    {
        // In limited builds, the online and advanced features are disabled. The demo and promo
        // checks are separate, so both can apply; if both do, the promo listener and text replace
        // the demo ones because they are set later.
        if (AppUtils.isLimitedFunctionality(this)) {

            TextView rateMe = findViewById(R.id.main_menu_button_rate_me);
            findViewById(R.id.sign_in_button).setEnabled(false);
            findViewById(R.id.main_menu_button_ranks).setEnabled(false);
            findViewById(R.id.main_menu_button_achievements).setEnabled(false);
            findViewById(R.id.main_menu_button_expert_game).setEnabled(false);
            findViewById(R.id.main_menu_button_empty_game).setEnabled(false);

            if (AppUtils.isDemo(this)) {
                rateMe.setOnClickListener(view -> AppUtils.showInstallPrompt(MainMenuActivity.this));
                rateMe.setText(R.string.button_install);
                findViewById(R.id.main_menu_button_hard_game).setEnabled(false);
            }

            if (AppUtils.isPromoOnly(this)) {
                rateMe.setOnClickListener(view -> Dialogs.showAppStoreQrCodeDialog(MainMenuActivity.this));
                rateMe.setText(R.string.button_download);
                findViewById(R.id.share_buttons).setVisibility(View.INVISIBLE);
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                findViewById(R.id.sign_out_button).setVisibility(View.GONE);
                findViewById(R.id.main_menu_button_more_games).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        GoogleAnalyticsUtils.trackStartActivity(this);

        Settings.updateMainMenuActivitySettings(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalyticsUtils.trackStopActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before recreate() so the rebuilt screen does not recreate again; the
        // early return skips button updates on the instance that is about to be replaced.
        if (languageUpdated) {
            languageUpdated = false;
            recreate();
            return;
        }

        this.updateSignInButtons();
        AchievementsHelper.playedDaysInRow(this.gameHelper, GameState.getStatistics().getRunDaysInARow());

        // Resume is enabled only when GameState reports a game that can be resumed.
        findViewById(R.id.main_menu_resume).setEnabled(GameState.canResumeGame());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_menu_settings:
                Settings.showSettings(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();

        this.updateSignInButtons();

        // Errors from opening the chosen game-services screen are reported to analytics instead of
        // being thrown out of the sign-in callback.
        try {
            switch (this.requiredAction) {
                case ACHIEVEMENTS:
                    this.gameHelper.showAchievements();
                    break;
                case ALL_RESULTS:
                    this.gameHelper.showOnlineResults();
                    break;
                case NOTHING:
                default:
                    break;
            }
        }
        catch (final Exception x) {
            GoogleAnalyticsUtils.trackBug("Exception in onSignInSucceeded", x);
        }
        // Cleared after the switch, even when it threw, so the action runs at most once per
        // request.
        this.requiredAction = SignInAction.NOTHING;
    }

    @Override
    public void onSignInFailed() {
        super.onSignInFailed();

        this.updateSignInButtons();
    }

    private void updateSignInButtons() {

        // Promo builds hid both buttons in prepareVersion, so returning here keeps them hidden.
        if (AppUtils.isPromoOnly(this)) {
            return;
        }

        final boolean signedIn = GameState.isSignedIn();

        Logger.log("setting google play buttons to " + signedIn);

        {
            final View button = findViewById(R.id.sign_in_button);
            if (button != null) {
                if (signedIn) {
                    button.setVisibility(View.GONE);
                }
                else {
                    button.setVisibility(View.VISIBLE);
                }

                // In a demo build the button keeps the visibility that matches the sign-in state
                // but cannot be pressed.
                if (AppUtils.isDemo(this)) {
                    button.setEnabled(false);
                }
            }
        }

        {
            final View button = findViewById(R.id.sign_out_button);
            if (button != null) {
                if (signedIn) {
                    button.setVisibility(View.VISIBLE);
                }
                else {
                    button.setVisibility(View.GONE);
                }

                if (AppUtils.isDemo(this)) {
                    button.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Neither button does anything unless the Google Play check passes.
        if (ExternalAppsUtils.checkGooglePlay(this)) {
            if (v.getId() == R.id.sign_in_button) {
                // user wants to sign in
                beginUserInitiatedSignIn();
            } else if (v.getId() == R.id.sign_out_button) {
                doSignOut();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        gameHelper.onActivityResult(requestCode, resultCode, intent);

        // Request results are also passed to ShareUtils, so share flows started from this screen
        // get their results.
        ShareUtils.onActivityResult(requestCode, resultCode, intent);
    }

    public void doSignOut() {
        // Sign-out is only confirmed through a dialog; googleSignOut does the actual work.
        Dialogs.showGoogleSignOutDialog(this);
    }

    public void googleSignOut() {
        // The signed-in flag is cleared before updateSignInButtons because that method reads
        // GameState.isSignedIn(). The stay-logged-in flag and the loaded-game marker are reset so
        // that a later sign-in starts again.
        signOut();

        GameState.setSignedIn(false);
        updateSignInButtons();
        GameState.setLogInOnStartup(false);

        SavedResultsUtils.resetGameLoaded();

        Logger.log("signed out");
    }

    public void showGooglePlayResults() {
        if (ExternalAppsUtils.checkGooglePlay(this)) {
            // The pending action is set before sign-in starts, so onSignInSucceeded can open the
            // results screen.
            this.requiredAction = SignInAction.ALL_RESULTS;
            beginUserInitiatedSignIn();
        }
    }

    public void doEasyGame(@SuppressWarnings("unused") final View v) {
        newGame(Difficulty.EASY);
    }

    public void doMediumGame(@SuppressWarnings("unused") final View v) {
        newGame(Difficulty.MEDIUM);
    }

    public void doHardGame(@SuppressWarnings("unused") final View v) {
        newGame(Difficulty.HARD);
    }

    public void doExpertGame(@SuppressWarnings("unused") final View v) {
        newGame(Difficulty.EXPERT);
    }

    public void doFreeGame(@SuppressWarnings("unused") final View v) {
        newGame(Difficulty.EMPTY);
    }

    public void doResumeGame(@SuppressWarnings("unused") final View v) {
        resumeGame();
    }

    public void doShowStatistics(@SuppressWarnings("unused") final View v) {
        Dialogs.showLocalResultsDialog(this);
    }

    public void doShowOnlineRanks(@SuppressWarnings("unused") final View v) {
        showGooglePlayResults();
    }

    public void doShowAchievements(@SuppressWarnings("unused") final View v) {
        if (ExternalAppsUtils.checkGooglePlay(this)) {
            this.requiredAction = SignInAction.ACHIEVEMENTS;
            beginUserInitiatedSignIn();
        }
    }

    public void doMoreGames(@SuppressWarnings("unused") final View v) {
        Dialogs.doGetMoreGames(this);
    }

    public void doShowRateMe(@SuppressWarnings("unused") final View v) {
        // The game is marked as rated only when the market request reports success.
        if (Dialogs.doRateAppInMarket(this)) {
            GameState.markGameRated();
        }
    }

    public void doShareOther(@SuppressWarnings("unused") final View v) {
        ShareUtils.intentLinkShare(this);
    }

    private void newGame(final Difficulty difficulty) {
        // When an install prompt is shown, no game is started.
        if (AppUtils.tryToShowInstallPrompt(this)) {
            return;
        }

        // If a game of this difficulty is already under way, the user is warned by a dialog
        // instead of losing that game.
        if (GameState.getCurrentGame(difficulty).isDefined()) {
            Dialogs.showGameInProgressAlert(this, difficulty);
        } else {
            startNewGame(difficulty);
        }
    }

    public void startNewGame(final Difficulty difficulty) {
        GameState.newGame(difficulty, getGameHelper());
        startActivity(new Intent(MainMenuActivity.this, BoardActivity.class));
    }

    /**
     * Opens the board with whatever game GameState currently holds; the overload below first
     * selects the game for a given difficulty.
     */
    public void resumeGame() {
        startActivity(new Intent(MainMenuActivity.this, BoardActivity.class));
    }

    public void resumeGame(final Difficulty difficulty) {
        GameState.resumeGame(difficulty);
        startActivity(new Intent(MainMenuActivity.this, BoardActivity.class));
    }

    public static void markLanguageUpdated() {
        languageUpdated = true;
    }

    @Override
    protected void onSetNightMode(boolean nightMode) {
        // Reads isNightMode() instead of the parameter; both hold the same value because
        // setNightMode stores the flag first.
        if (isNightMode()) {
            this.findViewById(R.id.main_activity_background).setBackgroundResource(R.drawable.background_night_mode);
        }
        else {
            this.findViewById(R.id.main_activity_background).setBackgroundResource(R.drawable.background);
        }
    }

    @Override
    @Subscribe
    public void onEventReceived(final MessageEvent event) {
        ToastUtils.showMessage(this, event);
    }
}
