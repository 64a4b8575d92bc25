/*
 * Requires the user to accept the legal terms before PIN setup. The accepted flag starts false.
 * Tapping the check icon flips it and swaps both the icon and the continue button background. The
 * continue button opens the PIN setup screen only while the flag is true. The two text links open
 * the terms and privacy pages in a separate web view screen and leave this one open underneath.
 */
package com.syritor.ui.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syritor.R;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.ui.activities.WebViewActivity;

public class LegalActivity extends ProgressActivity {

    private LinearLayout continueLayout;
    private ImageView checkIcon;
    private boolean accepted;

    private void openTerms(View view) {
        String url = "https://legal.example/terms";
        openWebView(url, getString(R.string.legal_terms_and_condition));
    }


    private void openPrivacy(View view) {
        String url = "https://legal.example/privacy";
        openWebView(url, getString(R.string.legal_privacy_policy));
    }

    private void onContinueClicked(View view) {
        if (accepted) {
            openSetUpPin();
        }
    }

    /**
     * Each tap flips the flag, so a second tap returns to the unaccepted state with the unchecked
     * icon and the original button background.
     */
    private void toggleAccepted(View view) {
        if (accepted == false) {
            accepted = true;
            checkIcon.setImageResource(R.drawable.ic_checked);
            continueLayout.setBackground(getDrawable(R.drawable.btn_single_color));
        } else {
            accepted = false;
            checkIcon.setImageResource(R.drawable.ic_unselect);
            continueLayout.setBackground(getDrawable(R.drawable.bg_btn_confim));

        }
    }

    /**
     * The "setUpPin" value goes under the authIntentExtra key. This screen is finished after the
     * launch, so back from PIN setup does not return to the terms.
     */
    private void openSetUpPin() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("authIntentExtra", "setUpPin");
        startActivity(intent);
        finish();
    }

    /**
     * The title and url extras are what the web view screen reads. No finish call follows, so this
     * screen stays on the stack.
     */
    private void openWebView(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        this.continueLayout = findViewById(R.id.fp_continue);


        ConstraintLayout llItems = findViewById(R.id.ll_items);
        FrameLayout mBackFrameLayout = findViewById(R.id.fl_support_content);
        TextView termsCondition = findViewById(R.id.txt_desc_5);
        TextView privacyPolicy = findViewById(R.id.txt_desc_3);

        termsCondition.setOnClickListener(this::openTerms);
        privacyPolicy.setOnClickListener(this::openPrivacy);

        this.checkIcon = findViewById(R.id.im_unselect);


        // The listeners are attached only after both views are looked up, because the handlers
        // read continueLayout and checkIcon.
        continueLayout.setOnClickListener(this::onContinueClicked);
        checkIcon.setOnClickListener(this::toggleAccepted);
    }
}
