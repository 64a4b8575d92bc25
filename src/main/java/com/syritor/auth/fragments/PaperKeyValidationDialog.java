/*
 * Shows a dialog that back presses and outside taps cannot dismiss; its close icon dismisses it,
 * sets the host activity's result to OK and finishes that activity, so closing the dialog also
 * ends the screen behind it.
 */
package com.syritor.auth.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.syritor.R;

public class PaperKeyValidationDialog extends DialogFragment implements View.OnClickListener {
    ImageView closeButton;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_fragment_paper_key_validation_dialog_close) {
            dismiss();
            // The result is set before finish so the caller receives OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper_key_validation_dialog, null, false);

        closeButton = view.findViewById(R.id.iv_fragment_paper_key_validation_dialog_close);
        closeButton.setOnClickListener(this);

        setCancelable(false);


        return view;
    }
}
