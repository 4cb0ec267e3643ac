package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the User Messaging Platform entry point (not rebuilt): no consent form is shown.
 * Loading the form succeeds and the privacy options form closes at once, both reported later on
 * the main thread.
 */
public class UserMessagingPlatform {

    private static final String TAG = "UmpStandIn";

    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError formError);
    }

    /**
     * The consent state is kept in SharedPreferences, so every instance sees the same state.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        final ConsentForm consentForm = new ConsentForm(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (successListener != null) {
                successListener.onConsentFormLoadSuccess(consentForm);
            }
        });
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "showPrivacyOptionsForm: no form in this build, closing at once");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
