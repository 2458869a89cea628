/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * An interstitial: loadAd tells the listener, later on the main thread, that no ad came. Only a
 * test may set testFill, to have loads bring an ad that showAd shows for SHOWN_MILLIS and then
 * hides, as if the user closed it.
 */
public class MaxInterstitialAd {
    /**
     * Not part of the SDK: a test switch, read when the posted load task runs, not when loadAd is
     * called; while it is false, every load fails.
     */
    public static boolean testFill;
    public static final long SHOWN_MILLIS = 5000;
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAd ad = new MaxAd() {};
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = testFill;
            if (listener == null)
                return;
            if (ready)
                listener.onAdLoaded(ad);
            else
                listener.onAdLoadFailed(adUnitId, new MaxError() {});
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        MaxAd ad = new MaxAd() {};
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdDisplayed(ad));
        handler.postDelayed(() -> listener.onAdHidden(ad), SHOWN_MILLIS);
    }
}
