package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the User Messaging Platform ConsentForm (not rebuilt): showing it closes at once,
 * later on the main thread, with no error. From then on ads may be requested.
 */
public class ConsentForm {

    private static final String TAG = "UmpStandIn";

    private final Context context;

    ConsentForm(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    public interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i(TAG, "show: no form in this build, closing at once");
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation.prefs(context).edit()
                    .putBoolean(ConsentInformation.KEY_CONSENT_GATHERED, true)
                    .apply();
            if (listener != null) {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
