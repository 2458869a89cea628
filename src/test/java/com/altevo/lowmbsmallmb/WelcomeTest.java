/*
 * Robolectric tests for WelcomeActivity, the page shown for a new tab. They cover typing an empty
 * or new-tab address, the home button, the tab counter, the tabs button and the overflow menu, and
 * the back key with one tab or with several. Each test sets up a BrowserActivity before opening
 * the welcome page. The results are read from static state shared through BrowserActivity
 * (urlRequested, pendingUrl, preferences, sessions) and MyApplication.tabs, not from the welcome
 * page itself. What the welcome page sets off shows up only when the browser is paused and resumed
 * afterwards.
 */
package com.altevo.lowmbsmallmb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.altevo.lowmbsmallmb.History.HistoryActivity;
import com.altevo.lowmbsmallmb.Settings.SettingsActivity;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.altevo.lowmbsmallmb.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Picks a menu item by calling the click listener of the most recently shown popup directly,
     * so a popup must have been shown first; with none, getLatestPopupMenu gives null and this
     * throws.
     */
    static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Gives the class name of the next activity that the given activity started, or null if it
     * started none. Each call takes that intent off Robolectric's queue, so a second call sees the
     * one after it.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void emptyOrNewTabAddressStaysOnTheWelcomePage() {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        WelcomeActivity welcome = welcome();
        for (String address : new String[]{"", "browser://newtab"}) {
            ((EditText) welcome.findViewById(R.id.linkInput)).setText(address);
            welcome.go(null);
            assertFalse(welcome.isFinishing());
            assertFalse(BrowserActivity.urlRequested);
        }
    }

    @Test
    public void homeLoadsTheHomepageUnlessItIsTheNewTabPage() {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        WelcomeActivity welcome = welcome();
        welcome.goHome(null);
        assertFalse(welcome.isFinishing());

        BrowserActivity.preferences.edit().putString("homepage", "https://home.example/").commit();
        welcome.goHome(null);
        assertTrue(welcome.isFinishing());
        assertTrue(BrowserActivity.urlRequested);
        assertEquals("https://home.example/", BrowserActivity.pendingUrl);
    }

    @Test
    public void welcomePageShowsTheTabsAndItsMenuActs() {
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        // Clears the intents started while the browser was being set up, so that the later
        // started(browser.get()) sees only what the resume at the end starts.
        shadowOf(browser.get()).clearNextStartedActivities();
        // Setup leaves one tab, as the last test shows, so adding one more here makes the counter
        // read 2.
        MyApplication.tabs.add(new com.altevo.lowmbsmallmb.Tabs.Tab());
        WelcomeActivity welcome = welcome();
        assertEquals("2", ((TextView) welcome.findViewById(R.id.txtTabAmount)).getText().toString());

        welcome.showTabs(null);
        assertEquals(TabsActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());

        int[] items = {R.id.itemHistory, R.id.itemSettings, R.id.itemNewTab};
        // This array runs in step with items. The new-tab item starts nothing from the welcome
        // page itself, so its expected screen is null.
        String[] screens = {HistoryActivity.class.getName(), SettingsActivity.class.getName(), null};
        for (int i = 0; i < items.length; i++) {
            // Each round needs a fresh page, because the previous round's choice finished it.
            welcome = welcome();
            welcome.popupMore(welcome.findViewById(R.id.btMore));
            choose(items[i]);
            assertEquals(screens[i], started(welcome));
            assertTrue(welcome.isFinishing());
        }
        // The new-tab choice shows its effect only when the browser resumes: the two tabs become
        // three, and the browser starts a new welcome page.
        browser.pause().resume();
        assertEquals(3, MyApplication.tabs.size());
        assertEquals(WelcomeActivity.class.getName(), started(browser.get()));
    }

    @Test
    public void backOnTheNewTabPageClosesTheTabOrLeavesTheApp() {
        ActivityController<BrowserActivity> browser = BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        // Keeps the session that was open before the new tab, so the test can check that closing
        // the new tab brings back this same object and web view.
        BrowserSession first = BrowserActivity.sessions.get(0);
        shadowOf(browser.get()).clearNextStartedActivities();
        // The browser's own menu has the same new-tab item; choosing it makes two tabs and starts
        // the welcome page from the browser.
        browser.get().findViewById(R.id.btMenu).performClick();
        choose(R.id.itemNewTab);
        assertEquals(2, MyApplication.tabs.size());
        assertEquals(WelcomeActivity.class.getName(), started(browser.get()));

        WelcomeActivity welcome = welcome();
        // Back with more than one tab closes this new tab. After the browser resumes, only the
        // first session is left, its web view is shown again, and no activity is started.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        browser.pause().resume();
        assertEquals(1, MyApplication.tabs.size());
        assertEquals(1, BrowserActivity.sessions.size());
        assertSame(first, BrowserActivity.sessions.get(0));
        assertSame(first.webView, ((FrameLayout) browser.get().findViewById(R.id.webContainer)).getChildAt(0));
        assertNull(started(browser.get()));
    }

    @Test
    public void backOnTheOnlyNewTabPageLeavesTheApp() {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        WelcomeActivity welcome = welcome();
        // With a single tab, back finishes the page but keeps that tab.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        assertEquals(1, MyApplication.tabs.size());
    }
}
