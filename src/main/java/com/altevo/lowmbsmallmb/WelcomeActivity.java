package com.altevo.lowmbsmallmb;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.altevo.lowmbsmallmb.History.HistoryActivity;
import com.altevo.lowmbsmallmb.Settings.SettingsActivity;
import com.altevo.lowmbsmallmb.Tabs.TabsActivity;
import com.altevo.lowmbsmallmb.Utils.MyApplication;

import java.util.Locale;

import org.altevo.lowmbsmallmb.R;

public class WelcomeActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    private ConstraintLayout mainLayout;
    private TextView tabAmountText;
    private EditText linkInput;
    private FrameLayout tabsLayout;
    private ImageButton goButton, moreButton, homeButton;
    private ImageView frostWebIcon;

    private Context appContext;

    /** An inputs event listener from the keyboard */
    private boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // if go button pressed, go()
        if (actionId == EditorInfo.IME_ACTION_GO) {
            go(textView);
            return true;
        }
        return false;
    }

    /** An event listener on text box focus change */
    private void animateFocusChange(View view, boolean hasFocus) {
        // tell the other activities that focus has changed
        BrowserActivity.urlBarFocused = hasFocus;

        // The listener is registered only on linkInput, so view is linkInput. Its background must
        // be a TransitionDrawable and its parent a ConstraintLayout, or these casts throw
        // ClassCastException.
        TransitionDrawable transition = (TransitionDrawable) view.getBackground();
        ConstraintLayout.LayoutParams urlLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        final int animationDuration = 250;

        // focus on url box and remove controls
        if (hasFocus) {
            // Margin changes only take effect once the layout params are written back at the end
            // of this method.
            urlLayoutParams.setMargins(0, 0, MyApplication.dpToPx(44), 0);
            view.setElevation(0);
            linkInput.setTextColor(ContextCompat.getColor(appContext, R.color.white));
            moreButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            goButton.setColorFilter(ContextCompat.getColor(appContext, R.color.white));
            frostWebIcon.setVisibility(View.GONE);

            transition.startTransition(animationDuration);
            ObjectAnimator.ofObject(linkInput, "hintTextColor", new ArgbEvaluator(), ContextCompat.getColor(appContext, R.color.colorTextHint), ContextCompat.getColor(appContext, R.color.colorPrimaryLighter)).setDuration(animationDuration).start();
            ObjectAnimator.ofObject(mainLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(appContext, R.color.colorBg), ContextCompat.getColor(appContext, R.color.colorPrimary)).setDuration(animationDuration).start();
            ObjectAnimator.ofFloat(view, "Y", MyApplication.dpToPx(8)).setDuration(animationDuration).start();
        }

        // unfocus on url box and show controls
        else {
            hideKeyboard();

            // absolutely style url box
            int urlBarMargin = MyApplication.dpToPx(48);
            urlLayoutParams.setMargins(urlBarMargin, urlBarMargin, urlBarMargin, urlBarMargin);
            view.setElevation(MyApplication.dpToPx(8));
            linkInput.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
            goButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
            goButton.setColorFilter(ContextCompat.getColor(appContext, R.color.colorFgAlt));
            frostWebIcon.setVisibility(View.VISIBLE);

            // Reversing plays the transition back toward its first layer, undoing the
            // startTransition made on focus.
            transition.reverseTransition(animationDuration);
            ObjectAnimator.ofObject(linkInput, "hintTextColor", new ArgbEvaluator(), ContextCompat.getColor(appContext, R.color.colorPrimaryLighter), ContextCompat.getColor(appContext, R.color.colorTextHint)).setDuration(animationDuration).start();
            ObjectAnimator.ofObject(mainLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(appContext, R.color.colorPrimary), ContextCompat.getColor(appContext, R.color.colorBg)).setDuration(animationDuration).start();
            // When unfocused, the box returns to the vertical centre of the layout: for a layout
            // 1000 px high and a box 120 px high, Y is (1000 - 120) / 2 = 440. Integer division
            // drops any half pixel.
            ObjectAnimator.ofFloat(view, "Y", (mainLayout.getHeight() - linkInput.getHeight()) / 2).setDuration(animationDuration).start();
        }

        // write the changes
        view.setLayoutParams(urlLayoutParams);
    }

    /** Updates locale, used to override the original locale */
    private void applyLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        appContext.createConfigurationContext(config);
        resources.updateConfiguration(config, dm);
    }

    /** Opens the browser with the entered URL. */
    @SuppressWarnings("unused")
    public void go(View view) {

        // get the URL and determine what to do
        String linkInputText = linkInput.getText().toString();
        // pendingUrl is set even for empty or new tab input. Only the default case sets
        // urlRequested, so in those cases no navigation is signalled.
        BrowserActivity.pendingUrl = linkInputText;
        switch (linkInputText) {

            // the new tab page is not a destination
            case "browser://newtab":

            // if the url is empty, don't go anywhere
            case "":
                break;

            // BrowserActivity reads these static flags once this activity finishes. Passing 0, 0
            // to overridePendingTransition removes the exit animation.
            default:
                BrowserActivity.urlRequested = true;
                BrowserActivity.welcomeClosed = true;
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    /** Go to the home page. */
    @SuppressWarnings("unused")
    public void goHome(View view) {
        String defaultHome = getString(R.string.new_tab_url);
        String homepageUrl = BrowserActivity.preferences.getString("homepage", defaultHome);
        // If the stored homepage is the new tab page, this does nothing, so the welcome screen
        // stays open.
        if (!homepageUrl.equals(defaultHome)) {
            BrowserActivity.pendingUrl = homepageUrl;
            BrowserActivity.urlRequested = true;
            BrowserActivity.welcomeClosed = true;
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** This is fired when the OS back button is pressed. */
    @Override
    public void onBackPressed() {
        // Both sessions and tabs must hold at least one entry, or get(0) throws.
        BrowserSession session = BrowserActivity.sessions.get(0);

        // if the current tab is the new tab page, then the user is leaving it
        if (MyApplication.tabs.get(0).getUrl().equals(getString(R.string.new_tab_url))) {
            // if there is another tab, move back to it
            if (session.isClosable() && MyApplication.tabs.size() > 1) {
                // The session was read before the removal, so the closed tab's state can still be
                // pushed for restoring.
                MyApplication.tabs.remove(0);
                BrowserActivity.tabHistory.push(session.getTabState());
            }
            // there are no more tabs, quit
            else {
                // With no other tab to return to, finishAffinity closes every activity in the
                // task, so the app exits rather than revealing an empty browser.
                finishAffinity();
                return;
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set app context
        appContext = getApplicationContext();

        // override the locale
        String language = BrowserActivity.preferences.getString("language", "system");
        // A "system" preference falls back to the device's own language, so the locale is always
        // set explicitly.
        if (language.equals("system"))
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(language);
        // The locale must be applied before setContentView, so the inflated layout picks up
        // strings in that language.
        applyLocale(locale);

        setContentView(R.layout.activity_welcome);

        // get all the elements from layout
        mainLayout = findViewById(R.id.mainLayout);
        frostWebIcon = findViewById(R.id.welcomeFrostWebIcon);
        linkInput = findViewById(R.id.linkInput);
        goButton = findViewById(R.id.btGo);
        moreButton = findViewById(R.id.btMore);
        homeButton = findViewById(R.id.btHome);
        tabAmountText = findViewById(R.id.txtTabAmount);
        tabsLayout = findViewById(R.id.btTabsLayout);

        // get the tab amount number
        String tabViewVal = MyApplication.tabs.size() + "" ;
        tabAmountText.setText(tabViewVal);

        // open the url when the keyboard's go action is pressed
        linkInput.setOnEditorActionListener(this::handleEditorAction);

        // animate the layout when the text box gains or loses focus
        linkInput.setOnFocusChangeListener(this::animateFocusChange);
    }

    /** Listener for popup menu buttons */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.itemNewTab:
                BrowserActivity.newTabRequested = true;
                BrowserActivity.pendingUrl = getString(R.string.new_tab_url);
                break;
            // Tabs and Homepage return early because showTabs and goHome decide on finishing
            // themselves. goHome does not finish when the homepage is the new tab page.
            case R.id.itemTabs:
                showTabs(null);
                return true;
            case R.id.itemHistory:
                intent = new Intent(appContext, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.itemSettings:
                intent = new Intent(appContext, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.itemHomepage:
                goHome(null);
                return true;
            // Returning false leaves unknown items unhandled and keeps this activity open.
            default:
                return false;
        }
        // New Tab, History and Settings all close the welcome screen after their action.
        finish();
        return true;
    }

    /** Shows the 'more' popup menu. */
    @SuppressWarnings("unused")
    public void popupMore(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.more);
        Menu menu = popupMenu.getMenu();
        // Tabs and Homepage are hidden in this menu, so their cases above are not chosen from it.
        menu.findItem(R.id.itemTabs).setVisible(false);
        menu.findItem(R.id.itemHomepage).setVisible(false);
        popupMenu.show();
    }

    /** Show tabs */
    @SuppressWarnings("unused")
    public void showTabs(View view) {
        startActivity(new Intent(appContext, TabsActivity.class));
        finish();
    }

    /** Hides the soft keyboard */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is only hidden when a manager exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(linkInput.getWindowToken(), 0);
        }
    }
}
