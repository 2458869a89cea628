/*
 * Stand-in for Meta Audience Network, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: a load tells its listener that no ad came. */
public class AdView extends FrameLayout implements Ad {
    /**
     * The placement and size are dropped, since a load here never uses them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        AdError.reportNoFill(this, config.listener);
    }

    /** The real banner releases its web view here; this one holds nothing to release. */
    public void destroy() {
    }
}
