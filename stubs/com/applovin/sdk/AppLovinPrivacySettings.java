/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Records nothing, unlike the SDK, which stores the consent.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
