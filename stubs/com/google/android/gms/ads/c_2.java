/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

/** AdListener: l() loaded, h(error) failed to load; d(), B() and n() are the other events. */
public abstract class c_2 {
    public void l() {
    }

    public void h(m loadAdError) {
    }

    public void d() {
    }

    public void B() {
    }

    public void n() {
    }
}
