/*
 * Keeps the app history list, the first tab and the first session in step with the main tab
 * WebView's navigation, and puts interstitial ads in front of page starts.
 * shouldOverrideUrlLoading lets the activity decide each link. onPageStarted counts starts in
 * pageLoadCount and, once the count reaches AdConfig.interstitialInterval, leaves the session and
 * tab URL updates to the ad's close callback. doUpdateVisitedHistory moves or adds the visit at
 * the head of MyApplication.history and updates the tab's back and forward state from the
 * session's navigation flags, which it then resets. onPageFinished marks the load done and copies
 * the title and URL.
 */
package com.altevo.lowmbsmallmb.WebView;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altevo.lowmbsmallmb.BrowserActivity;
import com.altevo.lowmbsmallmb.BrowserSession;
import com.altevo.lowmbsmallmb.History.HistoryEntry;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Tabs.UrlEntry;
import com.altevo.lowmbsmallmb.Utils.AdConfig;
import com.altevo.lowmbsmallmb.Utils.AdManager;
import com.altevo.lowmbsmallmb.Utils.AppLovinAdManager;
import com.altevo.lowmbsmallmb.Utils.FacebookAdManager;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

public class TabWebViewClient extends WebViewClient {
    private BrowserActivity activity;
    private BrowserSession session = BrowserActivity.sessions.get(0);
    private Tab currentTab = MyApplication.tabs.get(0);
    /**
     * Separate from BrowserChromeClient's counter: this one counts main page starts, not popup
     * commits.
     */
    int pageLoadCount = 1;

    public TabWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, boolean isReload) {
        BrowserActivity.updateCheckPending = false;

        if (!session.isHistoryDisabled()) {
            WebBackForwardList list = view.copyBackForwardList();
            final WebHistoryItem item = list.getCurrentItem();

            if (MyApplication.history.size() != 0) {
                // Entries are matched on the scheme-specific part, so the http and https forms of
                // one address, which both give //host/path, count as one visit.
                String urlSSP = Uri.parse(url).getSchemeSpecificPart();
                boolean isInHistory = false;

                for (int i = 0; i < MyApplication.history.size(); i++) {
                    HistoryEntry entry = MyApplication.history.get(i);
                    String entryUrl = Uri.parse(entry.getUrl()).getSchemeSpecificPart();

                    if (entryUrl.equals(urlSSP)) {
                        isInHistory = true;
                        // A match moves to the front with a new timestamp; the break matters
                        // because the list was just changed under the index.
                        MyApplication.history.remove(entry);
                        entry.updateTimestamp();
                        MyApplication.history.add(0, entry);
                        break;
                    }
                }

                // The title stored here can later be replaced by
                // BrowserChromeClient.onReceivedTitle, which rewrites entry 0.
                if (!isInHistory) MyApplication.history.add(0, new HistoryEntry(item.getTitle(), url));

            } else {
                MyApplication.history.add(0, new HistoryEntry(item.getTitle(), url));
            }

            if (currentTab.isLoading()) {
                // A new tab drops the WebView's back list, so its first page has nothing to go
                // back to.
                if (session.isNewTab()) {
                    currentTab.setCurrentEntry(new UrlEntry(item.getUrl()));
                    view.clearHistory();
                    currentTab.clearHistorySnapshot();
                } else if (session.isRestoring()) {
                    currentTab.setCurrentEntry(new UrlEntry(item.getUrl()));
                    currentTab.saveHistorySnapshot(list);
                } else if (!session.isNavigatingHistory()) {
                    currentTab.saveHistorySnapshot(list);
                    // A fresh forward navigation that is neither a reload nor a back step empties
                    // the forward stack.
                    if (!isReload) {
                        if (!session.isGoingBack()) {
                            currentTab.getForwardStack().clear();
                        }
                    }
                }

                // The flags are cleared after one history update, so each one applies only to the
                // navigation that set it.
                session.setNewTab(false);
                session.setRestoring(false);
                session.setNavigatingHistory(false);
                session.setGoingBack(false);
            } else {
                // Outside a load, the tab's history is rebuilt from the WebView's list.
                currentTab.loadHistory(list);
            }
        }
        // The navigation buttons are refreshed even when history recording is off.
        session.updateNavigationButtons();
        session.setHistoryUpdated(true);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The load counts as finished only at progress 100.
        if (view.getProgress() == 100) {
            session.onPageLoaded();
            session.setLoading(false);
        }

        session.setTitle(view.getTitle());
        session.updateTitleBar();

        currentTab.setUrl(url);
        currentTab.setTitle(view.getTitle());
    }

    private void loadUrlAfterAdmob(final String url) {
        // Runs in the ad's close callback: it resets the count and applies the URL updates that
        // onPageStarted skipped.
        pageLoadCount = 1;
        session.setUrl(url);
        session.setHistoryUpdated(false);

        currentTab.setUrl(url);
        currentTab.notifyChanged();

    }

    private void loadUrlAfterApplovin(final String url) {
        pageLoadCount = 1;
        session.setUrl(url);
        session.setHistoryUpdated(false);

        currentTab.setUrl(url);
        currentTab.notifyChanged();

    }

    private void loadUrlAfterFacebook(final String url) {
        pageLoadCount = 1;
        session.setUrl(url);
        session.setHistoryUpdated(false);

        currentTab.setUrl(url);
        currentTab.notifyChanged();

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // With interval 3, the count goes 1→2 and 2→3 on the first two starts, and the third start
        // shows an ad; closing it resets the count to 1.
        if (AdConfig.adStatus.equalsIgnoreCase("on")) {
            // Check if the page load count has reached the configured interval
            if (pageLoadCount >= AdConfig.interstitialInterval) {
                // Display an interstitial ad from the configured network

                if (AdConfig.intersType.equalsIgnoreCase("admob")) {
                    AdManager.getInstance().showAppOpenOrInterstitial(activity, () -> {
                        loadUrlAfterAdmob(url);
                    });
                    // The return leaves the session and tab URL updates to the callback.
                    return;
                } else if (AdConfig.intersType.equalsIgnoreCase("applovin")) {
                    AppLovinAdManager.getInstance().showInterstitial(activity, () -> {
                        loadUrlAfterApplovin(url);
                    });
                    return;
                } else if (AdConfig.intersType.equalsIgnoreCase("facebook")) {
                    FacebookAdManager.getInstance().showInterstitial(activity, () -> {
                        loadUrlAfterFacebook(url);
                    });
                    return;
                }

                // When intersType matches no branch, no ad shows and the URL updates below run
                // for this page.
            } else {
                // Increment the page load count
                pageLoadCount++;
            }
        }

        session.setUrl(url);
        session.setHistoryUpdated(false);

        currentTab.setUrl(url);
        currentTab.notifyChanged();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = uri.toString();

        // A result of 0 returns false, so the WebView loads the link, and 1 returns true, so it
        // does not. Any other value prepares the session and records the URL before the default
        // handling.
        switch (activity.handleUrlLoading(uri, view, session)) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                session.prepareNavigation();
                session.setUrl(url);
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

}
