/*
 * Shows a web page under a header title, both taken from the launching intent's url and title
 * extras.
 */
package com.syritor.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.syritor.R;

public class WebViewActivity extends ProgressActivity {

    private WebView webView;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        String url = "";
        String title = "";
        titleText = findViewById(R.id.ah_tvTitle);
        // Without extras no page loads and the title stays empty; with extras, JavaScript is
        // enabled before the url loads.
        if (getIntent() != null && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");


            webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
        titleText.setText(title);

    }
}
