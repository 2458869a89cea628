/*
 * Application singleton that owns the shared tab and history lists, stores them as JSON in
 * SharedPreferences, reports crashes, and runs its own app-open ad flow. onCreate loads both
 * lists, installs the crash handler and registers for activity and process lifecycle events. Each
 * activity start records the current activity unless an ad is showing. Each return to the
 * foreground makes the nested AppOpenAdManager show a cached ad on that activity or start loading
 * one. showAppOpenAd lets other screens use the same show path with a callback.
 */
package com.altevo.lowmbsmallmb.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.altevo.lowmbsmallmb.History.HistoryEntry;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import org.altevo.lowmbsmallmb.R;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver
{
    // Singleton
    private static MyApplication instance;

    /**
     * Shared by TabsActivity and its adapter; loaded in onCreate and written back by saveTabs.
     */
    public static ArrayList<Tab> tabs;

    /**
     * Loaded in onCreate; saveHistory writes it back.
     */
    public static ArrayList<HistoryEntry> history;

    /** The handler in place before reportCrash, which ends the process as it would have. */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Android creates the Application once per process, so instance is set before onCreate and
     * before any activity calls getInstance.
     */
    public MyApplication(){
        // Singleton ayarla
        instance = this;
    }

    /**
     * Every uncaught exception is sent here. The stack trace goes into an email intent, and then
     * the exception goes on to the default handler.
     */
    public void reportCrash(Thread thread, Throwable throwable){
        String stacktrace = Log.getStackTraceString(throwable);
        String message = throwable.getMessage();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"crash-reports@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "FrostWeb crash log");
        intent.putExtra(Intent.EXTRA_TEXT, stacktrace);
        // The intent is started from the application context, which has no task of its own, so the
        // new-task flag is required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        defaultHandler.uncaughtException(thread, throwable);
    }

    public void saveHistory(){
        SharedPreferences sharedPreferences = getSharedPreferences("History", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        // The whole list becomes one JSON string under the key History in the History preferences
        // file; apply writes it asynchronously.
        sharedPreferencesEditor.putString("History", gson.toJson(history));
        sharedPreferencesEditor.apply();
    }

    /**
     * Reads back a list that saveTabs or saveHistory wrote, or an empty one where nothing is saved.
     */
    private <T> ArrayList<T> loadList(String name, Class<T> type){
        // The preferences file and the key share one name, and a missing key reads as "[]", giving
        // an empty list. TypeToken.getParameterized builds the ArrayList<T> type at runtime,
        // because type erasure otherwise leaves T unknown to Gson.
        String json = getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "[]");
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /**
     * Serializes every Tab with Gson, which skips the transient favicon fields, so ids, text, the
     * loading flag and the history fields are what is stored.
     */
    public void saveTabs(){
        SharedPreferences sharedPreferences = getSharedPreferences("Tabs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("Tabs", gson.toJson(tabs));
        editor.apply();
    }
    /**
     * Used by showAppOpenAd. onAdFinished runs after the ad closes, after it fails to show, or at
     * once when no ad is ready.
     */
    public interface AdDismissCallback {
        void onAdFinished();
    }

    /**
     * The latest started activity, on which an app-open ad is shown when the app comes to the
     * foreground.
     */
    private Activity currentActivity;
    private AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        tabs = loadList("Tabs", Tab.class);
        history = loadList("History", HistoryEntry.class);
        registerActivityLifecycleCallbacks(this);
        // The previous handler is kept before being replaced, so reportCrash can pass the
        // exception on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this::reportCrash);
        MobileAds.initialize(this, initializationStatus -> {});

        // Registers for process-wide lifecycle events; ON_START reaches onMoveToForeground through
        // MyApplication_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // onActivityStarted reads appOpenAdManager, so it must exist before the first activity
        // starts, which holds because onCreate finishes first.
        appOpenAdManager = new AppOpenAdManager();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is up, its own activity starts too; skipping it keeps the ad target on the
        // app's activity.
        if (!appOpenAdManager.isShowing){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground(){
        // Show the ad (if available) when the app moves to foreground
        appOpenAdManager.showIfAvailable(currentActivity);
    }

    /**
     * Keeps at most one loaded app-open ad. isLoading blocks duplicate requests and isShowing
     * blocks a second show. An ad older than four hours counts as unavailable and is replaced on
     * the next load.
     */
    private class AppOpenAdManager{
        private AppOpenAd loadedAd = null;

        private boolean isLoading = false;
        private boolean isShowing = false;
        private long loadTime = 0;
        private AppOpenAdManager(){}

        private boolean isAdAvailable(){
            return loadedAd != null && wasLoadedWithinHours(4);
        }

        private void loadAd(Context context){
            if (isLoading || isAdAvailable()){
                return;
            }
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, getString(R.string.admob_app_open), request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback(){

                        @Override
                        public void onAdLoaded(AppOpenAd ad){
                            loadedAd = ad;
                            isLoading = false;
                            // The load time in epoch milliseconds, which wasLoadedWithinHours
                            // compares against the current time.
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError){
                            // A failed load only clears the flag; the next show attempt starts a
                            // new load.
                            isLoading = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        private void showIfAvailable(Activity activity){
            showAd(activity, () -> {});
        }

        private void showAd(Activity activity, AdDismissCallback callback){
            if (isShowing){
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // With no usable ad, the callback runs at once and a load starts for next time, so the
            // caller is not held up.
            if (!isAdAvailable()){
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                callback.onAdFinished();
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");
            loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
               @Override
               public void onAdDismissedFullScreenContent() {
                   // Dropping the shown ad before reloading lets loadAd pass its availability
                   // check.
                   loadedAd = null;
                   isShowing = false;
                   Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                   callback.onAdFinished();
                   loadAd(activity);
               }

               @Override
               public void onAdFailedToShowFullScreenContent(AdError adError){
                   loadedAd = null;
                   isShowing = false;
                   Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                   callback.onAdFinished();
                   loadAd(activity);
               }

               @Override
               public void onAdShowedFullScreenContent(){
                   Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
               }
            });

            // isShowing is set before show, so activities started during the ad do not replace
            // currentActivity.
            isShowing = true;
            loadedAd.show(activity);
        }

        /**
         * Compares the time elapsed since loadTime with the limit in milliseconds; for 4 hours the
         * limit is 14,400,000 ms. While loadTime is still 0, the elapsed time is the whole epoch
         * time, so the ad reads as expired.
         */
        private boolean wasLoadedWithinHours(long hours)
        {
            long dateDiff = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDiff < (numMilliSecondsPerHour * hours));
        }
    }

    public static MyApplication getInstance(){
        return instance;
    }

    /**
     * Multiplies dp by the screen density and rounds: 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(int dp){
        float logicalDensity = instance.getResources().getDisplayMetrics().density;
        return Math.round(dp * logicalDensity);
    }

    public void showAppOpenAd(Activity activity, MyApplication.AdDismissCallback adDismissCallback){
        appOpenAdManager.showAd(activity, adDismissCallback);
    }
}
