/*
 * Robolectric tests that drive BrowserActivity, its sessions and the web clients by hand: they
 * build the activities, call the clients' callbacks directly and read results from shadows.
 * Robolectric's WebView fetches nothing, so each test reads the last requested URL through the
 * shadow and calls Pages.visit where a page would finish. The tests check that the shared static
 * lists stay in step, that the request fields are acted on when the screen resumes, and how links,
 * windows, dialogs, full-screen video and file choosers are handled.
 */
package com.altevo.lowmbsmallmb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.lowmbsmallmb.History.HistoryActivity;
import com.altevo.lowmbsmallmb.Settings.SettingsActivity;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.altevo.lowmbsmallmb.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void firstStartOpensOneTabUnderTheWelcomePage() {
        // setup runs create, start and resume, so carryOutRequests has already run: one tab
        // exists, and because it is on the new-tab address, the welcome screen was started.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(1, MyApplication.tabs.size());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressFromWelcomePageLoadsInTheTab() {
        // The browser is built first so that the requests the welcome screen leaves have a browser
        // to act on.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        EditText input = welcome.findViewById(R.id.linkInput);
        input.requestFocus();
        // Focusing the input shows Go and hides More.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btGo).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.btMore).getVisibility());
        input.setText("example.com");
        // IME_ACTION_GO submits the text as the keyboard's Go key would, and the welcome screen
        // finishes.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(welcome.isFinishing());
        // Pausing and then resuming runs carryOutRequests, which loads the typed address in the
        // front tab.
        browser.pause().resume();

        WebView view = Pages.front();
        // Progress 40 shows the bar at 40, and the visit below must hide it again.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        ProgressBar progress = browser.get().findViewById(R.id.pageProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        // The loaded URL is whatever guessUrl made of the typed host, so it is read back rather
        // than written out.
        String url = shadowOf(view).getLastLoadedUrl();
        Pages.visit(view, url, "Example");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Example", ((TextView) browser.get().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(url, ((TextView) browser.get().findViewById(R.id.txtUrl)).getText().toString());
        Tab tab = MyApplication.tabs.get(0);
        assertEquals(url, tab.getUrl());
        assertEquals("Example", tab.getTitle());
        // The favicon given to onReceivedIcon must end up on the tab as the same object.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(view).getWebChromeClient().onReceivedIcon(view, icon);
        assertSame(icon, tab.getFavicon());
    }

    /** Starts the browser with the front tab on page a, then b, each loaded as an address. */
    static ActivityController<BrowserActivity> browserOnTwoPages(String a, String b) {
        // Each loadUrl is followed by a visit so that onPageLoaded moves the page into the tab's
        // stacks; afterwards the back stack holds a and the forward stack is empty.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserSession session = BrowserActivity.sessions.get(0);
        session.loadUrl(a);
        Pages.visit(session.webView, a, "A");
        session.loadUrl(b);
        Pages.visit(session.webView, b, "B");
        return browser;
    }

    @Test
    public void backAndForwardMoveThroughTheTabsHistory() {
        BrowserActivity browser = browserOnTwoPages("https://a.example/", "https://b.example/").get();
        View back = browser.findViewById(R.id.btBack);
        View forward = browser.findViewById(R.id.btForward);
        WebView view = Pages.front();
        // On the second page, Back is on and Forward is off.
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // The click only requests a; the visit finishes that load before the buttons and the tab's
        // URL are checked.
        back.performClick();
        assertEquals("https://a.example/", shadowOf(view).getLastLoadedUrl());
        Pages.visit(view, "https://a.example/", "A");
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        assertEquals("https://a.example/", MyApplication.tabs.get(0).getUrl());

        forward.performClick();
        assertEquals("https://b.example/", shadowOf(view).getLastLoadedUrl());
        Pages.visit(view, "https://b.example/", "B");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // The system Back key walks the same stacks, and once they are empty it finishes the
        // screen.
        browser.onBackPressed();
        assertEquals("https://a.example/", shadowOf(view).getLastLoadedUrl());
        Pages.visit(view, "https://a.example/", "A");
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aNewPageAfterGoingBackDropsTheForwardPages() {
        BrowserActivity browser = browserOnTwoPages("https://a.example/", "https://b.example/").get();
        browser.findViewById(R.id.btBack).performClick();
        Pages.visit(Pages.front(), "https://a.example/", "A");
        BrowserActivity.sessions.get(0).loadUrl("https://c.example/");
        Pages.visit(Pages.front(), "https://c.example/", "C");
        assertFalse(browser.findViewById(R.id.btForward).isEnabled());
        browser.findViewById(R.id.btBack).performClick();
        assertEquals("https://a.example/", shadowOf(Pages.front()).getLastLoadedUrl());
    }

    @Test
    public void webLinksLoadInTheTabAndOtherSchemesGoToTheirApp() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Takes the welcome screen started on setup off the queue, so later checks see only the
        // intents for links.
        shadowOf(browser).getNextStartedActivity();
        WebView view = Pages.front();
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(view, request("https://example.org/page")));
        assertNull(shadowOf(browser).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, request("mailto:someone@example.org")));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:someone@example.org", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view,
                request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")));
        assertEquals("com.example.scanner", shadowOf(browser).getNextStartedActivity().getPackage());
    }

    /**
     * A main-frame GET with a gesture and no headers; only the URL changes between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void dialogPopupsOpenInADialogAndOtherWindowsInANewTab() {
        BrowserActivity browser = browserOnTwoPages("https://a.example/", "https://b.example/").get();
        WebView opener = Pages.front();
        WebChromeClient chrome = shadowOf(opener).getWebChromeClient();

        // The transport is an inner instance of the opener, and the Message targets a main-looper
        // handler so that sendToTarget has somewhere to go.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(opener, true, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(opener.getTitle(), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        WebView popup = transport.getWebView();
        assertSame(dialog.findViewById(R.id.dialogWebView), popup);
        // Once the popup's page is visible, the dialog's progress bar must be gone.
        shadowOf(popup).getWebViewClient().onPageCommitVisible(popup, "https://a.example/login");
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        dialog.findViewById(R.id.btDialogClose).performClick();
        assertFalse(dialog.isShowing());

        chrome.onCreateWindow(opener, true, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, opener.new WebViewTransport()));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView second = dialog.findViewById(R.id.dialogWebView);
        shadowOf(second).getWebChromeClient().onCloseWindow(second);
        assertFalse(dialog.isShowing());

        transport = opener.new WebViewTransport();
        chrome.onCreateWindow(opener, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        // The new tab stands before the opener's tab: after c loads in it, tabs[0] is on c and
        // tabs[1] is still on b.
        assertEquals(2, MyApplication.tabs.size());
        assertSame(Pages.front(), transport.getWebView());
        Pages.visit(transport.getWebView(), "https://c.example/", "C");
        assertEquals("https://c.example/", MyApplication.tabs.get(0).getUrl());
        assertEquals("https://b.example/", MyApplication.tabs.get(1).getUrl());
    }

    @Test
    public void javascriptDialogsHandTheAnswerBackToThePage() {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        WebView view = Pages.front();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Records "ok" for a confirmed plain result and the entered text for a prompt.
        JsResult.ResultReceiver receiver = result -> answers.add(
                result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : "ok");

        assertTrue(chrome.onJsAlert(view, "", "Hello", new JsResult(receiver)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("ok"), answers);

        JsResult refused = new JsResult(receiver);
        chrome.onJsConfirm(view, "", "Sure?", refused);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so any work the click posted runs before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(refused).wasCancelled());
        chrome.onJsConfirm(view, "", "Sure?", new JsResult(receiver));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok", "ok"), answers);

        chrome.onJsPrompt(view, "", "Name?", "Ann", new JsPromptResult(receiver));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = prompt.findViewById(R.id.jsPromptInput);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bea");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bea", answers.get(2));
    }

    @Test
    public void videoEntersAndLeavesFullScreen() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(Pages.front()).getWebChromeClient();
        View video = new View(browser);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(browser.getWindow().getDecorView(), video.getParent());
        assertNotNull(chrome.getDefaultVideoPoster());
        assertTrue((browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertTrue((browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void fileInputGetsTheChosenFileOrNone() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Takes the welcome screen started on setup off the queue of started activities.
        shadowOf(browser).getNextStartedActivity();
        WebView view = Pages.front();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };

        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, params));
        // onShowFileChooser went through startActivityForResult, so the chooser is found among the
        // for-result starts.
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://files/photo.png");
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, params);
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void browserMenuItemsDoWhatTheySay() {
        BrowserActivity browser = browserOnTwoPages("https://a.example/", "https://b.example/").get();
        // Clears earlier starts so that WelcomeTest.started sees only what each item opens.
        shadowOf(browser).clearNextStartedActivities();
        int[] items = {R.id.itemTabs, R.id.itemHistory, R.id.itemSettings, R.id.itemHomepage};
        Class<?>[] screens = {TabsActivity.class, HistoryActivity.class, SettingsActivity.class, WelcomeActivity.class};
        for (int i = 0; i < items.length; i++) {
            browser.findViewById(R.id.btMenu).performClick();
            WelcomeTest.choose(items[i]);
            assertEquals(screens[i].getName(), WelcomeTest.started(browser));
        }

        // Writes to the same default preferences that BrowserActivity.preferences reads when
        // Homepage is chosen.
        BrowserActivity.preferences.edit().putString("homepage", "https://home.example/").commit();
        browser.findViewById(R.id.btMenu).performClick();
        WelcomeTest.choose(R.id.itemHomepage);
        assertEquals("https://home.example/", shadowOf(Pages.front()).getLastLoadedUrl());

        browser.findViewById(R.id.btMenu).performClick();
        WelcomeTest.choose(R.id.itemNewTab);
        // The menu's new tab goes through carryOutRequests, so the count rises to 2 and the new
        // tab leads the list.
        assertEquals(2, MyApplication.tabs.size());
        assertEquals("browser://newtab", MyApplication.tabs.get(0).getUrl());
        assertEquals(WelcomeActivity.class.getName(), WelcomeTest.started(browser));
    }
}
