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
 * test may set testFill, to have loads bring an ad that d(activity) shows for SHOWN_MILLIS and then
 * dismisses, as if the user closed it.
 */
public class a {
    public static boolean testFill;
    public static final long SHOWN_MILLIS = 5000;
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
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> callback.e());
        handler.postDelayed(() -> callback.b(), SHOWN_MILLIS);
    }

    /** AppOpenAdLoadCallback: b(ad) loaded, a(error) failed. */
    public abstract static class a_2 {
        public void b(a ad) {
        }

        public void a(m loadAdError) {
        }
    }
}
