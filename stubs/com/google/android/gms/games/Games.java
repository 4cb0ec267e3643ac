// Plain stand-in for the Play Games entry point. No games service is involved: the clients keep
// each signed-in player's achievements and leaderboard scores in the app's SharedPreferences
// "play_games_stand_in", under keys
//     "<playerId>/achievement_unlocked/<achievementId>"  (boolean)
//     "<playerId>/achievement_steps/<achievementId>"     (int)
//     "<playerId>/leaderboard_best/<leaderboardId>"      (long, smallest submitted score)
// and the saved-game snapshot in files under getFilesDir()/snapshots (see SnapshotsClient).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class Games {

    private static final String PREFS_NAME = "play_games_stand_in";

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity,
                                                           GoogleSignInAccount account) {
        return new AchievementsClient(activity.getApplicationContext(), account.getId());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity,
                                                           GoogleSignInAccount account) {
        return new LeaderboardsClient(activity.getApplicationContext(), account.getId());
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity,
                                                     GoogleSignInAccount account) {
        return new SnapshotsClient(activity.getApplicationContext());
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String playerKey(String playerId, String kind, String id) {
        return playerId + "/" + kind + "/" + id;
    }

    /**
     * Runs the work later on the main thread, as a remote service would deliver it, and completes
     * the task with its result or its exception.
     */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }
}
