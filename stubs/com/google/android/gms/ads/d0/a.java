/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.d0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

/** AppOpenAd: b(...) loads one, and the callback hears that none came. */
public abstract class a {
    public static void b(Context context, String adUnitId, f request, b_2 callback) {
        m.reportNoFill(callback::a);
    }

    public abstract void c(l callback);

    public abstract void e(Activity activity);
}
