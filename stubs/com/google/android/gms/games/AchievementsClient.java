// Plain stand-in for the Play Games achievements client. Achievements are recorded for the
// signed-in player in the app's SharedPreferences (keys described in Games) as each call is made;
// no popup is shown and no total step count is known, so increments never unlock by themselves.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    private static final String ACTION_SHOW_ACHIEVEMENTS =
            "com.google.android.gms.games.STAND_IN_SHOW_ACHIEVEMENTS";

    private final Context context;
    private final String playerId;

    AchievementsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public void unlock(String id) {
        Games.prefs(context).edit()
                .putBoolean(Games.playerKey(playerId, "achievement_unlocked", id), true)
                .commit();
    }

    /** Non-positive step counts change nothing. */
    public void increment(String id, int numSteps) {
        if (numSteps <= 0) {
            return;
        }
        String key = Games.playerKey(playerId, "achievement_steps", id);
        SharedPreferences prefs = Games.prefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + numSteps).commit();
    }

    /** Steps never go down: the larger of the kept and the given count is kept. */
    public void setSteps(String id, int numSteps) {
        if (numSteps <= 0) {
            return;
        }
        String key = Games.playerKey(playerId, "achievement_steps", id);
        SharedPreferences prefs = Games.prefs(context);
        prefs.edit().putInt(key, Math.max(prefs.getInt(key, 0), numSteps)).commit();
    }

    /** Names the stand-in's achievements screen, which does not exist. */
    public Task<Intent> getAchievementsIntent() {
        return Games.later(() -> new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
