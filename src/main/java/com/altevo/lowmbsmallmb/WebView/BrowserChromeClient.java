/*
 * Handles browser-chrome events for the main tab WebView. Page progress, titles and favicons flow
 * into the first BrowserSession and the first Tab. JavaScript alert, confirm and prompt become
 * AlertDialogs, and full-screen video is hosted on the window's decor view. Popup requests go to
 * the activity as a new window or, when the page asks for a dialog window, into a WebView inside
 * an AlertDialog. dialogWebView and dialog hold the latest such popup and are read by the close
 * paths and both inner clients. DialogWebViewClient counts page commits in those popups and shows
 * an interstitial from the configured network when the count reaches
 * AdConfig.interstitialInterval.
 */
package com.altevo.lowmbsmallmb.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.lowmbsmallmb.BrowserActivity;
import com.altevo.lowmbsmallmb.BrowserSession;
import com.altevo.lowmbsmallmb.Tabs.Tab;
import com.altevo.lowmbsmallmb.Utils.AdConfig;
import com.altevo.lowmbsmallmb.Utils.AdManager;
import com.altevo.lowmbsmallmb.Utils.AppLovinAdManager;
import com.altevo.lowmbsmallmb.Utils.FacebookAdManager;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import org.altevo.lowmbsmallmb.R;

public class BrowserChromeClient extends WebChromeClient {
    private BrowserActivity activity;
    private Context context;
    private View customView;
    private CustomViewCallback customViewCallback;
    private int savedUiVisibility;
    private int savedOrientation;
    /**
     * Bound once, at construction, to the first session and the first tab; these fields keep those
     * objects even if the shared lists change later.
     */
    private BrowserSession session = BrowserActivity.sessions.get(0);
    private Tab currentTab = MyApplication.tabs.get(0);
    private WebView dialogWebView;
    private AlertDialog dialog;
    /**
     * Counts popup page commits for DialogWebViewClient; it lives on this outer object, so the
     * count carries over from one popup dialog to the next.
     */
    int pageLoadCount = 1;

    public BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
        // The application context is used here only to read resources in getDefaultVideoPoster.
        this.context = MyApplication.getInstance();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // No poster is given unless a custom full-screen view is showing; when one is, the
        // drawable is decoded anew on each call.
        if (customView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.video_poster);
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Both fields are null until the first dialog popup is built, so a NullPointerException
        // from closing before then is caught and printed, not thrown.
        try {
            dialogWebView.destroy();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCloseWindow(window);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public boolean onCreateWindow(final WebView webView, boolean dialog, boolean userGesture, Message resultMsg) {
        // The dialog flag selects an in-app popup dialog; any other window request is handed to
        // the activity with the same resultMsg.
        if (dialog) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.web_dialog, activity.findViewById(R.id.webDialogLayout));

            dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            ImageButton btDialogClose = dialogView.findViewById(R.id.btDialogClose);

            dialogWebView = dialogView.findViewById(R.id.dialogWebView);
            dialogWebView.setVerticalScrollBarEnabled(false);
            dialogWebView.setHorizontalScrollBarEnabled(false);
            dialogWebView.setWebViewClient(new DialogWebViewClient());
            dialogWebView.setWebChromeClient(new DialogChromeClient());

            WebSettings webViewSettings = dialogWebView.getSettings();
            webViewSettings.setDomStorageEnabled(true);
            webViewSettings.setJavaScriptEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SharedPreferences preferences = BrowserActivity.preferences;
                if (preferences.getBoolean("force_dark", false)) {
                    webViewSettings.setForceDark(WebSettings.FORCE_DARK_ON);
                }else{
                    webViewSettings.setForceDark(WebSettings.FORCE_DARK_AUTO);
                }

            }

            // A page with no title falls back to the host part of the opener's URL.
            String webDialogTitle = webView.getTitle();
            if (webDialogTitle == null) {
                webDialogTitle = Uri.parse(webView.getUrl()).getHost();
            }
            dialogTitle.setText(webDialogTitle);


            btDialogClose.setOnClickListener(v -> {
                closeDialog(v);
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Back or a tap outside cancels the dialog; its WebView goes with it, as on close.
            builder.setOnCancelListener(d -> dialogWebView.destroy());
            this.dialog = builder.create();
            this.dialog.setTitle("");

            this.dialog.setView(dialogView);
            this.dialog.show();

            Window window = this.dialog.getWindow();
            // The width is set after show, and DialogWebViewClient.onPageFinished sets it again
            // once content arrives.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Let the dialog take focus so its inputs can show the keyboard
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            // Third-party cookies are accepted per WebView, so this call targets the popup's view
            // and not the main tab's.
            manager.setAcceptThirdPartyCookies(dialogWebView, true);

            // The WebView passed back in the transport receives the new window's content. Sending
            // the message only after all settings are applied means the popup's first load already
            // uses them.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(dialogWebView);
            resultMsg.sendToTarget();

            // Returning true tells the WebView that a window was supplied.
            return true;
        } else {
            // The activity takes over resultMsg; true is still returned, so the WebView treats the
            // request as handled.
            activity.openWindow(null, resultMsg, false);
            return true;
        }
    }

