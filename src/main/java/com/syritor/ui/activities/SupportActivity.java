/*
 * Hosts the support menu and swaps its item list for a fragment, with a matching title, when an
 * entry is chosen. An intent flag opens security settings directly instead, and in that mode the
 * header back button closes the screen. A PIN change takes two steps: PinTransparentActivity
 * returns a PIN under request code 4368, and SetPinFragment receives it inside a ChangePinRequest.
 * Each fragment replace goes on the back stack, but onBackPressed pops it only for SetPinFragment
 * and finishes the activity otherwise.
 */
package com.syritor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syritor.R;
import com.syritor.chat.list.ContactUsFragment;
import com.syritor.chat.list.PrivacyPolicyFragment;
import com.syritor.auth.fragments.SecuritySettingsFragment;
import com.syritor.auth.fragments.SetPinFragment;
import com.syritor.model.request.ChangePinRequest;
import com.syritor.ui.activities.wallet.PinTransparentActivity;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;

import java.util.Locale;

public class SupportActivity extends ProgressActivity implements View.OnClickListener, PrivacyPolicyFragment.ContactListener {
    LinearLayout itemsLayout;
    FrameLayout fragmentContainer;
    AppCompatTextView titleView;
    /**
     * True when opened for security settings; changes what the header back button does.
     */
    boolean isSecurityMode = false;

    private void initViews() {
        titleView = findViewById(R.id.ah_tvTitle);
        // Default title, replaced below in security mode.
        setTitle(getString(R.string.support));

        itemsLayout = findViewById(R.id.ll_support_items);
        fragmentContainer = findViewById(R.id.fl_support_content);

        isSecurityMode = getIntent().getBooleanExtra(Constants.PROFILE_SECURITY_INTENT_KEY, false);

        if (isSecurityMode) {
            setTitle(getString(R.string.security) + " " + getString(R.string.settings));
            showFragment(new SecuritySettingsFragment());
        }
    }

    private void setTitle(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * true shows the progress view through showProgress(false); false hides it.
     */
    public void handleProfileVisibility(boolean isVisible) {
        if (isVisible) {
            showProgress(false);
        } else {
            hideProgress();
        }
    }

    @Override
    public void onContactClicked() {
        setTitle(getString(R.string.contact_us));
        showFragment(new ContactUsFragment());
    }

    /**
     * Hides the item list, shows the container and replaces its content. The transaction goes on
     * the back stack so that a later back press can pop it.
     */
    public void showFragment(Fragment mFragment) {
        itemsLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_support_content, mFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    public void openPinChange() {
        Intent openChangePin = new Intent(this, PinTransparentActivity.class);
        openChangePin.putExtra("changepin", true);
        // 4368 must match the request code checked in onActivityResult.
        startActivityForResult(openChangePin, 4368);
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the returned intent's "pin" extra is wrapped in a ChangePinRequest under the
        // changepindata key for SetPinFragment.
        if (requestCode == 4368&&resultCode== Activity.RESULT_OK)
        {
            String pin = data.getStringExtra("pin");
            Fragment fragment = new SetPinFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("changepindata", new ChangePinRequest(pin));
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * In security mode this closes the screen. Otherwise an open fragment is only hidden,
     * returning to the item list without popping the back stack. With the list already showing,
     * the activity's back logic runs.
     */
    public void onBackClick(View view) {
        if (isSecurityMode) {
            finish();
            return;
        }
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            setTitle(getString(R.string.support));
            itemsLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
        } else {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // Only SetPinFragment is popped back to the previous fragment; any other content, or none,
        // closes the whole screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_support_content);
        if (fragment instanceof SetPinFragment)
        {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sp_contact_us:
                setTitle(getString(R.string.contact_us));
                showFragment(new ContactUsFragment());
                break;
            case R.id.rl_sp_faqs:
                setTitle(getString(R.string.faqs));
                // showPrivacyPolicy is a static flag set before the fragment is created: true for
                // FAQs, false for both terms and privacy policy.
                PrivacyPolicyFragment.showPrivacyPolicy = true;
                showFragment(new PrivacyPolicyFragment());
                break;
            case R.id.rl_sp_terms:
                setTitle(getString(R.string.terms_and_condition));
                PrivacyPolicyFragment.showPrivacyPolicy = false;
                showFragment(new PrivacyPolicyFragment());
                break;
            case R.id.rl_sp_policy:
                setTitle(getString(R.string.privacy_policy));
                PrivacyPolicyFragment.showPrivacyPolicy = false;
                showFragment(new PrivacyPolicyFragment());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initViews();
    }
}
