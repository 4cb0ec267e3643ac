/*
 * Sends app analytics to Google Analytics and Firebase, and bug reports to Crashlytics, through
 * static methods that share one lazily created Tracker and FirebaseAnalytics. trackStartActivity
 * and trackStopActivity create both on first use from the application context, so they must run
 * before trackEvent, which uses them with no null check. trackEvent turns an Event into an
 * Analytics event hit and a Firebase event with the same category and text. trackBug formats a
 * message, taking out a trailing Throwable if there is one, and reports it to whichever sinks are
 * ready.
 */
package com.velrizo.timeglass.sudoku.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.Arrays;

public class GoogleAnalyticsUtils {

    /**
     * Both fields are set together by initTracker and then reused; they stay null until an
     * activity start or stop has been tracked.
     */
    private static Tracker trackerInstance;
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Creates the shared instances first, because the screen view hit below goes through
     * getTracker. FirebaseApp.initializeApp runs after the hits on every tracked start.
     */
    public static void trackStartActivity(Activity activityInstance) {
        Context applicationContext = activityInstance.getApplicationContext();

        if (trackerInstance == null) {
            initTracker(applicationContext);
        }

        GoogleAnalytics.getInstance(applicationContext).reportActivityStart(activityInstance);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseApp.initializeApp(applicationContext);
    }

    public static void trackStopActivity(Activity activityInstance) {
        Context applicationContext = activityInstance.getApplicationContext();

        if (trackerInstance == null) {
            initTracker(applicationContext);
        }
        GoogleAnalytics.getInstance(applicationContext).reportActivityStop(activityInstance);
    }

    public static void trackEvent(Event event) {
        trackEvent(event, null);
    }

    /**
     * label may be null, as the one-argument overload passes, and is forwarded unchanged to both
     * Analytics and Firebase.
     */
    public static void trackEvent(Event event, String label) {
        Logger.log("sending tracked event: %s: %s: %s", event.getCategory(), event, label);
        getTracker().send(new HitBuilders.EventBuilder(event.getCategory().getText(), event.getText()).setLabel(label).build());
        sendFirebaseEvent(event.getCategory().getText(), event.getText(), label);
    }

    public static void trackBug(String format, Object... args) {
        // A format string that does not match its arguments makes String.format throw, and the
        // empty catch below takes it, so nothing is logged or reported.
        try {
            String message = null;
            Throwable throwable = null;

            // A trailing Throwable is taken out of the format arguments and its stack trace is
            // appended. Example: trackBug("Error reading ad config", e) formats the text with no
            // arguments and yields "Error reading ad config: " followed by the stack trace of e.
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
                message = String.format(format, Arrays.copyOf(args, args.length - 1)) + ": " + Log.getStackTraceString(throwable);
            } else {
                // With no trailing Throwable all args feed the format and throwable stays null, so
                // sendFirebaseException does nothing.
                message = String.format(format, args);
            }

            Logger.log("sending bug event: %s", message);
            // Any Exception here is swallowed so that reporting a bug does not disrupt the caller.
            // Before an activity creates the tracker, the bug still goes to Crashlytics.
            if (trackerInstance != null) {
                trackerInstance.send(new HitBuilders.ExceptionBuilder().setDescription(message).build());
            }
            sendFirebaseBug(message);
            sendFirebaseException(throwable);
        } catch (Exception ignore) {
        }
    }

    private static void initTracker(Context applicationContext) {
        trackerInstance = GoogleAnalytics.getInstance(applicationContext).newTracker(R.xml.app_tracker);
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
    }

    private static Tracker getTracker() {
        return trackerInstance;
    }

    /**
     * The category text is the Firebase event name; text and label go in as ITEM_NAME and
     * ITEM_VARIANT parameters.
     */
    private static void sendFirebaseEvent(String category, String text, String label) {
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_VARIANT, label);
        firebaseAnalytics.logEvent(category, firebaseParams);
    }

    /**
     * Adds the message to the Crashlytics log; only sendFirebaseException records an exception.
     */
    private static void sendFirebaseBug(String description) {
        FirebaseCrashlytics.getInstance().log(description);
    }

    private static void sendFirebaseException(Throwable exception) {
        if (exception != null)
            FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
