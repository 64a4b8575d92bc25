/*
 * Lets the user switch three security preferences during account setup, saving each change to
 * AppPref at once, and moves on to AccountBackupMessageFragment when proceed is clicked. initViews
 * attaches one shared listener to all three switches before loading their saved states. Each
 * switch that flips while loading therefore runs onCheckedChanged, which writes the same value
 * back and tints its track. A switch whose saved value equals its current state fires no callback
 * and keeps its default track.
 */
package com.syritor.auth.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.syritor.R;
import com.syritor.chat.list.BaseFragment;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.util.AppPref;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

public class AccountSecurityFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private Switch otpLaunchSwitch;
    private Switch secureLoginSwitch;
    private Switch enableOtpSwitch;
    private LinearLayout secureLoginLayout;

    public AccountSecurityFragment() {
    }

    /**
     * Colours the track by state: trackTint when on, gray when off. Nothing happens while the
     * fragment is detached, because the colour lookup needs the activity as context.
     */
    private void tintTrack(Switch switchCompat, boolean isChecked) {
        if (getActivity() != null) {
            if (isChecked)
                switchCompat.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.trackTint), PorterDuff.Mode.SRC_IN);
            else
                switchCompat.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
        }
    }

    private void setToolbarTitle(String message) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(message);
        }
    }

    private void initViews(View view) {
        setToolbarTitle(getString(R.string.account_security));
        otpLaunchSwitch = view.findViewById(R.id.swOtpLaunch);
        secureLoginSwitch = view.findViewById(R.id.swSecureLogin);
        enableOtpSwitch = view.findViewById(R.id.swEnableOtp);
        enableOtpSwitch.setOnCheckedChangeListener(this);
        secureLoginSwitch.setOnCheckedChangeListener(this);
        otpLaunchSwitch.setOnCheckedChangeListener(this);
        // The listeners are already set, so a change here also saves the value and tints the track
        // through onCheckedChanged.
        secureLoginSwitch.setChecked(AppPref.isFingerPrintEnable());
        enableOtpSwitch.setChecked(AppPref.isOTPEnabled());
        otpLaunchSwitch.setChecked(AppPref.isSecurityLoginVerify());
        secureLoginLayout = view.findViewById(R.id.ll_secureLogin);
        Utils.setUpSecureLoginView(secureLoginLayout);

    }

    /**
     * Only the proceed button navigates; any other view id is ignored.
     */
    public void onProceedClick(View view) {
        if (view.getId() == R.id.fab_btnProceed) {
            FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, new AccountBackupMessageFragment());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores the new state under its own AppPref setter and recolours the matching
        // switch.
        switch (buttonView.getId()) {

            case R.id.swSecureLogin:
                AppPref.setFingerPrint(isChecked);
                tintTrack(secureLoginSwitch, isChecked);
                break;
            case R.id.swOtpLaunch:
                AppPref.setSecurityLoginVerify(isChecked);
                tintTrack(otpLaunchSwitch, isChecked);
                break;

            case R.id.swEnableOtp:
                tintTrack(enableOtpSwitch, isChecked);
                AppPref.setIsOTPEnabled(isChecked);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_accountsecurity, container, false);
        initViews(mView);
        return mView;
    }

}
