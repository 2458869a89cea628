/*
 * Shows a full-screen splash, asks a remote endpoint for ad settings, and moves on to the browser
 * screen after a fixed five seconds. A parsed response overwrites the static AdConfig fields and
 * starts one ad network, chosen from the banner and interstitial types. When the timer ends, the
 * app-open ad flow of MyApplication runs with openBrowser as its callback. If the application is
 * some other type, the browser opens directly.
 */
package com.altevo.lowmbsmallmb;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.altevo.lowmbsmallmb.Utils.AdManager;
import com.altevo.lowmbsmallmb.Utils.AppLovinAdManager;
import com.altevo.lowmbsmallmb.Utils.AdConfig;
import com.altevo.lowmbsmallmb.Utils.FacebookAdManager;
import com.altevo.lowmbsmallmb.Utils.MyApplication;
import com.altevo.lowmbsmallmb.splash.ActivitySplashBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    ActivitySplashBinding binding;
    private CountDownTimer startTimer;

    /**
     * Each element of the "Ads" array overwrites the same AdConfig fields, so the last element
     * wins: two entries leave the second one's ids. A missing key or a non-integer interval throws
     * JSONException. That stops parsing, keeps the fields already assigned, and skips network
     * initialization.
     */
    private void applyAdConfig(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("Ads");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                AdConfig.adStatus       = obj.getString("on_off_ads");
                AdConfig.bannerType     = obj.getString("banner_type");
                AdConfig.intersType     = obj.getString("inters_type");
                AdConfig.admobBannerId  = obj.getString("admob_banner");
                AdConfig.admobInterstitialId = obj.getString("admob_inters");
                AdConfig.applovinBannerId = obj.getString("applovin_banner");
                AdConfig.applovinInterstitialId = obj.getString("applovin_inters");
                AdConfig.facebookBannerId = obj.getString("facebook_banner");
                AdConfig.facebookInterstitialId = obj.getString("facebook_inters");
                AdConfig.interstitialInterval = obj.getInt("interval_inters");
            }

            // Only one network starts, tested in the order admob, applovin, facebook, ignoring
            // case. Banner "facebook" with interstitial "admob" therefore starts admob only.
            if (AdConfig.bannerType.equalsIgnoreCase("admob") || AdConfig.intersType.equalsIgnoreCase("admob")) {
                AdManager.getInstance().initAds(this);
            } else if (AdConfig.bannerType.equalsIgnoreCase("applovin") || AdConfig.intersType.equalsIgnoreCase("applovin")) {
                AppLovinAdManager.getInstance().initialize(this);
            } else if (AdConfig.bannerType.equalsIgnoreCase("facebook") || AdConfig.intersType.equalsIgnoreCase("facebook")) {
                FacebookAdManager.getInstance().initialize(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new request queue. The empty error handler leaves AdConfig at its prior
     * values, and the splash still proceeds on the timer.
     */
    private void fetchAdConfig() {
        String url = AdConfig.BASE_URL;
        StringRequest req = new StringRequest(StringRequest.Method.GET, url,
                response -> applyAdConfig(response),
                error -> {});
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Runs when the timer finishes. It does not wait for the config request.
     */
    public void showStartupAd() {
        Application app = getApplication();
        if (!(app instanceof MyApplication)) {
            openBrowser();
            return;
        }
        MyApplication myApp = (MyApplication) app;
        // Hands openBrowser to showAppOpenAd as a callback. When it runs is decided inside
        // MyApplication.
        myApp.showAppOpenAd(this, this::openBrowser);
    }

    /**
     * finish() drops the splash from the back stack, so Back from the browser does not return
     * here.
     */
    public void openBrowser(){
        Intent i = new Intent(this, BrowserActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The Google ads SDK starts every time, before the config names a network.
        MobileAds.initialize(this);

        fetchAdConfig();
        // Fixed five-second wait, independent of whether the config request has returned. It is
        // cancelled when the splash is destroyed, so a splash that was left or recreated opens no
        // browser.
        startTimer = new CountDownTimer(5000, 1000) {
            // Ticks are ignored; only the finish matters.
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() { showStartupAd(); }
        }.start();

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void onDestroy() {
        // startTimer is assigned in onCreate, so it is set here once onCreate has completed.
        startTimer.cancel();
        super.onDestroy();
    }
}
