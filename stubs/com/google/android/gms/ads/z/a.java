/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads.z;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

/**
 * AppOpenAd with an orientation: b(...) loads one, and the callback hears that none came. Only a
 * test may set testFill, to have loads bring an ad that, when shown by d(activity), is shown and
 * then dismissed.
 */
public class a {
    public static boolean testFill;
    private l callback;

    public static void b(Context context, String adUnitId, f request, int orientation, a_2 loadCallback) {
        if (testFill)
            new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a()));
        else
            m.reportNoFill(loadCallback::a);
    }

    public void c(l callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.e();
            callback.b();
        });
    }

    /** AppOpenAdLoadCallback: b(ad) loaded, a(error) failed. */
    public abstract static class a_2 {
        public void b(a ad) {
        }

        public void a(m loadAdError) {
        }
    }
}
