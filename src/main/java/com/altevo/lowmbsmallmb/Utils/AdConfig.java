/*
 * Static, mutable ad settings shared by every screen. They start with ads off and empty ids and
 * are overwritten in place when a config arrives. BASE_URL is not final because the tests point it
 * at their own server's port.
 */
package com.altevo.lowmbsmallmb.Utils;

/**
 * The ad settings that SplashActivity fetches from BASE_URL. Until a fetch succeeds, ads are off.
 */
public class AdConfig {
    /**
     * Where the config is fetched from: the ad-config server on this machine.
     */
    public static String BASE_URL = "http://localhost:8765/";

    // "on" switches ads on; anything else leaves them off.
    public static String adStatus = "off";
    // The network that shows banners and the one that shows interstitials: admob, applovin or facebook.
    public static String bannerType = "";
    public static String intersType = "";
    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String applovinBannerId = "";
    public static String applovinInterstitialId = "";
    public static String facebookBannerId = "";
    public static String facebookInterstitialId = "";
    // Every interstitialInterval-th page goes through an interstitial.
    public static int interstitialInterval = 3;
}
