/*
 * Last step of the PIN reset flow. It asks for confirmation in a dialog, and only the positive
 * button starts AuthActivity with the reset-PIN extra and finishes the host. Cancel pops the
 * fragment back stack instead, which returns to the previous step if that replacement was added to
 * the back stack.
 */
package com.syritor.ui.resetpin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.dialogs.DialogListener;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.util.BasicUtils;
import com.syritor.util.Constants;

public class ResetPinConfirmFragment extends Fragment {

    private LinearLayout resetPinLayout;
    private LinearLayout cancelButton;


    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.ll_cancel);
        resetPinLayout = view.findViewById(R.id.ll_reset_pin);
    }

    /**
     * popBackStackImmediate returns false and does nothing when the back stack is empty, so cancel
     * then leaves this screen in place.
     */
    private void onCancelClicked(View view) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void onResetClicked(View view) {
        showResetDialog();
    }

    /**
     * Both button labels are upper-cased before they are passed in. The negative button only
     * dismisses the dialog and leaves the user on this screen.
     */
    private void showResetDialog() {
        BasicUtils.showAlertDialog(getActivity(), getString(R.string.confrim_message),
                getString(R.string.reset_pin_mssg_desc),
                new DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        openAuthForReset();
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }, true,
                getString(R.string.i_m_sure).toUpperCase(), getString(R.string.cancel).toUpperCase());
    }

    /**
     * This uses the same authIntentExtra key that LegalActivity fills with "setUpPin", here
     * carrying Constants.TXN_RESET_PIN. The host is finished after the launch, which closes the
     * reset screens.
     */
    private void openAuthForReset() {
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("authIntentExtra", Constants.TXN_RESET_PIN);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelButton.setOnClickListener(this::onCancelClicked);
        resetPinLayout.setOnClickListener(this::onResetClicked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reset_pin_frag_three, container, false);
        bindViews(view);
        return view;
    }
}
