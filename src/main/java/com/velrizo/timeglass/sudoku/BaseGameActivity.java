/*
 * Base screen for the game's activities: it ties each screen to a sign-in helper, the app event
 * bus, locale and game-state setup, and a night-mode hook. onCreate builds the helper through
 * getGameHelper() and sets it up, so onStart, onStop and onActivityResult can use the field
 * directly afterwards. The screen listens to the bus from onCreate until onDestroy. Subclasses
 * must supply onEventReceived and onSetNightMode. A resumed flag, true only between onResume and
 * onPause, answers canShowMessage for the toast interface.
 */
package com.velrizo.timeglass.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.consent.UMPConsentHelper;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.gameservices.GameHelper;
import com.velrizo.timeglass.sudoku.gameservices.savedgames.SavedResultsUtils;
import com.velrizo.timeglass.sudoku.settings.Settings;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.eventbus.EventBus;
import com.velrizo.timeglass.sudoku.utils.eventbus.MessageEvent;
import com.velrizo.timeglass.sudoku.utils.toasts.ShowingToasts;

public abstract class BaseGameActivity extends AppCompatActivity implements GameHelper.GameHelperListener, ShowingToasts {

    protected GameHelper gameHelper;
    private boolean nightMode = false;
    private boolean isResumed = false;

    protected BaseGameActivity() {}

    /**
     * Creates the helper on first use, so callers get the same instance for the whole life of the
     * activity.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(this);
        }
        return gameHelper;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        if (this.getWindow().getDecorView() == null) {
            GoogleAnalyticsUtils.trackBug("Decor view null");
        }
        super.onCreate(bundle);

        // Locale and game state are prepared here, before subclasses call setContentView after
        // super.onCreate returns.
        Settings.setLocale(this);
        GameState.verifyGameInit(this);

        getGameHelper().setup(this);

        EventBus.register(this);

        UMPConsentHelper.checkAdConsentFormAndShow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.gameHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gameHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no bus event reaches a screen that is being torn
        // down.
        EventBus.unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.gameHelper.onActivityResult(requestCode, resultCode, intent);
    }

    protected void beginUserInitiatedSignIn() {
        this.gameHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        this.gameHelper.signOut();
    }

    @Override
    public void onSignInFailed() {
        Logger.log("sign in failed");
    }

    @Override
    public void onSignInSucceeded() {
        Logger.log("sign in success");

        // On success, the saved game is loaded and both sign-in flags are set before achievements
        // are reported for this user.
        SavedResultsUtils.loadGame(getGameHelper());
        GameState.setLogInOnStartup(true);
        GameState.setSignedIn(true);

        AchievementsHelper.onUserSignedIn(this.gameHelper);
    }

    public abstract void onEventReceived(MessageEvent event);

    /**
     * Stores the flag first, so an onSetNightMode override that reads isNightMode() sees the new
     * value.
     */
    public final void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        onSetNightMode(nightMode);
    }

    protected final boolean isNightMode() {
        return nightMode;
    }

    protected abstract void onSetNightMode(boolean nightMode);

    //ShowingToasts implementation

    @Override
    public boolean canShowMessage() {
        return isResumed;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
