/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
 * what the app calls, under the SDK's names. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The anchored adaptive banner size for a width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Ignores the width and carries no dimensions, unlike the SDK's adaptive size.
        return new AdSize();
    }
}
