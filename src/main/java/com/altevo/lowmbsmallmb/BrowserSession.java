/*
 * Binds one tab to a WebView and keeps the tab's back and forward stacks as the history that Back
 * and Forward walk. start wires clients that take sessions.get(0) and tabs.get(0), so a session is
 * created and started while it and its tab stand at the front. loadUrl, goBack and goForward set
 * one-shot flags and mark the tab as loading before they load; TabWebViewClient reads and resets
 * those flags and calls onPageLoaded. onPageLoaded moves what was recorded into the tab and clears
 * the WebView's own history. Title and button updates only touch the screen when this is the front
 * session.
 */
package com.altevo.lowmbsmallmb;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.UrlEntry;
import com.altevo.lowmbsmallmb.Utils.MyApplication;
import com.altevo.lowmbsmallmb.WebView.BrowserChromeClient;
import com.altevo.lowmbsmallmb.WebView.TabWebViewClient;

import org.altevo.lowmbsmallmb.R;

/**
 * One open tab: its WebView, whose clients keep the tab and the history in step with it. The tab's
 * back and forward stacks hold its history, so that Back also works in a WebView made anew; the
 * WebView itself keeps only the page it shows.
 */
public class BrowserSession {
    /**
     * Bound once, in the constructor, to the front tab; all history and loading state goes through
     * it.
     */
    private final Tab tab;
    /**
     * Null until start; isFront treats null as not in front, so screen updates are skipped before
     * then.
     */
    private BrowserActivity activity;
    WebView webView;
    /**
     * Title and address shown in the title bar; callers set them, and the WebView does not fill
     * them in here.
     */
    private String title;
    private String url;
    /**
     * True from start until close, as isActive reports.
     */
    private boolean active;
    /**
     * Set from outside; onPageLoaded saves the global history only while it is true, and nothing
     * here resets it.
     */
    private boolean historyUpdated;
    // Each flag covers one navigation: TabWebViewClient reads and resets them.
    private boolean newTab;
    private boolean restoring;
    private boolean navigatingHistory;
    private boolean goingBack;
    private boolean historyDisabled;

    /**
     * The session of the tab at the front of MyApplication.tabs.
     */
    public BrowserSession(){
        // Precondition: tabs is not empty; BrowserActivity.onCreate adds a tab when it is.
        tab = MyApplication.tabs.get(0);
        title = tab.getTitle();
        url = tab.getUrl();
    }

    /**
     * Makes the WebView and its clients, which take sessions.get(0) and tabs.get(0): this session
     * and its tab must stand there. A tab that has shown a page loads it again.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void start(BrowserActivity activity){
        this.activity = activity;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new TabWebViewClient(activity));
        webView.setWebChromeClient(new BrowserChromeClient(activity));
        active = true;
        // A tab with a current entry has shown a page before; reloading it with restoring set lets
        // the web client tell a restore from a new visit through isRestoring.
        if (tab.getCurrentEntry() != null){
            restoring = true;
            setLoading(true);
            webView.loadUrl(tab.getCurrentEntry().getUrl());
        }
    }

    void applyForceDark(){
        // setForceDark exists only from Android 10 (Q). With the setting off, the WebView gets
        // FORCE_DARK_AUTO rather than FORCE_DARK_OFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            boolean forceDark = BrowserActivity.preferences.getBoolean("force_dark", false);
            webView.getSettings().setForceDark(forceDark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_AUTO);
        }
    }

    /**
     * Loads an address the user gave. The first page of a tab starts its history.
     */
    void loadUrl(String address){
        // guessUrl completes a bare host; for example, "example.com" gains the http scheme and a
        // trailing slash.
        String target = URLUtil.guessUrl(address);
        // True only when the tab has no current entry yet, that is, for its first page.
        newTab = tab.getCurrentEntry() == null;
        prepareNavigation();
        // The address is set before the load, so the title bar can show the target before the page
        // answers.
        setUrl(target);
        webView.loadUrl(target);
    }

    /**
     * Marks the tab as loading, so that TabWebViewClient records the coming page in its history.
     */
    public void prepareNavigation(){
        setLoading(true);
    }

