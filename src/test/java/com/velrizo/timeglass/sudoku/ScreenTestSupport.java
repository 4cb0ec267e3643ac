package com.velrizo.timeglass.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.velrizo.timeglass.sudoku.consent.AdConfiguration;
import com.velrizo.timeglass.sudoku.consent.UMPConsentHelper;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.gameservices.savedgames.SavedResultsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the app's screens in Robolectric as a fresh process would: the app keeps its state in
 * static fields, which Robolectric does not reset between tests, so they are put back here, and
 * every screen a test starts is destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    /** The screens started here, in order; after a recreate() a controller holds the new instance. */
    protected final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void startAsNewProcess() throws Exception {
        newProcess();
        Locale.setDefault(Locale.ENGLISH);
        setStatic(UMPConsentHelper.class, "adConfiguration", AdConfiguration.UNKNOWN);
        ((AtomicBoolean) getStatic(UMPConsentHelper.class, "isMobileAdsInitializeCalled")).set(false);
    }

    /** What a restart of the app forgets: the state GameState, its helpers and FileProvider keep in memory. */
    protected static void newProcess() throws Exception {
        setStatic(GameState.class, "initialized", false);
        setStatic(GameState.class, "isSignedIn", false);
        setStatic(SavedResultsUtils.class, "resultsLoaded", false);
        setStatic(MainMenuActivity.class, "languageUpdated", false);
        setStatic(BoardActivity.class, "needRecreate", false);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    @After
    public void closeScreens() {
        Collections.reverse(controllers);
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignore) {
                // a screen that already finished
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The controller a screen was started with, to take it through its lifecycle as the system would. */
    protected ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Starts the screen that the app asked for last, as the system would. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    /** Marks the board tutorial as seen: the board starts without it, its clock running from window focus. */
    protected static void tutorialSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcaseview_prefs", 0)
                .edit().putInt("status_Board tutorial", -1).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog a screen shows under the tag, once the main looper has idled; null when none. */
    protected static AlertDialog dialog(Activity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** A field's value that the app keeps to itself. */
    protected static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
