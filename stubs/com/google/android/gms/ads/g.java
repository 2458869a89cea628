/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** AdSize; a(context, width) is the anchored adaptive banner size for a width in dp. */
public class g {
    public static g a(Context context, int width) {
        return new g();
    }
}
