/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.c0;

/** OnInitializationCompleteListener. */
public interface c {
    void a(b initializationStatus);
}
