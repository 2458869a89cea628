/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.applovin.sdk;

import android.content.Context;

/** The SDK: initialisation completes at once. */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null)
            instance = new AppLovinSdk();
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Calls back synchronously, before initializeSdk returns, whereas the SDK calls back once
        // initialisation completes.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void setMediationProvider(String provider) {
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
