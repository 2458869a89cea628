/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

/** A banner: loadAd tells the listener, later on the main thread, that no ad came. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the parameter, which the SDK passes on with its ad requests.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdLoadFailed(adUnitId, new com.applovin.mediation.MaxError() {});
        });
    }
}
