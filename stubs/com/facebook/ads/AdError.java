/*
 * Stand-in for Meta Audience Network, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final String errorMessage;

    /**
     * Takes only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Tells a load's listener, later on the main thread, that no ad came. */
    static void reportNoFill(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onError(ad, new AdError("No fill"));
        });
    }
}
