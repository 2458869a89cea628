/*
 * Stand-in for Meta Audience Network, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    /**
     * Ignores the options, which the SDK applies to its requests.
     */
    public static void setDataProcessingOptions(String[] options) {
    }

    public static void addTestDevices(Collection<String> deviceHashes) {
    }
}
