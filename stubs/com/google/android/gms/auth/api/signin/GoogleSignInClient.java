// Plain stand-in for the Google Sign-In client. The sign-in intent names a stand-in screen that
// does not exist; silent sign-in succeeds only for a player kept by an earlier sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN =
            "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    /** The kept player is looked up when the result is delivered, later on the main thread. */
    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                source.setResult(account);
            } else {
                source.setException(
                        new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
        });
        return source.getTask();
    }

    /** The player is forgotten at once; the task succeeds later on the main thread. */
    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount(context);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
