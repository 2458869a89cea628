/*
 * Hosts the front tab's WebView and, each time it resumes, carries out the flags and stacks that
 * other screens leave in its static fields. onCreate wires the toolbar and makes sure at least one
 * tab exists. onResume runs carryOutRequests, which closes the sessions of closed tabs, adds a tab
 * when one was asked for, and starts a session for the front tab if it has none. It then shows
 * that session and either loads a pending address or opens the welcome screen over a new-tab page.
 * The static sessions list and MyApplication.tabs are shared with BrowserSession, and both must
 * keep the front tab at index 0.
 */
package com.altevo.lowmbsmallmb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.altevo.lowmbsmallmb.History.HistoryActivity;
import com.altevo.lowmbsmallmb.Settings.SettingsActivity;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import org.altevo.lowmbsmallmb.R;

/**
 * The browser screen: shows the front tab's page. The other screens leave their requests in the
 * static fields below and finish; this screen carries them out when it is back in front.
 */
public class BrowserActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches, so that only file-chooser answers reach
     * fileCallback.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;

    // One session per tab that has been shown, front first, in the order of MyApplication.tabs.
    public static ArrayList<BrowserSession> sessions = new ArrayList<>();
    /**
     * Assigned in onCreate and null before the first one; applyForceDark and the homepage menu
     * item read it.
     */
    public static SharedPreferences preferences;
    // The states of tabs closed with Back on the welcome page.
    public static Stack<Bundle> tabHistory = new Stack<>();
    // The ids of tabs closed on the tabs screen.
    public static Stack<String> closedTabIds = new Stack<>();
    /**
     * Read by carryOutRequests only while urlRequested is set; it is not cleared after use, so
     * each request must set it again.
     */
    public static String pendingUrl;
    /**
     * Consumed and reset by carryOutRequests, which puts a new Tab at index 0 of
     * MyApplication.tabs.
     */
    public static boolean newTabRequested;
    /**
     * When set, the next carryOutRequests loads pendingUrl in the front session instead of showing
     * the welcome screen.
     */
    public static boolean urlRequested;
    /**
     * Means sessions.get(0) still needs start; it is set when a session is made for the front tab
     * and reset once that session has started.
     */
    public static boolean newSessionAdded;
    // Set by the other screens and the web client; nothing here reads them.
    public static boolean welcomeClosed;
    public static boolean urlBarFocused;
    public static boolean updateCheckPending;

    /**
     * Shows the load progress of the front page; updateProgress hides it at 100.
     */
    private ProgressBar progressBar;
    /**
     * Held from showFileChooser until onActivityResult answers it, then cleared so that each
     * callback gets exactly one answer.
     */
    private ValueCallback<Uri[]> fileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_browser);
        progressBar = findViewById(R.id.pageProgress);

        // Back and Forward act on sessions.get(0); carryOutRequests has put a session there by the
        // time the screen is resumed.
        findViewById(R.id.btBack).setOnClickListener(v -> sessions.get(0).goBack());
        findViewById(R.id.btForward).setOnClickListener(v -> sessions.get(0).goForward());
        findViewById(R.id.btTabCount).setOnClickListener(v -> startActivity(new Intent(this, TabsActivity.class)));
        findViewById(R.id.btMenu).setOnClickListener(this::popupMore);

        // Each new instance starts with no sessions, so the first carryOutRequests creates one for
        // the front tab.
        sessions = new ArrayList<>();
        // BrowserSession's constructor and carryOutRequests both read tabs.get(0), so the list
        // must never be empty here.
        if (MyApplication.tabs.isEmpty())
            MyApplication.tabs.add(new Tab());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, the first start included, because the other screens
        // only leave requests and finish.
        carryOutRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the tabs whenever this screen leaves the front, so that changes made by the
        // sessions are kept.
        MyApplication.getInstance().saveTabs();
    }

    /**
     * Removing inside the for-each is only sound because the method returns right after. An id
     * with no session does nothing. The session is taken out of the list before its WebView is
     * destroyed.
     */
    private void closeSession(String tabId) {
        for (BrowserSession session : sessions) {
            if (session.getTabId().equals(tabId)) {
                sessions.remove(session);
                session.close();
                return;
            }
        }
    }

    private void carryOutRequests() {
        // Closed tabs go first, so the front check below compares against the tabs that remain.
        // For example, with tabs [A, B] and sessions [A, B], closing A leaves sessions [B], which
        // matches tabs.get(0) = B, so no new session is made.
        while (!closedTabIds.isEmpty())
            closeSession(closedTabIds.pop());
        // Only the tabId of each saved state is used; the Bundle is dropped once its session is
        // closed.
        while (!tabHistory.isEmpty())
            closeSession(tabHistory.pop().getString("tabId"));

        if (newTabRequested) {
            newTabRequested = false;
            // Index 0 matters because the session made just below binds to tabs.get(0) in its
            // constructor.
            MyApplication.tabs.add(0, new Tab());
        }
        // The front tab has no session yet: it is new, or the tabs before it were closed.
        if (sessions.isEmpty() || !sessions.get(0).getTabId().equals(MyApplication.tabs.get(0).getId())) {
            // Inserting at 0 keeps sessions in the same front-first order as tabs.
            sessions.add(0, new BrowserSession());
            newSessionAdded = true;
        }
        BrowserSession session = sessions.get(0);
        // Only a session made above is started; a front session that already exists keeps its
        // WebView and page.
        if (newSessionAdded) {
            newSessionAdded = false;
            session.start(this);
        }
        showSession(session);

        // A pending address wins over the welcome screen. Otherwise a front tab still on the
        // new-tab address gets the welcome screen, as on first start.
        if (urlRequested) {
            urlRequested = false;
            session.loadUrl(pendingUrl);
        } else if (MyApplication.tabs.get(0).getUrl().equals(getString(R.string.new_tab_url))) {
            showWelcome();
        }
    }

    /**
     * Makes this session's WebView the container's only child and refreshes the title, the buttons
     * and the tab count; it is called whenever the front session changes.
     */
    private void showSession(BrowserSession session) {
        FrameLayout container = findViewById(R.id.webContainer);
        container.removeAllViews();
        container.addView(session.webView);
        session.applyForceDark();
        session.updateTitleBar();
        session.updateNavigationButtons();
        ((Button) findViewById(R.id.btTabCount)).setText(String.valueOf(MyApplication.tabs.size()));
    }

    private void showWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // No enter or exit animation, so the welcome screen appears in place.
        overridePendingTransition(0, 0);
    }

    private void popupMore(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.more);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemNewTab) {
            // A new tab takes the same request path that other screens use, so the tab is added
            // and its session started and shown at once.
            newTabRequested = true;
            carryOutRequests();
        } else if (id == R.id.itemTabs) {
            startActivity(new Intent(this, TabsActivity.class));
        } else if (id == R.id.itemHistory) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.itemSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.itemHomepage) {
            String newTabUrl = getString(R.string.new_tab_url);
            // With no homepage saved, or one equal to the new-tab address, the welcome screen is
            // shown instead of loading a page.
            String homepage = preferences.getString("homepage", newTabUrl);
            if (homepage.equals(newTabUrl))
                showWelcome();
            else
                sessions.get(0).loadUrl(homepage);
        } else {
            // Returning false reports the item as unhandled.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the tab's own history. Only when that is empty does the default run,
        // which finishes this screen.
        if (!sessions.get(0).goBack())
            super.onBackPressed();
    }

    /**
     * Takes 0 to 100: for example, 40 shows the bar at 40, while 100 hides it.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Where a link goes: 0, the WebView loads it as it is; 1, it was handed to another app here;
     * 2, a web page that the session prepares for before the WebView loads it.
     */
    public int handleUrlLoading(Uri uri, WebView view, BrowserSession session) {
        // For example, "https" gives 2, and "data" or no scheme gives 0. "mailto" becomes an
        // ACTION_VIEW intent and gives 1, and an "intent" URI is parsed into the intent it
        // describes, its package included.
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme))
            return 2;
        if (scheme == null || Arrays.asList("about", "javascript", "data", "blob", "file").contains(scheme))
            return 0;
        // A URI that fails to parse, or has no app to open it, is only logged; it still counts as
        // handed off (1), so the WebView does not load it either.
        try {
            Intent intent = scheme.equals("intent")
                    ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Opens a new tab in front: at url, or, with a WebView's resultMsg, as the window that the page
     * asked for.
     */
    public void openWindow(String url, Message resultMsg, boolean historyDisabled) {
        // The tab and the session go to index 0 of their lists together, keeping both aligned
        // before start, which binds the clients to the front.
        MyApplication.tabs.add(0, new Tab());
        BrowserSession session = new BrowserSession();
        sessions.add(0, session);
        session.setHistoryDisabled(historyDisabled);
        session.start(this);
        showSession(session);
        // A given url loads as an address. A null url means the page asked for a window: its
        // WebView is handed back through the WebViewTransport in resultMsg, and sendToTarget lets
        // the opener load into it.
        if (url != null) {
            session.loadUrl(url);
            return;
        }
        // Marks the first page of this tab as the start of its history, as loadUrl does for a tab
        // with no entry.
        session.setNewTab(true);
        session.prepareNavigation();
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(session.webView);
        resultMsg.sendToTarget();
    }

    public boolean showFileChooser(ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Always returns true, telling the WebView the request is taken, so the callback must
        // later receive exactly one answer.
        fileCallback = callback;
        startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no waiting callback, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST || fileCallback == null)
            return;
        // A cancel, missing data or a missing URI each give null, which the WebView reads as no
        // file chosen; one URI is wrapped in a one-element array.
        Uri chosen = resultCode == RESULT_OK && data != null ? data.getData() : null;
        fileCallback.onReceiveValue(chosen == null ? null : new Uri[]{chosen});
        fileCallback = null;
    }
}
