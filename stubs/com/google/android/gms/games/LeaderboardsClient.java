// Plain stand-in for the Play Games leaderboards client. Each leaderboard keeps the signed-in
// player's best score in the app's SharedPreferences (keys described in Games); the leaderboards
// rank solve times, so the best is the smallest submitted score.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    private static final String ACTION_SHOW_LEADERBOARDS =
            "com.google.android.gms.games.STAND_IN_SHOW_LEADERBOARDS";

    private final Context context;
    private final String playerId;

    LeaderboardsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public void submitScore(String leaderboardId, long score) {
        String key = Games.playerKey(playerId, "leaderboard_best", leaderboardId);
        SharedPreferences prefs = Games.prefs(context);
        if (!prefs.contains(key) || score < prefs.getLong(key, Long.MAX_VALUE)) {
            prefs.edit().putLong(key, score).commit();
        }
    }

    /** Names the stand-in's leaderboards screen, which does not exist. */
    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.later(() -> new Intent(ACTION_SHOW_LEADERBOARDS));
    }
}
