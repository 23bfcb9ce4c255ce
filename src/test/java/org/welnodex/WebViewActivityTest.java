/*
 * Checks WebViewActivity as the offer wall's menu and the settings screen open it, and how it
 * treats a failed load. Each test starts from TestDevice.setUp. Two of them open the wall for a
 * new user, pick a menu item through pick and build the next screen from the exact intent that
 * item started, so the extras the wall sets reach the page unchanged.
 */
package org.welnodex;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // Robolectric fills this menu through the activity's onCreateOptionsMenu during setup.
        Menu menu = shadowOf(wall).getOptionsMenu();
        wall.onOptionsItemSelected(menu.findItem(itemId));
        // Pops the intent the item started; this is null when it started none.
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
        // The feedback item starts a chooser. The mail intent sits in its EXTRA_INTENT, and the
        // scheme-specific part of that intent's mailto data is the address.
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("user_feedback@support.example", mail.getData().getSchemeSpecificPart());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pageStaysWhenOnlyAnImageOfItFailsToLoad() {
        // Built straight from an intent carrying extra_url, without opening the wall.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(mApp, WebViewActivity.class)
                .putExtra("extra_url", "http://offers-help.example/faq.php")).setup().get();
        WebView view = page.findViewById(R.id.webview);
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://offers-help.example/logo.png"); }
            // This is not the main frame but a sub-resource such as an image, which the page must
            // not treat as its own failure.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls the page's own WebViewClient directly, as the WebView would on a failed request.
        shadowOf(view).getWebViewClient().onReceivedError(view, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "Not found"; }
        });

        assertFalse(page.loadFailed);
        // No error page was put in through loadData, so the view keeps the FAQ it loaded.
        assertNull(shadowOf(view).getLastLoadData());
    }

    @Test
    public void settingsOpenThePrivacyPage() {
        OffersActivity wall = TestDevice.openWall(TestDevice.newUserId());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, pick(wall, R.id.action_settings)).setup().get();
        // The settings fragment is placed in the activity's content view.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("welnodex_privacy").performClick();

        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://support.example/privacy.php", privacy.getStringExtra("extra_url"));
    }
}
