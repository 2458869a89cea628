/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: only
 * what the app calls, under the SDK's names. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    /**
     * Takes only a message; the SDK's LoadAdError also carries a code and a domain.
     */
    public LoadAdError(String message) {
        super(message);
    }

    /** Reports "no fill" to a load's callback, later on the main thread, as the SDK does. */
    public static void reportNoFill(java.util.function.Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError("No fill.")));
    }
}
