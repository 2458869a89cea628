/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
 * what the app calls, under the SDK's names. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

/**
 * MobileAds: initialisation completes at once, with no adapters to report.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously with an empty adapter map; the SDK calls back on completion and
        // lists its adapters.
        listener.onInitializationComplete(HashMap::new);
    }

    /** Takes the request configuration (test devices), which changes nothing here. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
