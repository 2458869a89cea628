/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
 * what the app calls, under the SDK's names. It never fills an ad.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Takes only a message; the SDK's AdError also has a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
