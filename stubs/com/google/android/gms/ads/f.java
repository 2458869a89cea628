/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

/** AdRequest, built by f.a. */
public class f {
    public static class a {
        public f c() {
            return new f();
        }
    }
}