    boolean goBack(){
        if (!canGoBack())
            return false;
        // The page being left goes onto the forward stack before the back entry is popped. For
        // example, back [A], current B, forward [] becomes back [], current A, forward [B].
        tab.getForwardStack().push(tab.getCurrentEntry());
        goingBack = true;
        navigateTo(tab.getBackStack().pop());
        return true;
    }

    void goForward(){
        if (!canGoForward())
            return;
        // Mirrors goBack: the current page goes onto the back stack, and the top forward entry
        // becomes current.
        tab.getBackStack().push(tab.getCurrentEntry());
        navigateTo(tab.getForwardStack().pop());
    }

    private void navigateTo(UrlEntry entry){
        tab.setCurrentEntry(entry);
        // Tells the web client that this load moves within the recorded history rather than adding
        // a page.
        navigatingHistory = true;
        setLoading(true);
        setUrl(entry.getUrl());
        webView.loadUrl(entry.getUrl());
        updateNavigationButtons();
    }

    private boolean canGoBack(){
        // A null stack counts as empty; onPageLoaded creates the stacks from the WebView's list
        // when they are null.
        return tab.getBackStack() != null && !tab.getBackStack().isEmpty();
    }

    private boolean canGoForward(){
        return tab.getForwardStack() != null && !tab.getForwardStack().isEmpty();
    }

    /**
     * Moves the page recorded by TabWebViewClient into the tab's stacks, leaves the WebView with that
     * page alone in its history, and saves what changed.
     */
    public void onPageLoaded(){
        // Only a tab that has no stacks yet takes over the WebView's back/forward list, and only
        // if that list is not empty.
        if (tab.getBackStack() == null && webView.copyBackForwardList().getSize() > 0)
            tab.loadHistory(webView.copyBackForwardList());
        tab.restoreHistorySnapshot();
        // Clearing leaves the WebView with just the page it shows, so every Back step goes through
        // the tab's stacks.
        webView.clearHistory();
        if (historyUpdated)
            MyApplication.getInstance().saveHistory();
        tab.notifyChanged();
        updateNavigationButtons();
    }

    private boolean isFront(){
        // Compares identity, so only this exact object at index 0 counts as the front.
        return activity != null && !BrowserActivity.sessions.isEmpty() && BrowserActivity.sessions.get(0) == this;
    }

    public void updateTitleBar(){
        if (!isFront())
            return;
        ((TextView) activity.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) activity.findViewById(R.id.txtUrl)).setText(url);
    }

    public void updateNavigationButtons(){
        if (!isFront())
            return;
        activity.findViewById(R.id.btBack).setEnabled(canGoBack());
        activity.findViewById(R.id.btForward).setEnabled(canGoForward());
    }

    /**
     * What is kept of a tab closed with Back: its id, by which BrowserActivity drops this session.
     */
    public Bundle getTabState(){
        // Carries only the id, which carryOutRequests reads under "tabId" to close this session.
        Bundle state = new Bundle();
        state.putString("tabId", getTabId());
        return state;
    }

    void close(){
        active = false;
        // The WebView cannot be used after destroy; closeSession removes the session from the list
        // first.
        webView.destroy();
    }

    public String getTabId() {
        return tab.getId();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A tab with no page to go back to is left by closing it.
     */
    public boolean isClosable() {
        // No back entry, or no stacks yet, makes the tab closable.
        return !canGoBack();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLoading(boolean loading) {
        tab.setLoading(loading);
    }

    public void setHistoryUpdated(boolean historyUpdated) {
        this.historyUpdated = historyUpdated;
    }

    public boolean isNewTab() {
        return newTab;
    }

    public void setNewTab(boolean newTab) {
        this.newTab = newTab;
    }

    public boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    public boolean isNavigatingHistory() {
        return navigatingHistory;
    }

    public void setNavigatingHistory(boolean navigatingHistory) {
        this.navigatingHistory = navigatingHistory;
    }

    public boolean isGoingBack() {
        return goingBack;
    }

    public void setGoingBack(boolean goingBack) {
        this.goingBack = goingBack;
    }

    public boolean isHistoryDisabled() {
        return historyDisabled;
    }

    public void setHistoryDisabled(boolean historyDisabled) {
        this.historyDisabled = historyDisabled;
    }
}
