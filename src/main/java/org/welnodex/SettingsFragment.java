/*
 * Shows the preference screen from an XML resource. Tapping the privacy item opens the privacy
 * page in the web view screen.
 */
package org.welnodex;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.welnodex_preferences);

        Preference privacyPreference = findPreference("welnodex_privacy");
        // onPreferenceClick ignores which preference was passed, so this listener suits only the
        // one item registered here.
        privacyPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        WebViewActivity.start(getActivity(), getString(R.string.welnodex_settings_push_privacy_title),
                "http://support.example/privacy.php", false);
        return true;
    }
}
