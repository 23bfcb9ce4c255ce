package org.welnodex;

import android.app.Application;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
    }

    /** Picks the item of the wall's options menu; returns the screen it starts. */
    private static Intent pick(OffersActivity wall, int itemId) {
        Menu menu = shadowOf(wall).getOptionsMenu();
        wall.onOptionsItemSelected(menu.findItem(itemId));
        return shadowOf(wall).getNextStartedActivity();
    }

    @Test
    public void faqPageLoadsWithTheSdkHeadersAndOffersTheFeedbackMail() {
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pick(wall, R.id.action_faq)).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals("FAQ", page.getSupportActionBar().getTitle());
        assertEquals("http://offers-help.example/faq.php", web.getLastLoadedUrl());
        assertEquals(mApp.getPackageName(), web.getLastAdditionalHttpHeaders().get("Host-App-Id"));

        page.onOptionsItemSelected(shadowOf(page).getOptionsMenu().findItem(R.id.action_feedback));
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("user_feedback@support.example", mail.getData().getSchemeSpecificPart());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsOpenThePrivacyPage() {
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, pick(wall, R.id.action_settings)).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("welnodex_privacy").performClick();

        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://support.example/privacy.php", privacy.getStringExtra("extra_url"));
    }
}
