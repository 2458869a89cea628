package com.altevo.lowmbsmallmb.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.altevo.lowmbsmallmb.R;

/**
 * Singleton with the same lifecycle as the AppLovin manager: interstitialAd is null from display
 * or a load error until the next loadInterstitial.
 */
public class FacebookAdManager {
    /** A failed load is tried again after this pause, so no ad is asked for again at once. */
    static final long RETRY_MILLIS = 30000;
    private static FacebookAdManager instance;
    private InterstitialAd interstitialAd;
    private FacebookAdClosedCallback dismissCallback;
    private final String TAG = FacebookAdManager.class.getSimpleName();
    AdView bannerView;

    private FacebookAdManager() {
        // Private constructor to prevent instantiation
    }

    /**
     * The field is null before initialize, after a display or a load error, and until the next
     * loadInterstitial; no ad is loaded then.
     */
    private boolean isInterstitialReady(Context context) {
        return interstitialAd != null && interstitialAd.isAdLoaded() && context instanceof Activity;
    }

    public static FacebookAdManager getInstance() {
        if (instance == null) {
            instance = new FacebookAdManager();
        }
        return instance;
    }

    public void initialize(final Activity activity) {
        // Audience Network is initialized before any test-device setting or ad request in this
        // method.
        AudienceNetworkAds.initialize(activity);

        List<String> testDevices = new ArrayList<>();
        testDevices.add("3b6430f2-7c92-4d35-8b73-baf7a0effb4b");
        testDevices.add("1680191c-b7a7-48d1-9db8-3a5773b17b6b");
        testDevices.add("af0c0165-edcc-45d7-9c35-ebc392617024");
        testDevices.add("YOUR_DEVICE_HASH"); // Add your test device hash here

        // Ad requests from devices whose hash is in this list are served test ads.
        AdSettings.addTestDevices(testDevices);

        loadInterstitial(activity);
    }

    public void loadInterstitial(final Activity activity) {
        // Only one interstitial object at a time; repeated calls are ignored until the field is
        // cleared on display or on a load error.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, AdConfig.facebookInterstitialId);

            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                // Clearing the field here lets the loadInterstitial call in
                // onInterstitialDismissed create a new ad.
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    interstitialAd = null;
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    dismissCallback.onAdClosed();

                    // Reload happens after the caller's callback has run, so the next ad is
                    // prepared for the following showInterstitial.
                    loadInterstitial(activity);

                    Log.e(TAG, "Interstitial ad dismissed.");
                }

                // A load error drops the ad, and a new load starts after a pause.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    interstitialAd = null;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> loadInterstitial(activity), RETRY_MILLIS);
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };

            // The listener travels in the load config, so it is attached before the request
            // starts.
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        }

    }

    public void loadBanner(Activity activity) {

        ShimmerFrameLayout shimmerContainer = activity.findViewById(R.id.shimmer_container_banner);
        shimmerContainer.setVisibility(View.VISIBLE);
        if (!shimmerContainer.isShimmerStarted()) {
            shimmerContainer.startShimmer();
        }


        final FrameLayout bannerContainer = activity.findViewById(R.id.banner_container);

        // The previous banner, from an earlier call, is released first.
        if (bannerView != null) bannerView.destroy();
        // BANNER_HEIGHT_50 fixes the banner at 50dp high, unlike the AppLovin banner, which uses a
        // dimension resource.
        bannerView = new AdView(activity, AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);


        AdListener listener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);

                bannerContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                if (shimmerContainer.isShimmerStarted()) {
                    shimmerContainer.stopShimmer(); // Stop shimmer animation
                }
                shimmerContainer.setVisibility(View.GONE);

                bannerContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Request an ad
        bannerView.loadAd(
                bannerView.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());

        // bannerView keeps only the latest banner; each call adds one more view to
        // banner_container.
        bannerContainer.addView(bannerView);
    }

    public interface FacebookAdClosedCallback {
        void onAdClosed();
    }

    /**
     * The caller's callback always runs: immediately when nothing is loaded, otherwise when the ad
     * is dismissed.
     */
    public void showInterstitial(final Activity activity, FacebookAdManager.FacebookAdClosedCallback closeCallback) {
        // Check if the interstitial ad is ready to be shown
        if (isInterstitialReady(activity)) {
            dismissCallback = closeCallback;
            interstitialAd.show();
        } else {
            closeCallback.onAdClosed();
        }
    }


}