    private void closeDialog(View view) {
        // The WebView is destroyed before the dialog is dismissed, in the same order as
        // onCloseWindow.
        dialogWebView.destroy();
        dialog.dismiss();
    }

    @Override
    public void onHideCustomView() {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        // Clearing customView lets the next onShowCustomView take a fresh view, and makes
        // getDefaultVideoPoster return null again.
        customView = null;
        // UI visibility and orientation go back to the values saved in onShowCustomView.
        activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        activity.setRequestedOrientation(savedOrientation);
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogTheme);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The page's alert call is answered at once, before the user taps the button, so the
        // script goes on while the alert is on screen.
        result.confirm();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogTheme);
        builder.setTitle("");
        builder.setMessage(message);
        // Every way out of the dialog answers the JsResult exactly once: the buttons confirm or
        // cancel, and back or an outside tap counts as cancel.
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            result.confirm();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            result.cancel();
        });

        builder.setOnCancelListener(dialog -> {
            result.cancel();
        });

        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.js_prompt, activity.findViewById(R.id.jsPromptLayout));

        dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText editText = dialogView.findViewById(R.id.jsPromptInput);
        editText.setSingleLine();
        // The prompt starts with the page's default text, and confirm returns whatever the field
        // holds at that moment.
        editText.setText(defaultValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogTheme);
        builder.setTitle("");
        builder.setMessage(message);

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            result.confirm(editText.getText().toString());
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            result.cancel();
        });

        // A dismissed prompt answers cancel, as the negative button does.
        builder.setOnCancelListener(dialog -> {
            result.cancel();
        });

        builder.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        activity.updateProgress(progress);

        if (progress == 100) {
            // Progress 100 marks the load done. TabWebViewClient.onPageFinished also calls
            // onPageLoaded at 100, so it may run twice for one page.
            session.onPageLoaded();
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        // A favicon reaches the tab only while the session is active.
        if (session.isActive()) currentTab.setFavicon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // The newest history entry, at index 0 where TabWebViewClient inserts visits, takes the
        // page's title.
        MyApplication.history.get(0).setTitle(view.getTitle());

        session.setTitle(title);
        session.updateTitleBar();

        if (session.isActive()) currentTab.setTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one view is showing hides the current view and turns the new one
        // down, telling its page that it is hidden.
        if (customView != null) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        // Saved before the view is added, so onHideCustomView can restore them.
        savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        savedOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(customView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadMsgForAndroid5, FileChooserParams fileChooserParams) {
        // The activity's answer is returned as is, and the upload callback is handed to it from
        // here on.
        return activity.showFileChooser(uploadMsgForAndroid5, fileChooserParams);
    }

    class DialogChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            try {
                dialogWebView.destroy();
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCloseWindow(window);
        }
    }

    class DialogWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Resetting the height after each page lets the dialog grow or shrink to fit the new
            // content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.onPageFinished(view, url);
        }

        /**
         * With interstitialInterval 3, the counter goes 1→2 and 2→3 on the first two commits, and
         * the third commit shows an ad. The close callback resets it to 1. If intersType matches
         * none of the three names, no ad shows, the progress bar is hidden and the counter is not
         * reset.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);

            // Check if we should display an ad
            if (AdConfig.adStatus.equalsIgnoreCase("on")) {
                // Check if the page load count has reached the configured interval
                if (pageLoadCount >= AdConfig.interstitialInterval) {
                    // Display an interstitial ad from the configured network

                    if (AdConfig.intersType.equalsIgnoreCase("admob")) {
                        AdManager.getInstance().showAppOpenOrInterstitial(activity, () -> {
                            hideProgressAfterAdmob();

                        });
                    } else if (AdConfig.intersType.equalsIgnoreCase("applovin")) {
                        // The AppLovin and Facebook managers call this callback right away when no
                        // ad is ready, so the counter resets and the bar hides either way.
                        AppLovinAdManager.getInstance().showInterstitial(activity, () -> {
                            hideProgressAfterApplovin();
                        });
                    } else if (AdConfig.intersType.equalsIgnoreCase("facebook")) {
                        FacebookAdManager.getInstance().showInterstitial(activity, () -> {
                            hideProgressAfterFacebook();
                        });
                    } else {
                        // Hide the progress bar if no network is named, as no ad is shown
                        (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    }
                } else {
                    // Increment the page load count
                    pageLoadCount++;

                    // Hide the progress bar if the ad is not shown
                    (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                }
            } else {
                // Hide the progress bar if ads are not enabled
                (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }
        }

        /**
         * dialog is read when the ad closes, so it refers to whichever popup dialog is latest at
         * that moment.
         */
        private void hideProgressAfterAdmob() {
            // Reset the page load count and hide the progress bar after the ad is closed
            pageLoadCount = 1;
            (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        }

        private void hideProgressAfterApplovin() {
            // Reset the page load count and hide the progress bar after the ad is closed
            pageLoadCount = 1;
            (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        }

        private void hideProgressAfterFacebook() {
            // Reset the page load count and hide the progress bar after the ad is closed
            pageLoadCount = 1;
            (dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Only delegates, so pages in the popup are not added to the app history that
            // TabWebViewClient keeps.
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
