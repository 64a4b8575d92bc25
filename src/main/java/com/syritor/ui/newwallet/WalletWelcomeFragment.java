/*
 * Shows a welcome screen inside AuthActivity and clears its header title. The next button starts
 * the wallet intro and finishes the host activity.
 */
package com.syritor.ui.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.ui.activities.AuthActivity;

public class WalletWelcomeFragment extends Fragment {

    private LinearLayout nextButton;

    private void onNextClicked(View view) {
        openIntro();
    }

    /**
     * The intro is started before the host is finished, so the welcome screen is not left behind
     * on the back stack.
     */
    private void openIntro() {
        startActivity(new Intent(getActivity(), WalletIntroActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.fp_btnNext);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be AuthActivity; any other host would throw a
        // ClassCastException here.
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle("");
        }


        nextButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_welcome_screen, container, false);
        bindViews(view);
        return view;
    }
}
