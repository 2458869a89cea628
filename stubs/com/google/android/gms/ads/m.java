/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** LoadAdError. */
public class m extends a {
    public m(String message) {
        super(message);
    }

    /** Reports "no fill" to a load's callback, later on the main thread, as the SDK does. */
    public static void reportNoFill(java.util.function.Consumer<m> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new m("No fill.")));
    }
}
