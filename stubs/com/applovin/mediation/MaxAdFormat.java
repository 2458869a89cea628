/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);

    private final int height;

    private MaxAdFormat(int height) {
        this.height = height;
    }

    /** The adaptive size of this format on the activity's screen, in dp. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // Always 50 dp here, ignoring the activity; the real SDK scales the height with screen
        // width.
        return new AppLovinSdkUtils.Size(height);
    }
}
