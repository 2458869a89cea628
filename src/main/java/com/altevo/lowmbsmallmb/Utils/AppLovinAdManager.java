package com.altevo.lowmbsmallmb.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.altevo.lowmbsmallmb.R;

/**
 * Process-wide singleton that holds at most one interstitial at a time. The interstitialAd field
 * is null between a display or failure and the next load, and that null is what lets
 * loadInterstitial build a fresh ad.
 */
public class AppLovinAdManager {
    /** A failed load is tried again after this pause, so no ad is asked for again at once. */
    static final long RETRY_MILLIS = 30000;
    private static AppLovinAdManager instance;
    private MaxInterstitialAd interstitialAd;
    private AppLovinAdManager.AdClosedCallback dismissCallback;

    private AppLovinAdManager() {
        // Private constructor to prevent instantiation
    }

    /**
     * The field is null before initialize, after a display or a failure, and until
     * loadInterstitial sets it again; no ad is ready then.
     */
    private boolean isInterstitialReady(Context context) {
        return interstitialAd != null && interstitialAd.isReady() && context instanceof Activity;
    }

    public static AppLovinAdManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdManager();
        }
        return instance;
    }

    private void loadInterstitial(final Activity activity) {
        // Does nothing while an interstitial object exists, so calls from initialize and
        // onAdHidden never start a second ad alongside the first.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(AdConfig.applovinInterstitialId, activity);
            interstitialAd.loadAd();

            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Interstitial ad is ready to be shown
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Handle interstitial ad load failure
                    interstitialAd = null;

                    // Retry loading the interstitial ad
                    new Handler(Looper.getMainLooper()).postDelayed(() -> loadInterstitial(activity), RETRY_MILLIS);

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Clearing the reference as soon as the ad is shown lets the loadInterstitial
                    // call in onAdHidden pass its null check and create a new ad.
                    interstitialAd = null;


                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // Interstitial ad failed to display, so it is dropped and another is loaded
                    interstitialAd = null;
                    dismissCallback.onAdClosed();
                    loadInterstitial(activity);
                }

                @Override
                public void onAdHidden(MaxAd ad) {

                    // dismissCallback is the one passed to the latest showInterstitial. The
                    // caller's continuation runs before the next ad starts loading.
                    dismissCallback.onAdClosed();
                    // Interstitial ad is hidden
                    // Reload another ad
                    loadInterstitial(activity);


                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    // Interstitial ad was clicked
                }
            });
        }
    }

    public void initialize(final Activity activity) {
        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> {
            // AppLovin SDK is initialized, start loading ads

        });

        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // This flips the current setting rather than setting a fixed value: a muted SDK becomes
        // unmuted and the reverse.
        sdk.getSettings().setMuted(!sdk.getSettings().isMuted());

        AudienceNetworkAds
                .buildInitSettings(activity)
                .withInitListener(initResult -> Log.d("FBAudienceNetwork", initResult.getMessage()))
                .initialize();

        // Runs right after initializeSdk is called, not inside its completion callback.
        loadInterstitial(activity);
    }

    /**
     * The activity layout must contain shimmer_container_banner and banner_container. Every call
     * adds another MaxAdView to the container.
     */
    public void loadBanner(Activity activity) {
        ShimmerFrameLayout shimmerContainer = activity.findViewById(R.id.shimmer_container_banner);
        shimmerContainer.setVisibility(View.VISIBLE);
        if (!shimmerContainer.isShimmerStarted()) {
            shimmerContainer.startShimmer();
        }

        final FrameLayout bannerContainer = activity.findViewById(R.id.banner_container);

        MaxAdView adView = new MaxAdView(AdConfig.applovinBannerId, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                if (shimmerContainer.isShimmerStarted()) {
                    shimmerContainer.stopShimmer(); // Stop shimmer animation
                }
                shimmerContainer.setVisibility(View.GONE);

                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // On failure the container is INVISIBLE, which keeps its space in the layout,
                // while the shimmer is removed with GONE.
                bannerContainer.setVisibility(View.INVISIBLE);
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            }
        });

        // Set the ad view's banner height and width
        int width = ViewGroup.LayoutParams.MATCH_PARENT; // width is match parent
        // The height comes from the banner_height dimension, already converted to pixels for the
        // device density.
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.banner_height); // height in px
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        // Add the ad view to the container and load the ad
        bannerContainer.addView(adView);
        adView.loadAd();
    }

    public interface AdClosedCallback {
        void onAdClosed();
    }

    /**
     * The caller's callback always runs: at once when no ad is ready, otherwise later from
     * onAdHidden or onAdDisplayFailed.
     */
    public void showInterstitial(final Activity activity, AppLovinAdManager.AdClosedCallback closeCallback) {
        // Check if the interstitial ad is ready to be shown
        if (isInterstitialReady(activity)) {
            // Stored before showAd so that the listener callbacks can find it.
            dismissCallback = closeCallback;
            interstitialAd.showAd();
        } else {
            closeCallback.onAdClosed();
        }
    }


}
