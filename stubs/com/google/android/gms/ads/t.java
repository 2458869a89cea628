/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves, under the names the app
 * calls it by. It never fills an ad.
 */
package com.google.android.gms.ads;

import java.util.List;

/** RequestConfiguration, built by t.a with b(test device ids). */
public class t {
    public static class a {
        public a b(List<String> testDeviceIds) {
            return this;
        }

        public t a() {
            return new t();
        }
    }
}
