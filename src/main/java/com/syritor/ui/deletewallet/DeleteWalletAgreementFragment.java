/*
 * Agreement step of the delete-wallet flow: the user must tick a check image before continue opens
 * the confirm step. toggleCheckbox changes the checked flag and the continue button's background
 * together, so the button shows the btn_single_color drawable only while the box is ticked.
 * nextButton pops the back stack to the previous step.
 */
package com.syritor.ui.deletewallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.FragmentHelper;

public class DeleteWalletAgreementFragment extends Fragment {
    private LinearLayout nextButton;
    private LinearLayout continueButton;
    private ImageView checkImage;
    /**
     * False until the check image is tapped; while it is false, continue does nothing.
     */
    private boolean checked;
    private Context context;

    private void onContinueClicked(View view) {
        if (!checked)
            return;
        openConfirmStep();
    }

    private void onBackClicked(View view) {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStackImmediate();
    }

    /**
     * Each tap alternates: the first tap gives checked with ic_checked and btn_single_color, the
     * next returns to unchecked with ic_unselect and bg_btn_confim.
     */
    private void toggleCheckbox(View view) {
        if (!checked) {
            checked = true;
            checkImage.setImageResource(R.drawable.ic_checked);
            // context comes from onAttach, which runs before any listener is set, so it is
            // available here.
            continueButton.setBackground(context.getDrawable(R.drawable.btn_single_color));
        } else {
            checked = false;
            checkImage.setImageResource(R.drawable.ic_unselect);
            continueButton.setBackground(context.getDrawable(R.drawable.bg_btn_confim));
        }
    }

    private void openConfirmStep() {
        Fragment f = new DeleteWalletConfirmFragment();
        // Uses the same frame as the other steps; the confirm step's cancel pops the back stack to
        // come back here.
        FragmentHelper.replaceFragment(getFragmentManager(), R.id.auth_content_frame, true, f);
    }

    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.fp_btnNext);
        continueButton = view.findViewById(R.id.fp_continue);
        checkImage = view.findViewById(R.id.im_unselect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set here because the fields are bound in onCreateView, which runs before
        // this.
        continueButton.setOnClickListener(view -> onContinueClicked(view));
        nextButton.setOnClickListener(view -> onBackClicked(view));
        checkImage.setOnClickListener(view -> toggleCheckbox(view));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delete_wallet_frag_two, container, false);
        bindViews(v);
        return v;
    }
}
