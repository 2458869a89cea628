/*
 * Checks, under Robolectric, that page visits feed MyApplication.history, that the history screen
 * lists entries and reopens the chosen one, and that history and settings outlive a rerun of the
 * application's onCreate. It also checks that an uncaught exception starts a send intent before
 * reaching the earlier default handler. Each test drives a BrowserActivity through
 * BrowserTest.browserOnTwoPages and Pages.visit, then reads the static state shared in
 * MyApplication and BrowserActivity instead of real web content.
 */
package com.altevo.lowmbsmallmb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.lowmbsmallmb.History.HistoryActivity;
import com.altevo.lowmbsmallmb.History.HistoryEntry;
import com.altevo.lowmbsmallmb.Settings.SettingsActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest {

    @Test
    public void visitedPagesAreRecordedNewestFirstOncePerPage() {
        BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        // History is kept newest first, so after visiting a then b, index 1 holds a and index 0
        // holds b, whose title must match the front WebView's title.
        HistoryEntry a = MyApplication.history.get(1);
        assertEquals("https://a.example/", a.getUrl());
        assertEquals(Pages.front().getTitle(), MyApplication.history.get(0).getTitle());

        // A revisit of a must not add a third entry: the count stays 2 and the very same entry
        // object moves to index 0, so a revisit reorders rather than copies.
        BrowserActivity.sessions.get(0).loadUrl("https://a.example/");
        Pages.visit(Pages.front(), "https://a.example/", "A");
        assertEquals(2, MyApplication.history.size());
        assertSame(a, MyApplication.history.get(0));
    }

    @Test
    public void historyScreenListsEntriesAndOpensTheChosenOne() {
        ActivityController<BrowserActivity> browser = BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The list is read as the first child of the content frame, which holds only while
        // HistoryActivity's content view is a bare ListView.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Row 1 is the older entry a, and text2 of the row holds its URL.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("https://a.example/", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Clicking a row must finish the history screen; the browser only loads the chosen URL
        // when it resumes, hence the pause and resume before the last loaded URL is checked.
        shadowOf(list).performItemClick(1);
        assertTrue(screen.isFinishing());
        browser.pause().resume();
        assertEquals("https://a.example/", shadowOf(Pages.front()).getLastLoadedUrl());
    }

    @Test
    public void historyIsKeptAcrossARestart() {
        // Pausing the browser is what must persist history; nulling the static and rerunning
        // onCreate then shows it is read back from storage in the same order, b first.
        BrowserTest.browserOnTwoPages("https://a.example/", "https://b.example/").pause();
        MyApplication.history = null;
        MyApplication.getInstance().onCreate();
        assertEquals(2, MyApplication.history.size());
        assertEquals("https://b.example/", MyApplication.history.get(0).getUrl());
    }

    @Test
    public void settingsReachHomeLanguageAndPages() {
        // The browser is built first so its session WebView exists and can take up the changed
        // settings on resume.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity must host a PreferenceFragment in the content frame, through which the
        // three preferences are set as a user would set them.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference("homepage")).setText("https://home.example/");
        ((ListPreference) fragment.findPreference("language")).setValue("tr");
        ((SwitchPreference) fragment.findPreference("force_dark")).setChecked(true);
        settings.finish();

        // After resume, force dark must show in the front WebView's settings; the language and
        // homepage are checked through a fresh WelcomeActivity, whose locale should be tr and
        // whose goHome should queue the homepage in pendingUrl.
        browser.pause().resume();
        assertEquals(WebSettings.FORCE_DARK_ON, Pages.front().getSettings().getForceDark());
        WelcomeActivity welcome = WelcomeTest.welcome();
        assertEquals("tr", welcome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        welcome.goHome(null);
        assertEquals("https://home.example/", BrowserActivity.pendingUrl);
    }

    @Test
    public void anUncaughtExceptionOpensACrashReportEmailThenGoesToTheDefaultHandler() {
        Throwable[] passedOn = {null};
        // A recording handler is installed first so that onCreate wraps it; the test then expects
        // the same exception object to reach it after the mail intent starts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        MyApplication.getInstance().onCreate();
        IllegalStateException boom = new IllegalStateException("boom");
        // Calling the installed default handler directly runs MyApplication's handler without any
        // thread actually dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, passedOn[0]);
        Intent mail = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("crash-reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }
}
