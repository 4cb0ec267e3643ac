/*
 * Wraps Google Sign-In and the Play Games clients for one Activity. It starts interactive or
 * silent sign-in, routes the outcome to a GameHelperListener, and forwards leaderboard scores and
 * achievement unlocks, increments and step updates. setup must run first, because it creates the
 * sign-in client and stores the listener that the sign-in callbacks call. Every game-service call
 * looks up the last signed-in account afresh and does nothing when there is none, so callers such
 * as AchievementsHelper need not check sign-in state themselves.
 */
package com.velrizo.timeglass.sudoku.gameservices;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Task;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class GameHelper {
    /**
     * The sign-in screen is launched with this request code. onActivityResult reacts only to this
     * code, so results from the achievements screen (3210) and the leaderboards screen (3211) are
     * ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private GameHelperListener gameHelperListener = null;

    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions signInOptions =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    // Add the APPFOLDER scope for Snapshot support.
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .build();
    private Activity activity;

    public GameHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the sign-in client from signInOptions. signOut and beginUserInitiatedSignIn
     * dereference this client without a check, so calling either before setup throws a
     * NullPointerException.
     */
    public void setup(GameHelperListener gameHelperListener) {
        googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
        this.gameHelperListener = gameHelperListener;
    }

    public void onStart() {

        // Silent sign-in is attempted only when the saved flag asks for it and the device already
        // remembers an account. A failed attempt clears the flag, so later starts skip silent
        // sign-in until the flag is set again.
        if (!GameState.isLogInOnStartup()) {
            return;
        }
        Logger.log("should connect on start");

        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }

        Logger.log("user recognized, logging in silently");

        // The complete listener is registered with the activity, so the Tasks API drops it once
        // the activity stops. On success it calls the listener stored by setup.
        GoogleSignIn.getClient(activity, signInOptions)
                .silentSignIn()
                .addOnFailureListener(e -> Logger.log("Cannot log in automatically", e))
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        gameHelperListener.onSignInSucceeded();
                    } else {
                        Logger.log("Cannot log in automatically");
                        GameState.setLogInOnStartup(false);
                    }
                });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException, and that exception
     * is what triggers onSignInFailed. The returned account is not kept, because later calls read
     * it back through getLastSignedInAccount.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            task.getResult(ApiException.class);

            gameHelperListener.onSignInSucceeded();

        } catch (ApiException e) {
            Logger.log("handleSignInResult error", e);
            gameHelperListener.onSignInFailed();
        }
    }

    public void onStop() {

    }

    public void signOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(activity, task -> Logger.log("logged out successfully"))
                .addOnFailureListener(activity, e -> Logger.log("signOut error", e));
    }

    public void beginUserInitiatedSignIn() {
        // Any exception while building or launching the sign-in intent is reported to analytics
        // and not propagated. A successful launch reports back later through onActivityResult with
        // RC_SIGN_IN.
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            GoogleAnalyticsUtils.trackBug("Cannot show login form", e);
        }
    }

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Submits only when a user is signed in, the difficulty has a leaderboard and the time is
     * positive. The leaderboard id comes from the string resource named by the difficulty.
     */
    void updateScore(Difficulty difficulty, long millis) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        if (googleSignInAccount != null && difficulty.hasLeaderBoard() && millis > 0) {
            try {
                Games.getLeaderboardsClient(activity, googleSignInAccount)
                        .submitScore(activity.getString(difficulty.getLeaderBoard()), millis);
            } catch (Exception e) {
                Logger.log("Score update error", e);
            }
        }
    }

    /**
     * The int is a string resource id whose text is the Play Games achievement id. Any exception
     * is logged and swallowed, so an achievement failure never interrupts the calling game code.
     */
    void unlockAchievement(int id) {
        Logger.log("Unlocking achievement");
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleSignInAccount != null) {
                setupPopupView(googleSignInAccount);
                String idText = activity.getString(id);
                Games.getAchievementsClient(activity, googleSignInAccount)
                        .unlock(idText);

                //track to Google Analytics
                GoogleAnalyticsUtils.trackEvent(Event.ACHIEVEMENT, idText);

                Logger.log("Achievement unlocked " + idText);
            }
        } catch (Exception e) {
            Logger.log("Achievement unlock error", e);
        }
    }

    void incrementAchievement(int id) {
        // Single-step form, used by most event counters.
        incrementAchievement(id, 1);
    }

    void incrementAchievement(int id, int count) {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleSignInAccount != null) {
                setupPopupView(googleSignInAccount);
                String idText = activity.getString(id);
                Games.getAchievementsClient(activity, googleSignInAccount)
                        .increment(idText, count);
                Logger.log("Achievement incremented " + idText);
            }
        } catch (Exception e) {
            Logger.log("Achievement increment error", e);
        }
    }

    /**
     * Sets the achievement's step count to an absolute value instead of adding to it. Zero and
     * negative values are skipped, so a difficulty with no completed games sends nothing.
     */
    void updateIncrementalAchievement(int id, int value) {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleSignInAccount != null && value > 0) {
                setupPopupView(googleSignInAccount);
                String idText = activity.getString(id);
                Games.getAchievementsClient(activity, googleSignInAccount)
                        .setSteps(idText, value);
                Logger.log("Achievement " + idText + " was set to " + value);
            }
        } catch (Exception e) {
            Logger.log("Achievement update error", e);
        }
    }

    public SnapshotsClient getSnapshotsClient() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // Callers receive null when nobody is signed in and must check for it.
        if (googleSignInAccount == null)
            return null;

        return Games.getSnapshotsClient(activity, googleSignInAccount);
    }

    public void showAchievements() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (googleSignInAccount == null) {
            return;
        }
        // Opens the achievements screen with request code 3210 once the intent task succeeds.
        Games.getAchievementsClient(activity, googleSignInAccount).getAchievementsIntent()
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, 3210));
    }

    public void showOnlineResults() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (googleSignInAccount == null) {
            return;
        }

        Games.getLeaderboardsClient(activity, googleSignInAccount).getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, 3211));
    }

    /**
     * Attaches achievement popups to the activity's content view at the top centre of the screen.
     * Every achievement method calls this before talking to the service.
     */
    private void setupPopupView(GoogleSignInAccount googleSignInAccount) {
        if (googleSignInAccount != null) {
            GamesClient gamesClient = Games.getGamesClient(activity, googleSignInAccount);
            gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
    }

}
