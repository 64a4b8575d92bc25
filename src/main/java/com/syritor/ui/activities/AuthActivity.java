/*
 * Hosts the sign-up, restore, PIN and paper-key screens as fragments in auth_content_frame.
 * onCreate reads the "authIntentExtra" string and picks the first fragment, passing the stored
 * verification model or the "key" extra through fragment arguments. Buttons inside those fragments
 * route through onBackClick, which forwards each click to the fragment currently shown when it is
 * of the expected type. Fragments can drive the shared progress dialog through setLoading and the
 * header through setHeaderTitle. Back navigation closes the whole activity instead of stepping
 * between fragments.
 */
package com.syritor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.auth.fragments.AccountBackupMessageFragment;
import com.syritor.auth.fragments.AccountSecurityFragment;
import com.syritor.auth.fragments.PhoneNumberFragment;
import com.syritor.auth.fragments.ReadPaperKeyFragment;
import com.syritor.auth.fragments.RestoreWalletFragment;
import com.syritor.auth.fragments.SetPaperKeyFragment;
import com.syritor.auth.fragments.SetPinFragment2;
import com.syritor.auth.fragments.VerifyOtpFragment;
import com.syritor.auth.fragments.VerifyPaperKeyFragment;
import com.syritor.auth.fragments.VerifyPinFragment;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.ui.newwallet.WalletWelcomeFragment;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

public class AuthActivity extends ProgressActivity {
    /**
     * Read from the "SHOW_TRANSACTION" extra in onCreate; false when that extra is missing.
     */
    public boolean shouldShowTransaction = false;
    /**
     * Names the flow to start; null when launched without the extra, in which case onCreate places
     * no fragment.
     */
    public String authIntentExtra;
    public String intentKey = "";

    /**
     * Loading shows a non-cancelable progress dialog; ProgressActivity ignores repeated show calls
     * while one dialog is already up.
     */
    public void setLoading(boolean loading) {

        if (loading)
            showProgress(false);
        else
            hideProgress();
    }

    public String getAuthIntentExtra() {
        return authIntentExtra;
    }


    /**
     * The search field and back button are hidden on every call. An empty title hides the whole
     * header (GONE, so it takes no space), and any other title shows it centered. title must not
     * be null, since isEmpty is called on it.
     */
    public void setHeaderTitle(String title) {
        View headerView = findViewById(R.id.auth_header);
        AppCompatTextView tvTitle = findViewById(R.id.ah_tvTitle);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        ((AppCompatEditText) findViewById(R.id.ah_edSearchview)).setVisibility(View.INVISIBLE);
        ((AppCompatImageButton) findViewById(R.id.ah_ibBack)).setVisibility(View.INVISIBLE);
        if (!title.isEmpty()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only request code 602 with RESULT_OK removes the stored wallet addresses, but the activity
     * finishes for every result, including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 602 && resultCode == RESULT_OK)
            new DataRepository().removeWalletAddresses();
        finish();
    }

