/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** AdView, the banner. */
public class i extends k {
    public i(Context context) {
        super(context);
    }
}
