/*
 * Opens a single URL as the whole screen. Callers go through start, which puts the URL in the
 * intent, and onCreate builds a plain WebView as the only content and loads that URL.
 */
package cash.app.art.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows one web page (the "forgot password" and privacy pages).
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "extra_url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The URL comes only from the extra that start sets; an intent started some other way
        // without it hands null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
