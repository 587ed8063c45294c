/*
 * Builds a plain WebView as the whole screen, loads the page named in the intent, and reports the
 * intent's result code whenever the screen closes.
 */
package com.belneTra;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page of the service (notice, event, memo, inquiry, adult certification). The
 * address comes in the extra "URL". When the extra "RESULT_CODE" is given, the screen returns it
 * as its result when it closes, so the caller knows which page was open (503 = memo).
 */
public class EtcWebviewActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Stays RESULT_CANCELED when the caller gives no code.
     */
    int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("URL");
        resultCode = getIntent().getIntExtra("RESULT_CODE", RESULT_CANCELED);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Links and redirects (the certification pages go through other hosts) stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        // Without a URL the screen stays blank.
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; at the first page it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // At the first page, Back falls through to the default handling, which finishes the
        // activity and so sets the result.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Set here rather than in onCreate, so every way of closing through finish carries the
        // code.
        setResult(resultCode);
        super.finish();
    }
}
