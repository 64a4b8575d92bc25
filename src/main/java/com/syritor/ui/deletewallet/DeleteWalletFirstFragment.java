/*
 * First step of the delete-wallet flow: next pushes the agreement step into the shared frame, and
 * the cancel icon finishes the host activity, ending the flow.
 */
package com.syritor.ui.deletewallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.FragmentHelper;

public class DeleteWalletFirstFragment extends Fragment {
    private LinearLayout nextButton;
    private ImageView cancelImage;

    private void onNextClicked(View view) {
        openAgreementStep();
    }

    private void onCancelClicked(View v) {
        // The null check ignores a click that arrives after the fragment is detached.
        if (getActivity() != null)
            getActivity().finish();
    }

    private void openAgreementStep() {
        Fragment f = new DeleteWalletAgreementFragment();
        FragmentHelper.replaceFragment(getFragmentManager(), R.id.auth_content_frame, true, f);
    }

    private void bindViews(View view) {
        cancelImage = view.findViewById(R.id.im_cancel);
        nextButton = view.findViewById(R.id.fp_btnNext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both listeners are set here because onCreateView has already bound the views.
        nextButton.setOnClickListener(view -> onNextClicked(view));
        cancelImage.setOnClickListener(view -> onCancelClicked(view));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delete_pin_frag_one, container, false);
        bindViews(v);

        return v;
    }

}
