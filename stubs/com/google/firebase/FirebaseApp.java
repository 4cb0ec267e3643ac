package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Firebase FirebaseApp (not rebuilt): initializing only logs once per process.
 */
public class FirebaseApp {

    private static final String TAG = "FirebaseStandIn";

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.i(TAG, "initializeApp: stand-in, nothing is sent");
        }
        return instance;
    }
}
