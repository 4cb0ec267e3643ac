// Plain stand-in for Google Sign-In. No Google account or sign-in screen exists: the signed-in
// player is kept in the app's own SharedPreferences "google_sign_in_stand_in" (keys "account_id"
// and "account_display_name") and survives a restart.
//
// A non-null result intent from the sign-in screen signs the player in, taking the id and name
// from its string extras "account_id" and "account_display_name" when present (else a fixed
// local player); a null result intent means the player cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String PREFS_NAME = "google_sign_in_stand_in";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_DISPLAY_NAME = "account_display_name";

    private static final String LOCAL_PLAYER_ID = "local_player";
    private static final String LOCAL_PLAYER_NAME = "Local player";

    // getSignedInAccountFromIntent gets no Context, so the application context seen by the other
    // calls is remembered here.
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(remember(activity), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(remember(context));
        String id = prefs.getString(KEY_ACCOUNT_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString(KEY_ACCOUNT_DISPLAY_NAME, null));
    }

    /**
     * The result intent is read on the spot, so the returned task is already complete: callers
     * read it straight away in onActivityResult.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        Context context = appContext;
        if (context == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR,
                    "No sign-in client was created before the sign-in result arrived")));
        }
        String id = data.getStringExtra(KEY_ACCOUNT_ID);
        String displayName = data.getStringExtra(KEY_ACCOUNT_DISPLAY_NAME);
        GoogleSignInAccount account = new GoogleSignInAccount(
                id != null ? id : LOCAL_PLAYER_ID,
                displayName != null ? displayName : LOCAL_PLAYER_NAME);
        prefs(context).edit()
                .putString(KEY_ACCOUNT_ID, account.getId())
                .putString(KEY_ACCOUNT_DISPLAY_NAME, account.getDisplayName())
                .commit();
        return Tasks.forResult(account);
    }

    static void forgetAccount(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static Context remember(Context context) {
        appContext = context.getApplicationContext();
        return appContext;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
