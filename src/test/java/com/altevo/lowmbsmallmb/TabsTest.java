/*
 * Checks the tabs screen against MyApplication.tabs and BrowserActivity.sessions, which the
 * assertions expect to stay index-aligned with the front tab at 0. It covers listing rows,
 * bringing a chosen tab to the front, closing tabs, adding one and restoring tabs after a restart.
 * Helpers build the screen and read rows from its RecyclerView, and browserWithTwoTabs opens a new
 * tab from the browser menu so a test starts with two. A change made on the tabs screen reaches
 * the browser only when the browser is paused and resumed.
 */
package com.altevo.lowmbsmallmb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.altevo.lowmbsmallmb.Tabs.UrlEntry;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.altevo.lowmbsmallmb.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static TabsActivity tabsScreen() {
        TabsActivity screen = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // Idling lets the RecyclerView lay out its rows; before that
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View row(TabsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.tabsView);
        // Works only for rows already laid out, which holds for the three or fewer rows used here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The browser with tab X on pages a then b, and a new tab Y in front of it. */
    private static ActivityController<BrowserActivity> browserWithTwoTabs() {
        ActivityController<BrowserActivity> browser = BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        // The new-tab item puts tab Y at index 0; clearing started activities lets later
        // WelcomeTest.started checks see only what comes after.
        browser.get().findViewById(R.id.btMenu).performClick();
        WelcomeTest.choose(R.id.itemNewTab);
        shadowOf(browser.get()).clearNextStartedActivities();
        return browser;
    }

    @Test
    public void tabsScreenListsEveryTab() {
        BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Only the front tab receives an icon, so its row shows it untinted while the blank tab's
        // default icon carries a color filter.
        shadowOf(Pages.front()).getWebChromeClient().onReceivedIcon(Pages.front(), icon);
        Tab blank = new Tab();
        blank.setUrl("about:blank");
        MyApplication.tabs.add(blank);
        Tab untitled = new Tab();
        untitled.setUrl("https://u.example/");
        untitled.setTitle("");
        MyApplication.tabs.add(untitled);

        TabsActivity screen = tabsScreen();
        assertEquals("Tabs", screen.getSupportActionBar().getTitle());
        // A titled page shows its title, about:blank shows "Empty page", and an empty title falls
        // back to the URL.
        String[][] shown = {{"B", "https://b.example/"}, {"Empty page", "about:blank"}, {"https://u.example/", "https://u.example/"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(row(screen, i), R.id.tabTitle));
            assertEquals(shown[i][1], text(row(screen, i), R.id.tabUrl));
        }
        assertNull(((ImageView) row(screen, 0).findViewById(R.id.tabFavicon)).getColorFilter());
        assertNotNull(((ImageView) row(screen, 1).findViewById(R.id.tabFavicon)).getColorFilter());
    }

    @Test
    public void choosingATabBringsItToTheFront() {
        ActivityController<BrowserActivity> browser = browserWithTwoTabs();
        // After browserWithTwoTabs, X on pages a and b sits at index 1 behind the new tab Y.
        Tab x = MyApplication.tabs.get(1);
        BrowserSession sessionX = BrowserActivity.sessions.get(1);
        TabsActivity screen = tabsScreen();
        // Choosing row 1 must move both X and its session to index 0 and finish the screen; on
        // resume the browser shows X's WebView with title B.
        row(screen, 1).performClick();
        assertTrue(screen.isFinishing());
        assertSame(x, MyApplication.tabs.get(0));
        assertSame(sessionX, BrowserActivity.sessions.get(0));
        browser.pause().resume();
        assertSame(Pages.front(), ((FrameLayout) browser.get().findViewById(R.id.webContainer)).getChildAt(0));
        assertEquals("B", ((TextView) browser.get().findViewById(R.id.txtTitle)).getText().toString());

        // A tab with a current entry but no session must get a new session when chosen, flagged by
        // newSessionAdded, whose WebView loads the entry's URL on resume.
        Tab restored = new Tab();
        restored.setUrl("https://c.example/");
        restored.setCurrentEntry(new UrlEntry("https://c.example/"));
        MyApplication.tabs.add(restored);
        row(tabsScreen(), 2).performClick();
        assertTrue(BrowserActivity.newSessionAdded);
        browser.pause().resume();
        assertEquals(restored.getId(), BrowserActivity.sessions.get(0).getTabId());
        assertEquals("https://c.example/", shadowOf(Pages.front()).getLastLoadedUrl());
    }

    @Test
    public void closingTabsDropsThemAndTheLastOneGivesANewTab() {
        ActivityController<BrowserActivity> browser = browserWithTwoTabs();
        Tab x = MyApplication.tabs.get(1);
        String y = MyApplication.tabs.get(0).getId();
        TabsActivity screen = tabsScreen();
        // Closing row 0 drops Y, saves the rest under the Tabs preference and keeps the screen
        // open, since one tab remains.
        row(screen, 0).findViewById(R.id.btTabClose).performClick();
        assertEquals(1, MyApplication.tabs.size());
        String saved = MyApplication.getInstance().getSharedPreferences("Tabs", 0).getString("Tabs", "");
        assertTrue(saved.contains(x.getId()) && !saved.contains(y));
        assertFalse(screen.isFinishing());
        browser.pause().resume();
        assertEquals(1, BrowserActivity.sessions.size());
        assertEquals(x.getId(), BrowserActivity.sessions.get(0).getTabId());

        screen = tabsScreen();
        // Closing the last tab must finish the screen and leave one newtab tab, with
        // WelcomeActivity started on resume.
        row(screen, 0).findViewById(R.id.btTabClose).performClick();
        assertTrue(screen.isFinishing());
        browser.pause().resume();
        assertEquals(1, MyApplication.tabs.size());
        assertEquals("browser://newtab", MyApplication.tabs.get(0).getUrl());
        assertEquals(WelcomeActivity.class.getName(), WelcomeTest.started(browser.get()));
    }

    @Test
    public void addButtonOpensANewTabInFront() {
        ActivityController<BrowserActivity> browser = BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        shadowOf(browser.get()).clearNextStartedActivities();
        TabsActivity screen = tabsScreen();
        // The add button must finish the screen and put a newtab tab at index 0 ahead of the
        // existing one.
        screen.findViewById(R.id.btAddTab).performClick();
        assertTrue(screen.isFinishing());
        browser.pause().resume();
        assertEquals(2, MyApplication.tabs.size());
        assertEquals("browser://newtab", MyApplication.tabs.get(0).getUrl());
        assertEquals(WelcomeActivity.class.getName(), WelcomeTest.started(browser.get()));
    }

    @Test
    public void tabsAreKeptAcrossARestart() {
        ActivityController<BrowserActivity> browser = browserWithTwoTabs();
        BrowserSession y = BrowserActivity.sessions.get(0);
        // Y gets pages c then d so its restored back list can be checked; destroy tears the
        // browser down before the restart.
        y.loadUrl("https://c.example/");
        Pages.visit(Pages.front(), "https://c.example/", "C");
        y.loadUrl("https://d.example/");
        Pages.visit(Pages.front(), "https://d.example/", "D");
        browser.pause().stop().destroy();

        // Nulling the static before onCreate makes the tabs come back from storage, not from
        // memory.
        MyApplication.tabs = null;
        MyApplication.getInstance().onCreate();
        BrowserActivity restarted = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(2, MyApplication.tabs.size());
        assertEquals("https://d.example/", MyApplication.tabs.get(0).getUrl());
        assertEquals("D", MyApplication.tabs.get(0).getTitle());
        assertEquals("https://b.example/", MyApplication.tabs.get(1).getUrl());
        assertEquals("B", MyApplication.tabs.get(1).getTitle());
        // X's title is restored but its icon comes back as the default.
        assertTrue(MyApplication.tabs.get(1).isUsingDefaultFavicon());

        // The restarted browser loads d; once that load completes, Back must load c, showing the
        // back list was kept.
        assertEquals("https://d.example/", shadowOf(Pages.front()).getLastLoadedUrl());
        Pages.visit(Pages.front(), "https://d.example/", "D");
        restarted.findViewById(R.id.btBack).performClick();
        assertEquals("https://c.example/", shadowOf(Pages.front()).getLastLoadedUrl());
    }
}
