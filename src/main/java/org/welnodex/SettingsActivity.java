/*
 * Puts a SettingsFragment in as the whole content of the window.
 */
package org.welnodex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the SDK's settings (SettingsFragment), opened from the offer wall's menu.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // SettingsFragment, and adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
