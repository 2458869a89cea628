/*
 * Runs the app from its launch intent through each activity it goes on to start, printing each
 * screen's name, the ad settings fetched from AdConfigServer, and what the last screen shows. Each
 * loop pass builds the activity named by the previous intent, waits for the config to switch
 * adStatus away from "off", advances the main looper five seconds so timers fire, and takes that
 * activity's next started intent. The loop ends once a screen starts nothing, leaving front as the
 * last one built.
 */
package com.altevo.lowmbsmallmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.altevo.lowmbsmallmb.Utils.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android would, with the stand-in ad-config server running: launches the
 * launcher activity, lets its timer run out, follows the screens it opens and prints the one in
 * front and what it shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Walks the view tree depth first and skips a hidden view along with all its children; a
     * TextView prints its text, or its hint when the text is empty, and any other view prints its
     * content description if it has one.
     */
    private static void printShown(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0)
                System.out.println("  text: " + text.getText());
            else if (text.getHint() != null)
                System.out.println("  hint: " + text.getHint());
        } else if (view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printShown(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void start() throws Exception {
        try (AdConfigServer server = new AdConfigServer("stubs/ad_config.json")) {
            // Set up before any activity, so ProcessLifecycleOwner tracks the process state while
            // the screens start.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity front = null;
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(screen, intent).setup().get();
                System.out.println("Started " + screen.getSimpleName());
                // Runs the main thread until the fetched config has changed adStatus, so the idle
                // that follows sees the applied settings.
                AdConfigServer.runMainThreadUntil(() -> !AdConfig.adStatus.equals("off"));
                // Five seconds is the span AdsTest idles before checking that the splash has
                // opened the browser.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                intent = shadowOf(front).getNextStartedActivity();
            }
            System.out.println("Ad config fetched from " + AdConfig.BASE_URL + ": ads " + AdConfig.adStatus
                    + ", banners " + AdConfig.bannerType + ", interstitials " + AdConfig.intersType
                    + " every " + AdConfig.interstitialInterval + " pages");
            System.out.println("In front: " + front.getClass().getSimpleName());
            // Starting at the decor view takes in the whole window, not only the content frame.
            printShown(front.getWindow().getDecorView());
        }
    }
}
