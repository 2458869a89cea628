/*
 * Feeds a WebView's clients the callbacks of one page load in order: start, visited-history
 * update, full progress, finish and title. Tests call visit after loadUrl so the app reacts as if
 * the page had loaded, and front gives the WebView of the front session.
 */
package com.altevo.lowmbsmallmb;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

/**
 * Drives a WebView's clients the way a WebView does as it loads a page, since Robolectric's
 * WebView loads nothing.
 */
public final class Pages {
    public static void visit(WebView view, String url, String title) {
        ShadowWebView web = shadowOf(view);
        // Pushed first, so copyBackForwardList already holds url when the clients query it.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageStarted(view, url, null);
        web.getWebViewClient().doUpdateVisitedHistory(view, url, false);
        // Rechecked after the history update and again after progress, so a list emptied by either
        // callback is refilled with url before the next one runs.
        keepCurrentPage(view, url);
        web.getWebChromeClient().onProgressChanged(view, 100);
        keepCurrentPage(view, url);
        web.getWebViewClient().onPageFinished(view, url);
        web.getWebChromeClient().onReceivedTitle(view, title);
    }

    /** A WebView's clearHistory keeps the page it shows; Robolectric's drops it. */
    private static void keepCurrentPage(WebView view, String url) {
        if (view.copyBackForwardList().getSize() == 0)
            shadowOf(view).pushEntryToHistory(url);
    }

    public static WebView front() {
        // Index 0 of sessions is taken as the session in front.
        return BrowserActivity.sessions.get(0).webView;
    }
}
