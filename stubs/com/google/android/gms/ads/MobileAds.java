/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import java.util.HashMap;

/**
 * MobileAds: initialisation completes at once, with no adapters to report.
 */
public class MobileAds {
    public static void a(Context context) {
    }

    public static void b(Context context, com.google.android.gms.ads.c0.c listener) {
        listener.a(HashMap::new);
    }

    /** Takes the request configuration (test devices), which changes nothing here. */
    public static void c(t configuration) {
    }
}
