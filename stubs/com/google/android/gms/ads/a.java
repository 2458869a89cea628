/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

/** AdError: c() is the message. */
public class a {
    private final String message;

    public a(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
