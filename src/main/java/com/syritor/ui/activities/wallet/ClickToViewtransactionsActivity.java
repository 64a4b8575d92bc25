/*
 * Shows a web page in a WebView, using the address passed in the launching intent's "load_url"
 * extra. onCreate reads that extra and hands it to setupWebView, which turns on JavaScript, keeps
 * link navigation inside the view, clears the cache and then starts loading.
 */
package com.syritor.ui.activities.wallet;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syritor.R;

public class ClickToViewtransactionsActivity extends AppCompatActivity {
    WebView webView;
    private String loadUrl= "";

    private void setupWebView(String loadUrl) {
        webView = findViewById(R.id.webView_click_to_viewtransactions);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load each followed link itself instead of
                // handing the URL to another app.
                return false;
            }
        });
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearCache(true);
        webView.loadUrl(loadUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_to_viewtransactions);
        if (getIntent()!=null)
            loadUrl= getIntent().getStringExtra("load_url");
        // getStringExtra returns null when the "load_url" extra is absent, so loadUrl can be null
        // here; the empty default only remains when getIntent() is null.
        setupWebView(loadUrl);

    }
}
