/*
 * Tests how the ad config and ad managers steer start-up and browsing: the splash screen applying
 * a fetched config or going on without one, the banner area per network, interstitials every
 * intervalth page, and the app-open ad on coming to the foreground. AdConfig keeps its settings in
 * static fields shared by all tests, so adsOffAgain restores them after each test along with the
 * testFill switches. Timed behaviour is driven by idling the main looper for fixed spans.
 */
package com.altevo.lowmbsmallmb.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.altevo.lowmbsmallmb.AdConfigServer;
import com.altevo.lowmbsmallmb.BrowserActivity;
import com.altevo.lowmbsmallmb.Pages;
import com.altevo.lowmbsmallmb.SplashActivity;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.altevo.lowmbsmallmb.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Kept so a test can point BASE_URL elsewhere and the teardown can put it back.
     */
    private static final String BASE_URL = AdConfig.BASE_URL;

    @After
    public void adsOffAgain() {
        AdConfig.BASE_URL = BASE_URL;
        AdConfig.adStatus = "off";
        AdConfig.bannerType = AdConfig.intersType = "";
        AdConfig.interstitialInterval = 3;
        // testFill is static, so left on it would let the next test's loads find ads.
        MaxInterstitialAd.testFill = AppOpenAd.testFill = false;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True only when the splash has finished and its next started activity is the browser.
     */
    private static boolean browserOpened(Activity splash) {
        return splash.isFinishing() && BrowserActivity.class.getName().equals(
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAppliesTheFetchedConfigThenOpensTheBrowser() throws Exception {
        // Cleared first because the flag is asserted true at the end and could still hold from an
        // earlier test.
        AdManager.getInstance().appOpenRetried = false;
        try (AdConfigServer server = new AdConfigServer("stubs/ad_config.json")) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waits until the fetched config has switched ads on; the asserts below check each
            // field against stubs/ad_config.json.
            AdConfigServer.runMainThreadUntil(() -> AdConfig.adStatus.equals("on"));
            assertEquals("admob", AdConfig.bannerType);
            assertEquals("admob", AdConfig.intersType);
            assertEquals("admob-banner-unit", AdConfig.admobBannerId);
            assertEquals("admob-interstitial-unit", AdConfig.admobInterstitialId);
            assertEquals("applovin-banner-unit", AdConfig.applovinBannerId);
            assertEquals("applovin-interstitial-unit", AdConfig.applovinInterstitialId);
            assertEquals("facebook-banner-placement", AdConfig.facebookBannerId);
            assertEquals("facebook-interstitial-placement", AdConfig.facebookInterstitialId);
            assertEquals(3, AdConfig.interstitialInterval);
            // AdMob was initialised: its app-open load found no ad, and AdManager retried once.
            assertTrue(AdManager.getInstance().appOpenRetried);
            // The interstitial that failed then is built again on a later app-open failure.
            MaxInterstitialAd.testFill = true;
            // With testFill on, this app-open load must rebuild the interstitial; showing it must
            // then close and finish nothing until SHOWN_MILLIS passes, after which the callback
            // runs and the browser opens.
            AdManager.getInstance().loadAppOpenAd(splash);
            shadowOf(Looper.getMainLooper()).idle();
            boolean[] closed = {false};
            AdManager.getInstance().showAppOpenOrInterstitial(splash, () -> closed[0] = true);
            assertFalse(closed[0] || splash.isFinishing());
            idleFor(MaxInterstitialAd.SHOWN_MILLIS);
            assertTrue(closed[0] && browserOpened(splash));
        }
    }

    @Test
    public void theBrowserOpensWithTheServerDownOrAKeyMissing() throws Exception {
        // Nothing is expected to listen on port 1, so the fetch fails.
        AdConfig.BASE_URL = "http://localhost:1/";
        // A splash destroyed before its timer runs out must not open the browser afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop().destroy();
        idleFor(5000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // A live splash still opens the browser after five seconds, with ads left off.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(5000);
        assertTrue(browserOpened(splash));
        assertEquals("off", AdConfig.adStatus);

        File partial = File.createTempFile("ad_config", ".json");
        // Only on_off_ads and banner_type are given; the missing keys must leave the other fields
        // at their teardown values, such as an empty intersType, and the browser still opens.
        Files.writeString(partial.toPath(), "{\"Ads\":[{\"on_off_ads\":\"on\",\"banner_type\":\"facebook\"}]}");
        try (AdConfigServer server = new AdConfigServer(partial.getPath())) {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AdConfigServer.runMainThreadUntil(() -> AdConfig.bannerType.equals("facebook"));
            assertEquals("on", AdConfig.adStatus);
            assertEquals("", AdConfig.intersType);
            idleFor(5000);
            assertTrue(browserOpened(splash));
        }
    }

    @Test
    public void theBannerAreaFollowsTheBannerNetwork() {
        TabsActivity screen = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // With ads off the banner area stays invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rlBanner).getVisibility());

        AdConfig.adStatus = "on";
        String[] networks = {"applovin", "facebook", "admob"};
        Class<?>[] banners = {MaxAdView.class, com.facebook.ads.AdView.class, com.google.android.gms.ads.AdView.class};
        // Container visibility once the first banner load finds no ad: hidden for AppLovin and
        // Facebook but kept visible for AdMob, whose failure adds an AppLovin banner after it, as
        // checked after the loop.
        int[] afterNoAd = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < networks.length; i++) {
            AdConfig.bannerType = networks[i];
            // Only created, so the shimmer can be checked before the looper runs the banner load.
            screen = Robolectric.buildActivity(TabsActivity.class).create().get();
            ShimmerFrameLayout shimmer = screen.findViewById(R.id.shimmer_container_banner);
            FrameLayout container = screen.findViewById(R.id.banner_container);
            assertEquals(View.VISIBLE, shimmer.getVisibility());
            assertTrue(shimmer.isShimmerStarted());
            assertTrue(banners[i].isInstance(container.getChildAt(0)));
            // Idling delivers the load result, which must stop and hide the shimmer.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, shimmer.getVisibility());
            assertEquals(afterNoAd[i], container.getVisibility());
        }
        // AdMob's banner found no ad, so AppLovin's takes its place.
        assertTrue(((FrameLayout) screen.findViewById(R.id.banner_container)).getChildAt(1) instanceof MaxAdView);
    }

    @Test
    public void everyIntervalthPageWaitsForTheInterstitial() {
        AdConfig.adStatus = "on";
        AdConfig.intersType = "applovin";
        // With interval 2 every second page start is due an interstitial; the AppLovin manager is
        // initialised and its first load is run before browsing.
        AdConfig.interstitialInterval = 2;
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        AppLovinAdManager.getInstance().initialize(browser);
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = Pages.front();
        WebViewClient client = shadowOf(view).getWebViewClient();
        Tab tab = MyApplication.tabs.get(0);

        // The first load found no ad, so the page that is due one goes on at once; a retry loads one.
        client.onPageStarted(view, "https://one.example/", null);
        // Two is due an ad, but the first load found none, so the tab moves at once.
        client.onPageStarted(view, "https://two.example/", null);
        assertEquals("https://two.example/", tab.getUrl());
        MaxInterstitialAd.testFill = true;
        // After RETRY_MILLIS the retry must load an ad now that testFill is on.
        idleFor(AppLovinAdManager.RETRY_MILLIS);
        client.onPageStarted(view, "https://one.example/", null);
        assertEquals("https://one.example/", tab.getUrl());
        // This start is due and an ad is ready, so the tab stays on one while the ad shows and
        // moves to two only after SHOWN_MILLIS.
        client.onPageStarted(view, "https://two.example/", null);
        assertEquals("https://one.example/", tab.getUrl());
        idleFor(MaxInterstitialAd.SHOWN_MILLIS);
        assertEquals("https://two.example/", tab.getUrl());
        // Three is an odd-numbered start, not due an ad, so it goes on at once.
        client.onPageStarted(view, "https://three.example/", null);
        assertEquals("https://three.example/", tab.getUrl());

        view.loadUrl("https://three.example/");
        // A window opened by the page must appear in an AlertDialog with its own WebView and
        // progress bar; the Message carries a WebViewTransport, as WebChromeClient.onCreateWindow
        // expects.
        shadowOf(view).getWebChromeClient().onCreateWindow(view, true, true,
                android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, view.new WebViewTransport()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView popup = dialog.findViewById(R.id.dialogWebView);
        View progress = dialog.findViewById(R.id.progressBar);
        // The first commit in the popup hides the progress bar at once.
        shadowOf(popup).getWebViewClient().onPageCommitVisible(popup, "https://one.example/");
        assertEquals(View.GONE, progress.getVisibility());
        progress.setVisibility(View.VISIBLE);
        // The second commit is held with the progress bar showing until the ad's SHOWN_MILLIS has
        // passed.
        shadowOf(popup).getWebViewClient().onPageCommitVisible(popup, "https://two.example/");
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleFor(MaxInterstitialAd.SHOWN_MILLIS);
        assertEquals(View.GONE, progress.getVisibility());

        // With no network named, no ad shows and nothing waits for one.
        AdConfig.intersType = "";
        // Interval 1 makes every page due, so only the empty network name can stop the wait here.
        AdConfig.interstitialInterval = 1;
        client.onPageStarted(view, "https://four.example/", null);
        assertEquals("https://four.example/", tab.getUrl());
        progress.setVisibility(View.VISIBLE);
        shadowOf(popup).getWebViewClient().onPageCommitVisible(popup, "https://four.example/");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void comingToTheForegroundLoadsTheAppOpenAdThatTheStartShows() {
        // With testFill on, the splash shows an app-open ad: it is still open after five seconds
        // and opens the browser only once SHOWN_MILLIS has passed.
        AppOpenAd.testFill = true;
        // ProcessLifecycleOwner tracks the process only after its initializer runs, and the next
        // assert needs it to reach STARTED.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        idleFor(5000);
        assertFalse(splash.get().isFinishing());
        idleFor(AppOpenAd.SHOWN_MILLIS);
        assertTrue(browserOpened(splash.get()));

        // With its only activity destroyed, the process lifecycle drops to CREATED once
        // ProcessLifecycleOwner's short delay has run, hence the one-second idle.
        splash.pause().stop().destroy();
        idleFor(1000);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
    }
}
