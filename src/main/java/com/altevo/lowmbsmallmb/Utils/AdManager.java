/*
 * Singleton that starts the AdMob, AppLovin MAX and Audience Network SDKs, loads full-screen ads
 * and fills banner areas. Full-screen ads come from two sources that fall back to each other. A
 * failed app-open load starts an interstitial load plus one app-open retry. A failed interstitial
 * load starts an app-open load unless that retry already happened; appOpenRetried resets on the
 * next app-open success. showAppOpenOrInterstitial prefers a ready app-open ad, then a ready
 * interstitial, and stores the caller's AdClosedListener, which the dismiss and failure callbacks
 * call before loading again.
 */
package com.altevo.lowmbsmallmb.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Arrays;
import java.util.Map;

import org.altevo.lowmbsmallmb.R;

public class AdManager {

    private static AdManager instance;
    private MaxInterstitialAd interstitialAd;
    /**
     * Set after the first app-open failure and cleared when an app-open ad loads, which bounds the
     * chain of fallbacks between the two ad types.
     */
    boolean appOpenRetried = false;
    /**
     * Callback for the ad now on screen; it is replaced on each show call and invoked when that ad
     * closes or fails to show.
     */
    AdClosedListener adClosedListener;
    /**
     * Loaded app-open ad waiting to be shown, or null; a non-null value stops new app-open
     * requests in loadAppOpenAd.
     */
    AppOpenAd appOpenAd;

    class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

        private final Activity activity;

        AppOpenLoadCallback(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            appOpenAd = null;
            // AdMob reklamını yükleyemezsek AppLovin geçiş
            // reklamını yüklemeyi deneriz.
            loadInterstitialAd(activity);

            // AdMob reklamını yalnızca bir kere tekrar deniyoruz.
            if (!appOpenRetried){
                appOpenRetried = true;
                loadAppOpenAd(activity);
            }
        }

