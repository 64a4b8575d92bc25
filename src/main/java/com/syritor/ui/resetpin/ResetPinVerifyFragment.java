/*
 * Middle step of the PIN reset flow. The user must tick one acknowledgement before continue opens
 * ResetPinConfirmFragment in the same content frame. onCheckClicked changes the checked flag and
 * the continue button style together. The view bound as nextButton acts as a back control that
 * pops the fragment back stack. onAttach supplies the context used to load drawables.
 */
package com.syritor.ui.resetpin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.FragmentHelper;

public class ResetPinVerifyFragment extends Fragment {

    private LinearLayout continueButton;
    /**
     * Starts false, so continue ignores taps until the icon has been ticked.
     */
    private boolean checked;
    private ImageView checkIcon;
    private Context context;
    private LinearLayout nextButton;


    private void onContinueClicked(View view) {
        if (checked) {
            openConfirmFragment();
        }
    }

    private void onBackClicked(View view) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Each tap flips the flag. btn_single_color marks continue as active while checked, and
     * bg_btn_confim restores the inactive look when unchecked.
     */
    private void onCheckClicked(View view) {
        if (checked == false) {
            checked = true;
            checkIcon.setImageResource(R.drawable.ic_checked);
            continueButton.setBackground(context.getDrawable(R.drawable.btn_single_color));
        } else {
            checked = false;
            checkIcon.setImageResource(R.drawable.ic_unselect);
            continueButton.setBackground(context.getDrawable(R.drawable.bg_btn_confim));

        }
    }

    private void openConfirmFragment() {
        ResetPinConfirmFragment fragment = new ResetPinConfirmFragment();
        FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
    }

    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.fp_btnNext);
        continueButton = view.findViewById(R.id.fp_continue);
        checkIcon = view.findViewById(R.id.im_unselect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        continueButton.setOnClickListener(this::onContinueClicked);
        // The view bound as nextButton is wired to the back handler, not to moving forward.
        nextButton.setOnClickListener(this::onBackClicked);
        checkIcon.setOnClickListener(this::onCheckClicked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reset_pin_frag_two, container, false);
        bindViews(view);
        return view;
    }
}
