/*
 * Static helpers that read the default SharedPreferences and push each stored option into the
 * activity that uses it. Each update method reads the preferences once and passes them to private
 * setters, one per key, and each setter supplies its own default when the key is absent. setLocale
 * resolves "language_select" through Language.fromCode and applies the result to the activity.
 * Values are read fresh on every call, so a changed preference takes effect the next time the
 * matching update method runs.
 */
package com.velrizo.timeglass.sudoku.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrizo.timeglass.sudoku.BaseGameActivity;
import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.MainMenuActivity;
import com.velrizo.timeglass.sudoku.SettingsActivity;
import com.velrizo.timeglass.sudoku.utils.ScreenUtils;

import java.util.Locale;

public class Settings {

    /**
     * The settings screen is only started here; nothing waits for a result, so activities pick up
     * changes through their update methods.
     */
    public static void showSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Set the locale according to the shared preferences
     */
    public static void setLocale(Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Before a language is chosen, the device language is used. fromCode upper-cases it, so
        // "de" matches DE, and unknown codes resolve to English.
        String isoCode = prefs.getString("language_select", Locale.getDefault().getLanguage()); // use device code as default to set it for the first time
        Language.fromCode(isoCode).setLocale(activity);
    }

    public static boolean getLeftHandMode(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("left_hand_mode", false);
    }

    /**
     * The main menu only needs full screen and night mode.
     */
    public static void updateMainMenuActivitySettings(MainMenuActivity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setFullscreen(activity, prefs);
        setNightMode(activity, prefs);
    }

    /**
     * The board screen takes every display option. When unset, keep-screen-on, conflicts, both
     * highlights, full screen and the timer default to on, and night mode defaults to off.
     */
    public static void updateBoardActivitySettings(BoardActivity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setKeepScreenOn(activity, prefs);
        setShowConflicts(activity, prefs);
        setHighlightFields(activity, prefs);
        setHighlightNumbers(activity, prefs);
        setFullscreen(activity, prefs);
        setNightMode(activity, prefs);
        setTimerEnabled(activity, prefs);
    }

    /**
     * The settings screen only follows the full-screen option.
     */
    public static void updateSettingsActivitySettings(SettingsActivity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setFullscreen(activity, prefs);
    }

    private static void setShowConflicts(BoardActivity activity, SharedPreferences prefs) {
        boolean highlightConflicts = prefs.getBoolean("show_conflicts", true);
        activity.setShowConflicts(highlightConflicts);
    }

    private static void setHighlightFields(BoardActivity activity, SharedPreferences prefs) {
        boolean highlightFields = prefs.getBoolean("highlight_fields", true);
        activity.setHighlightFields(highlightFields);
    }

    private static void setHighlightNumbers(BoardActivity activity, SharedPreferences prefs) {
        boolean highlightNumbers = prefs.getBoolean("highlight_numbers", true);
        activity.setHighlightNumbers(highlightNumbers);
    }

    private static void setKeepScreenOn(BoardActivity activity, SharedPreferences prefs) {
        boolean keepScreenOn = prefs.getBoolean("keep_screen_on", true);
        ScreenUtils.setKeepScreenOn(activity, keepScreenOn);
    }

    /**
     * Takes any Activity, so the same setter serves the main menu, board and settings screens;
     * full screen defaults to on.
     */
    private static void setFullscreen(Activity activity, SharedPreferences prefs) {
        boolean fullScreen = prefs.getBoolean("full_screen", true);
        ScreenUtils.setFullScreen(activity, fullScreen);
    }

    /**
     * Typed as BaseGameActivity so both MainMenuActivity and BoardActivity can be passed; night
     * mode defaults to off.
     */
    private static void setNightMode(BaseGameActivity activity, SharedPreferences prefs) {
        boolean nightMode = prefs.getBoolean("night_mode", false);
        activity.setNightMode(nightMode);
    }

    private static void setTimerEnabled(BoardActivity activity, SharedPreferences prefs) {
        boolean timerEnabled = prefs.getBoolean("timer_enabled", true);
        activity.setTimerEnabled(timerEnabled);
    }
}
