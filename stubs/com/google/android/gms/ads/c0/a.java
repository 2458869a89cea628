/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.c0;

/** AdapterStatus: a() is the description, b() the latency. */
public interface a {
    String a();

    int b();
}
