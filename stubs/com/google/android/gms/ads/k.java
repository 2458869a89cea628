/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** BaseAdView: b(request) loads, and the listener hears that no ad came. */
public class k extends FrameLayout {
    private c_2 listener;

    public k(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(g adSize) {
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    public void b(f request) {
        m.reportNoFill(error -> {
            if (listener != null)
                listener.h(error);
        });
    }
}
