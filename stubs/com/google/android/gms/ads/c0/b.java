/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.c0;

import java.util.Map;

/** InitializationStatus: a() maps each adapter's class to its status. */
public interface b {
    Map<String, a> a();
}
