/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

/** FullScreenContentCallback: b() dismissed, c(error) failed to show, e() shown. */
public abstract class l {
    public void b() {
    }

    public void c(a adError) {
    }

    public void e() {
    }
}
