/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
 * what the app calls, under the SDK's names. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** loadAd(request) loads, and the listener hears that no ad came. */
public class BaseAdView extends FrameLayout {
    private AdListener listener;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Needs no ad unit or size set first, unlike the SDK, which throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        LoadAdError.reportNoFill(error -> {
            if (listener != null)
                listener.onAdFailedToLoad(error);
        });
    }
}
