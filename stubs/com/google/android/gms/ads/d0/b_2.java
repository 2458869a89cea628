/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.d0;

import com.google.android.gms.ads.m;

/** AppOpenAdLoadCallback: a(error) failed, b(ad) loaded. */
public abstract class b_2 {
    public void a(m loadAdError) {
    }

    public void b(a ad) {
    }
}
