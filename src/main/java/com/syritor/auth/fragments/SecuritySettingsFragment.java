/*
 * Shows three security switches and a change-PIN row. The switches are the one stored as the
 * fingerprint flag, OTP, and PIN on login, and each one shows and writes its flag in AppPref. The
 * two platform Switches share this fragment's onCheckedChanged, which tells them apart by view id.
 * The PIN-on-login SwitchButton has its own listener. A tap on the change-PIN row asks the host
 * activity to open PIN change.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.util.AppPref;
import com.suke.widget.SwitchButton;

public class SecuritySettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Switch secureLoginSwitch, enableOtpSwitch;
    private SwitchButton pinOnLoginSwitch;
    private RelativeLayout changePinLayout;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes have no container to resolve
        // against.
        View view = inflater.inflate(R.layout.fragment_profile_security_setting, null, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        changePinLayout = view.findViewById(R.id.rl_fg_p_ss_change_pin);

        RelativeLayout secureLoginLayout = view.findViewById(R.id.rl_fg_p_ss_secure_pin);

        changePinLayout.setOnClickListener(this);

        secureLoginSwitch = view.findViewById(R.id.sw_fg_p_ss_secure_login);
        enableOtpSwitch = view.findViewById(R.id.sw_fg_p_ss_enable_otp);
        pinOnLoginSwitch = view.findViewById(R.id.sw_fg_p_ss_enable_pin_on_login);
        // Switch states are loaded before any listener is attached, so this setup does not write
        // the same values back to AppPref.
        secureLoginSwitch.setChecked(AppPref.isFingerPrintEnable());
        enableOtpSwitch.setChecked(AppPref.isOTPEnabled());
        pinOnLoginSwitch.setChecked(AppPref.isSecurityLoginVerify());
        secureLoginSwitch.setOnCheckedChangeListener(this);

        // SwitchButton uses its own listener type, so it cannot share this fragment's
        // CompoundButton handler; it writes its flag directly.
        pinOnLoginSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                AppPref.setSecurityLoginVerify(isChecked);
            }
        });
        enableOtpSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Keeps the OTP and secure-login switches in AppPref; other buttons routed to this listener
     * change nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = buttonView.getId();
        if (i == R.id.sw_fg_p_ss_enable_otp) {
            AppPref.setIsOTPEnabled(isChecked);
        } else if (i == R.id.sw_fg_p_ss_secure_login) {
            AppPref.setFingerPrint(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The host Context from onAttach must be SupportActivity, which opens the PIN change
        // screen.
        if (v.getId() == R.id.rl_fg_p_ss_change_pin) {

            ((SupportActivity) context).openPinChange();

        }
    }
}