    /**
     * Shared click handler: the fragment in the content frame is looked up once, then the view id
     * decides which fragment method gets the click. If the shown fragment is not the type the
     * button belongs to, the click is dropped. The header back button goes to onBackPressed, so it
     * closes the activity.
     */
    public void onBackClick(View view) {
        Fragment fragment = FragmentHelper.getFragment(AuthActivity.this, R.id.auth_content_frame);
        switch (view.getId()) {
            case R.id.ah_ibBack:
                onBackPressed();
                break;

            case R.id.fab_btnProceed:
                if(fragment instanceof AccountSecurityFragment)
                    ((AccountSecurityFragment)fragment).onProceedClick(view);
                break;

            case R.id.fabm_btnNext:
            case R.id.fabm_btnrestore:
                if(fragment instanceof AccountBackupMessageFragment)
                    ((AccountBackupMessageFragment)fragment).handleClick(view);
                break;

            case R.id.fov_btnNext:
                if(fragment instanceof VerifyOtpFragment)
                    ((VerifyOtpFragment)fragment).verifyOtp(view);
                break;

            case R.id.fp_btnNext:
                if(fragment instanceof PhoneNumberFragment)
                    ((PhoneNumberFragment)fragment).onClick2(view);
                break;

            case R.id.frpk_btnNext:
            case R.id.frpk_btnNext_big:
            case R.id.frpk_btnBack:
                if(fragment instanceof ReadPaperKeyFragment)
                    ((ReadPaperKeyFragment)fragment).onButtonClick(view);
                break;

            case R.id.frw_tvRestoreWallet:
                if(fragment instanceof RestoreWalletFragment)
                    ((RestoreWalletFragment)fragment).onRestoreClicked(view);
                break;

            case R.id.fspk_btnNext:
                if(fragment instanceof SetPaperKeyFragment)
                    ((SetPaperKeyFragment)fragment).onNextClicked(view);
                break;

            case R.id.fvpk_btnNext:
                if(fragment instanceof VerifyPaperKeyFragment)
                    ((VerifyPaperKeyFragment)fragment).onClick(view);
                break;
            // Only a fixed toast is shown; no help screen is opened.
            case R.id.iv_header_phone_help:
                Toast.makeText(this, "Help Icon is Clicked", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Finishes instead of running the default behavior, so back leaves the whole auth flow from
     * whichever fragment is shown.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        authIntentExtra = getIntent().getStringExtra("authIntentExtra");
        shouldShowTransaction = getIntent().getBooleanExtra("SHOW_TRANSACTION", false);
        intentKey = getIntent().getStringExtra("key");

        // Flow names are compared case-insensitively; a value matching no branch, like a null one,
        // leaves the content frame empty.
        if(authIntentExtra != null) {
            // "getStarted" splits on the stored authorization key: LaunchActivity stores "1" when
            // no verification flow is pending, which leads to the phone-number branch below, while
            // any other key continues an existing verification here.
            if (authIntentExtra.equalsIgnoreCase("getStarted") && !AppPref.getAuthorizationKey().equalsIgnoreCase("1")){
                VerificationUserModel verificationModel = Utils.getVerificationModel();

                // A missing verification model counts as a new user and gets the wallet welcome
                // screen; a known user goes to the backup message. Either fragment receives the
                // model, possibly null, plus is_register set to true.
                Fragment fragment;

                //check if new user or not
                if (verificationModel == null || verificationModel.getIsNewUser()) {
                    fragment = new WalletWelcomeFragment();
                } else {
                    fragment = new AccountBackupMessageFragment();
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("verification_user", verificationModel);
                bundle.putBoolean("is_register", true);
                fragment.setArguments(bundle);

                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, fragment);

            }else if (authIntentExtra.equalsIgnoreCase("getStarted")) {
                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, new PhoneNumberFragment());
            }else if(authIntentExtra.equalsIgnoreCase("restoreWallet")) {
                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, new PhoneNumberFragment());
            } else if(authIntentExtra.equalsIgnoreCase(Constants.TXN_RESET_PIN)) {
                // The reset-PIN flow begins with paper-key verification, given the stored
                // verification model.
                VerificationUserModel verificationUserModel = Utils.getVerificationModel();
                Fragment fragment = new VerifyPaperKeyFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("verification_user", verificationUserModel);
                fragment.setArguments(bundle);
                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, fragment);
            } else if(authIntentExtra.equalsIgnoreCase(Constants.PIN_CHECK)) {
                // The caller's "key" extra is passed on to VerifyPinFragment; it is read from the
                // intent again here, the same value held in intentKey.
                Fragment fragment = new VerifyPinFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key", getIntent().getStringExtra("key"));
                fragment.setArguments(bundle);

                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, fragment);
            } else if (authIntentExtra.equalsIgnoreCase("setUpPin")){
                VerificationUserModel verificationUserModel  = Utils.getVerificationModel();
                // The set-PIN screen is given the stored verification model.
                Fragment fragment = new SetPinFragment2();
                Bundle bundle = new Bundle();
                bundle.putSerializable("verification_user", verificationUserModel);
                fragment.setArguments(bundle);
                bundle.putBoolean("is_register", true);

                FragmentHelper.replaceFragmentWithSlideLeftAnimation(AuthActivity.this, R.id.auth_content_frame, fragment);
            }

        }


        // Runs on every launch, whichever branch was taken or none.
        BaseApp.getInstance().registerActivity(this);
    }
}
