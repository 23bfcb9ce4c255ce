/*
 * Opens a URL from the intent in a WebView with JavaScript on and headers from HeadersInterceptor.
 * The action bar is titled from an extra, and a feedback menu item appears when requested. Two
 * client classes report failures back: the chrome client matches a "404 Not Found" page title, and
 * the view client handles load errors. Both swap in a local error page and set loadFailed, after
 * which back leaves the screen instead of stepping through WebView history. mailto links are
 * routed to the feedback flow instead of loading.
 */
package org.welnodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Shows URL passed in {@link #EXTRA_URL} in wrapper {@link WebView} with optional feedback button
 * if {@link #EXTRA_FEEDBACK} is <code>true</code>.
 */
public class WebViewActivity extends WelnoDexActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FEEDBACK = "extra_feedback";

    private WebView webView;
    /**
     * Set when the page itself fails to load. After that, back closes the activity instead of
     * navigating the WebView.
     */
    boolean loadFailed;

    /**
     * The title and URL extras are read in onCreate, and the feedback flag is read in
     * onCreateOptionsMenu.
     */
    public static void start(Context context, String title, String url, boolean showFeedback) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FEEDBACK, showFeedback);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welnodex_web_view);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The title is set only when the theme provides an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new RankWebChromeClient(this));
        webView.setWebViewClient(new RankWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Map<String, String> headers = HeadersInterceptor.buildHeaders(getApplicationContext());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), headers);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when feedback was requested, so action_feedback can be
        // selected only in that case.
        if (getIntent().getBooleanExtra(EXTRA_FEEDBACK, false)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.web_view, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_feedback) {
            AppHelper.sendFeedback(this, "user_feedback@support.example");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // For example, after an error page is shown its history is cleared and loadFailed is set,
        // so back finishes the screen rather than returning to the failed page.
        if (webView.canGoBack() && !loadFailed) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private static class RankWebChromeClient extends WebChromeClient {

        private WebViewActivity activity;

        RankWebChromeClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An HTTP 404 page still loads without calling onReceivedError, so its title is
            // matched instead. The match is exact and case-sensitive, and nothing happens when
            // activity is null.
            if (activity != null && title.equals("404 Not Found")) {
                activity.loadFailed = true;
                showErrorPage(view);
            } else {
                super.onReceivedTitle(view, title);
            }
        }
    }

    /**
     * Stops the current load and shows the localized message as inline HTML. It then clears
     * history so back cannot return to the failed page.
     */
    private static void showErrorPage(WebView view) {
        view.stopLoading();
        String message = view.getResources().getString(R.string.error_webview_message);
        view.loadData(
                wrapInHtml(message), "text/html; charset=utf-8", "UTF-8");
        view.clearHistory();
    }

    /**
     * The text is inserted as is, so any markup in the string resource is rendered.
     */
    private static String wrapInHtml(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head>"
                + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                + "</head><body>"
                + text
                + "</body></html>";
    }

    private static class RankWebViewClient extends WebViewClient {

        private WebViewActivity activity;

        RankWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.log("WebViewActivity", "shouldOverrideUrlLoading: " + url);
            // A mailto: link's address is sent to the feedback flow instead of loading.
            if (MailTo.isMailTo(url) && activity != null) {
                AppHelper.sendFeedback(activity, MailTo.parse(url).getTo());
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.log("WebViewActivity", "onReceivedError: " + error.toString());
            // A failed image or script leaves the page that did load.
            if (!request.isForMainFrame()) {
                return;
            }
            // The flag is set before the error page is shown. Without an activity, the error page
            // is still shown.
            if (activity != null) {
                activity.loadFailed = true;
            }
            showErrorPage(view);
        }

        @Override // Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.log("WebViewActivity", "onReceivedError(Deprecated): " + failingUrl);
            if (activity != null) {
                activity.loadFailed = true;
            }
            showErrorPage(view);
        }
    }
}
