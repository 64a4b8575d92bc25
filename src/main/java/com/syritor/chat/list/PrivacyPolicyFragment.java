/*
 * Shows either the FAQ page or the terms page in a WebView, choosing by the static
 * showPrivacyPolicy flag and the language code from AppPref, and passes taps on its contact button
 * to the host. onAttach binds the host as the ContactListener, initViews finds the views, and
 * onCreateView loads the chosen page each time the view is created.
 */
package com.syritor.chat.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.AppPref;

public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it and it must be set before onCreateView runs. True
     * selects the FAQ page and false the terms page.
     */
    public static boolean showPrivacyPolicy = false;
    WebView webView;
    ContactListener contactListener;

    public interface ContactListener {
        void onContactClicked();
    }

    private void loadPage(String pageURL) {
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow every link itself instead of handing it
                // to another app.
                return false;
            }
        });

        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true clears disk files as well as memory, so each load fetches the page again.
        webView.clearCache(true);
        webView.loadUrl(pageURL);
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView_fg_privacy_policy);

        // Contact button clicks reach onClick, which hands them to the listener bound in onAttach.
        Button contact = (Button) view.findViewById(R.id.btn_contact);
        contact.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ContactListener; any other host makes attaching fail with a
            // ClassCastException.
            contactListener = (ContactListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement onClickContact");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_contact) {
            contactListener.onContactClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, null, false);
        initViews(view);

        if (showPrivacyPolicy) {
            String currentLanguage = AppPref.getSelectedLanguage();
            String key = "K prefLang" + currentLanguage;
            // The match ignores case, so a stored code such as DE picks the de query value. Any
            // code other than de, it, fr, es or pl falls back to en.
            if (currentLanguage.equalsIgnoreCase("de")) {
                loadPage("https://app.example/faq/?l=de");
            } else if (currentLanguage.equalsIgnoreCase("it")){
                loadPage("https://app.example/faq/?l=it");
            } else if (currentLanguage.equalsIgnoreCase("fr")) {
                loadPage("https://app.example/faq/?l=fr");
            } else if (currentLanguage.equalsIgnoreCase("es")) {
                loadPage("https://app.example/faq/?l=es");
            } else if (currentLanguage.equalsIgnoreCase("pl")) {
                loadPage("https://app.example/faq/?l=pl");
            } else {
                loadPage("https://app.example/faq/?l=en");
            }
        } else {
            String currentLanguage = AppPref.getSelectedLanguage();
            String key = "K prefLang" + currentLanguage;
            // Same language mapping as the FAQ branch, applied to the terms page.
            if (currentLanguage.equalsIgnoreCase("de")) {
                loadPage("https://app.example/terms/?l=de");
            } else if (currentLanguage.equalsIgnoreCase("it")){
                loadPage("https://app.example/terms/?l=it");
            } else if (currentLanguage.equalsIgnoreCase("fr")) {
                loadPage("https://app.example/terms/?l=fr");
            } else if (currentLanguage.equalsIgnoreCase("es")) {
                loadPage("https://app.example/terms/?l=es");
            } else if (currentLanguage.equalsIgnoreCase("pl")) {
                loadPage("https://app.example/terms/?l=pl");
            } else {
                loadPage("https://app.example/terms/?l=en");
            }
        }

        return view;
    }
}
