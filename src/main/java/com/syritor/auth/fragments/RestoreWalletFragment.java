/*
 * Takes a key typed through the in-app KeyBoard widget. Once it is exactly six characters long,
 * this screen is replaced with VerifyPaperKeyFragment in auth_content_frame. The typed value is
 * not passed to the next screen.
 */
package com.syritor.auth.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.syritor.R;
import com.syritor.chat.list.BaseFragment;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

public class RestoreWalletFragment extends BaseFragment {

    AppCompatEditText inputOtp;

    private void initViews(View view) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle("");
        }
        inputOtp = view.findViewById(R.id.restore_frag_inputOtp);

        KeyBoard keyBoard = view.findViewById(R.id.fp_keyboard);
        // The custom keyboard writes into this field, which is the field the length check reads.
        keyBoard.setView(inputOtp);
    }

    public void onRestoreClicked(View view) {
        switch (view.getId()) {
            case R.id.frw_tvRestoreWallet:
                // Exactly six characters are needed. Any other length, including zero, shows
                // "Enter Key" and stays on this screen.
                if (inputOtp.getText().length() == 6) {


                    FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, new VerifyPaperKeyFragment());

                } else {
                    Utils.showMessage("Enter Key");
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restorewallet, container, false);
        initViews(view);
        return view;
    }
}
