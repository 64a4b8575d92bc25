/*
 * First step of the PIN reset flow. Next replaces the content frame with ResetPinVerifyFragment,
 * and the cancel icon finishes the host activity. Views are bound in onCreateView before
 * onActivityCreated attaches the listeners to them.
 */
package com.syritor.ui.resetpin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.FragmentHelper;

public class ResetPinIntroFragment extends Fragment {

    private ImageView cancelIcon;
    private LinearLayout nextButton;

    private void onNextClicked(View view) {
        openNextStep();
    }

    private void onCancelClicked(View view) {

        // The host is finished only when both the activity and the fragment manager are present,
        // that is, while the fragment is attached.
        if (getActivity() != null && getFragmentManager() != null) {
            getActivity().finish();
        }
    }


    private void openNextStep() {
        ResetPinVerifyFragment fragment = new ResetPinVerifyFragment();
        // This uses the same frame id as ResetPinActivity, so this step is swapped out in place.
        FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
    }

    private void bindViews(View view) {
        cancelIcon = view.findViewById(R.id.im_cancel);
        nextButton = view.findViewById(R.id.fp_btnNext);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextButton.setOnClickListener(this::onNextClicked);
        cancelIcon.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reset_pin_frag_one, container, false);
        bindViews(view);
        return view;
    }
}