        /**
         * Dismissal and a failed show notify and reload, and a shown or failed ad drops its
         * reference so it is not shown again.
         */
        class AppOpenContentCallback extends FullScreenContentCallback{
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reklam kapandığında yeni bir reklam isteği gönderiyoruz.
                adClosedListener.onAdClosed();
                // appOpenAd was already cleared when the ad showed, so this load passes the guard
                // in loadAppOpenAd.
                loadAppOpenAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                adClosedListener.onAdClosed();
                loadAppOpenAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                appOpenAd = null;
            }
        }

        @Override
        public void onAdLoaded(AppOpenAd ad){
            appOpenAd = ad;
            appOpenRetried = false;
            // The content callback is registered at load time, so the later show of this ad
            // reports to whatever listener showAppOpenOrInterstitial stored.
            appOpenAd.setFullScreenContentCallback(new AppOpenContentCallback());
        }
    }

    /**
     * Showing an app-open ad needs both a loaded ad and an Activity to show it on.
     */
    private boolean isAppOpenReady(Context context){
        return appOpenAd != null && context instanceof Activity;
    }

    private boolean isInterstitialReady(Context context){
        // Göstermek için reklam hazır olmalı.
        // Reklamı Activity aracılığıyla göstereceğiz.
        return interstitialAd.isReady() && context instanceof Activity;
    }

    final void loadAppOpenAd(Activity activity){
        // Yüklenmiş bir reklam yoksa istek gönder.
        if (appOpenAd != null)
            return;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, AdConfig.admobInterstitialId, request,
                new AppOpenLoadCallback(activity));
    }

    final void loadInterstitialAd(Activity activity){
        // One interstitial object at a time. It is cleared once displayed or failed, so the next
        // call builds a new one.
        if (interstitialAd != null){
            return;
        }

        // The interstitial is bound to the activity passed in, and its listener callbacks reuse
        // that activity for app-open reloads.
        interstitialAd = new MaxInterstitialAd(AdConfig.applovinInterstitialId, activity);
        interstitialAd.loadAd();
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A failed interstitial load falls back to an app-open load, unless that was retried
                // already in this failure streak: each failure would otherwise load the other ad
                // without end.
                interstitialAd = null;
                if (!appOpenRetried)
                    loadAppOpenAd(activity);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                interstitialAd = null;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Closing the interstitial reports to the caller and then tries to load an
                // app-open ad, not another interstitial.
                adClosedListener.onAdClosed();
                loadAppOpenAd(activity);
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                interstitialAd = null;
                adClosedListener.onAdClosed();
                loadAppOpenAd(activity);
            }
        });
    }

    /**
     * Converts the screen width from pixels to dp, the unit the adaptive size call takes: 1080 px
     * at density 2.625 gives 411 dp, since the cast drops the fraction.
     */
    private AdSize getBannerAdSize(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float adWidthPixels = metrics.widthPixels;

        float density = metrics.density;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Created on first use; every caller then shares the same loaded ads and stored listener.
     */
    public static AdManager getInstance(){
        if (instance == null){
            instance = new AdManager();
        }
        return instance;
    }
    /**
     * Fallback banner from MAX. It spans the full width, and its height is MAX's adaptive banner
     * height in dp, converted to pixels. It is added to the container before loading.
     */
    private void loadAdaptiveBanner(Activity activity, FrameLayout container){
        MaxAdView adaptiveAdView = new MaxAdView(AdConfig.applovinBannerId, activity);

        int sizePx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        adaptiveAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                sizePx));
        adaptiveAdView.setExtraParameter("adaptive_banner", "true");
        container.addView(adaptiveAdView);

        adaptiveAdView.loadAd();
    }

    /**
     * Starts each SDK, sets the MAX mediation provider before MAX initialization, registers test
     * device ids with AdMob, and then requests the first app-open ad. The AdMob initialization
     * callback logs each adapter's description and latency and sets AppLovin user consent.
     */
    public void initAds(Activity activity){
        MobileAds.initialize(activity, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("Ads", String.format(
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status.getDescription(), status.getLatency()));
                AppLovinPrivacySettings.setHasUserConsent(true, activity);
            }
        });

        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
            }
        });
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        appLovinSdk.getSettings().setMuted(!appLovinSdk.getSettings().isMuted());

        AudienceNetworkAds
                .buildInitSettings(activity)
                .withInitListener(result -> Log.d("FBAudienceNetwork", result.getMessage()))
                .initialize();

        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTestDeviceIds(Arrays.asList("1AE610B81956124632117C29798F7EA8",
                "C5254393040E601FAC1D1FC12416B5E1"));
        MobileAds.setRequestConfiguration(configBuilder.build());
        loadAppOpenAd(activity);
    }

    /**
     * Shows and starts the shimmer placeholder, then adds an AdMob adaptive banner to
     * banner_container and loads it. On success the shimmer is hidden and the container is shown.
     * On failure a MAX banner goes into the same container. An exception while building the banner
     * is only logged, which leaves the shimmer running.
     */
    public void loadBanner(Activity activity){
        ShimmerFrameLayout shimmerLayout = activity.findViewById(R.id.shimmer_container_banner);

        shimmerLayout.setVisibility(View.VISIBLE);
        if (!shimmerLayout.isShimmerStarted()){
            shimmerLayout.startShimmer();
        }
        FrameLayout bannerContainer = activity.findViewById(R.id.banner_container);
        try {
            BaseAdView bannerAd = new AdView(activity);
            bannerAd.setAdUnitId(AdConfig.admobBannerId);
            bannerContainer.addView(bannerAd);

            AdSize adSize = getBannerAdSize(activity);
            bannerAd.setAdSize(adSize);
            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(){
                    if (shimmerLayout.isShimmerStarted())
                        shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    // AdMob banner yüklenemezse AppLovin banner'ı yükle.
                    loadAdaptiveBanner(activity, bannerContainer);
                    bannerContainer.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed(){

                }

                @Override
                public void onAdClicked(){

                }

                @Override
                public void onAdOpened(){

                }
            });
        }
        catch (Exception e){
            Log.d("Ads Manager", e.getMessage());
        }

    }

    /**
     * When no ad can be shown, onAdClosed runs at once. Otherwise it runs later from the ad's
     * dismiss or failure callback. An exception while checking or showing also calls it
     * immediately, so the caller's flow goes on.
     */
    public void showAppOpenOrInterstitial(Activity activity, AdClosedListener adClosedListener){
        // Reklamlardan biri gösterilebilir durumda ise göster.
        // Değil ise kullanıcının ilerlemesine izin ver.
        try {
            if (isAppOpenReady(activity)){

                this.adClosedListener = adClosedListener;
                appOpenAd.show(activity);
            }
            else if (isInterstitialReady(activity)){
                this.adClosedListener = adClosedListener;
                interstitialAd.showAd();
            }
            else {
                adClosedListener.onAdClosed();
            }
        }
        catch (Exception e){
            adClosedListener.onAdClosed();
        }
    }

    /**
     * Called once the full-screen ad is gone or could not be shown, so the caller can continue.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }
}
