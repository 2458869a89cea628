/*
 * Shows the preference screen from R.xml.settings in a framework PreferenceFragment that fills the
 * activity's content view. The preference framework writes the values to the default shared
 * preferences as they change.
 */
package com.altevo.lowmbsmallmb.Settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import org.altevo.lowmbsmallmb.R;

/**
 * The homepage, language and force_dark settings, kept in the app's default shared preferences,
 * where BrowserActivity.preferences reads them.
 */
public class SettingsActivity extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds the fragment; after a recreation the fragment manager
        // restores the one already there, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
