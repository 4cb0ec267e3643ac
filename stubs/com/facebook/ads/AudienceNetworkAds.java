/*
 * Unlike the Audience Network SDK, initialize sets up nothing: it only sets the flag that
 * isInitialized returns, ignoring the context, and posts a fixed message to the listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Audience Network AudienceNetworkAds entry point (not rebuilt): initializing
 * marks the process as initialized and reports a stand-in result later on the main thread.
 */
public class AudienceNetworkAds {

    private static final String TAG = "AudienceNetworkStandIn";

    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {

        void onInitialized(InitResult result);
    }

    public static class InitResult {

        private final String message;

        public InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {

        private InitListener initListener;

        private InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public void initialize() {
            initialized = true;
            Log.i(TAG, "initialize: stand-in, no ad service in this build");
            final InitListener listener = initListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitResult(
                        "Audience Network stand-in initialized: no ad service in this build")));
            }
        }
    }
}
