package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner AdView (not rebuilt): an empty view that can be
 * placed in an XML layout, as tall as a standard banner (50 dp). There is no ad server, so every
 * load reports a "no fill" failure later on the main thread.
 */
public class AdView extends View {

    private static final String TAG = "AdMobStandIn";
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing is requested. The listener set at delivery time gets onAdFailedToLoad, unless the
     * view has been destroyed by then.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "loadAd: no ad server in this build");
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) {
                return;
            }
            listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                    "No fill: ads are not available in this build"));
        });
    }

    public void pause() {
        // nothing is running
    }

    public void resume() {
        // nothing is running
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
