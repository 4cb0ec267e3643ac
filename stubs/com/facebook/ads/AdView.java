package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Audience Network banner AdView (not rebuilt): an empty view as tall as its ad
 * size. There is no ad server, so every load reports a "no fill" error later on the main thread.
 */
public class AdView extends View implements Ad {

    private static final String TAG = "AudienceNetworkStandIn";
    private static final int ERROR_CODE_NO_FILL = 1001;

    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * Nothing is requested. The config's listener gets onError, unless the view has been
     * destroyed by then.
     */
    public void loadAd(AdViewLoadConfig config) {
        Log.i(TAG, "loadAd " + placementId + ": no ad server in this build");
        final AdListener listener = config != null ? config.adListener : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onError(this, new AdError(ERROR_CODE_NO_FILL,
                    "No fill: ads are not available in this build"));
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static class AdViewLoadConfigBuilder {

        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {

        private final AdListener adListener;

        private AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }
}
