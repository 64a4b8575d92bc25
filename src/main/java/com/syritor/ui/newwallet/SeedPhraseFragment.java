/*
 * Asks the user to tick two acknowledgements before moving on to the account backup step. Each box
 * has its own boolean, and enableNext restyles the next button and swaps the cancel texts only
 * when both are true. onNextClicked repeats that check and then replaces the content frame with
 * AccountBackupMessageFragment, passing on the verification_user read from this fragment's
 * arguments. Views are found in onCreateView before onActivityCreated attaches listeners to them,
 * and onAttach supplies the context used for drawables.
 */
package com.syritor.ui.newwallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.auth.fragments.AccountBackupMessageFragment;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.util.FragmentHelper;

public class SeedPhraseFragment extends Fragment {

    private Context context;
    private ImageView desc3Checkbox;
    private ImageView checkbox;
    /**
     * Both flags start false, so the next button does nothing until each box has been ticked.
     */
    private boolean checked;
    private boolean desc3Checked;
    private VerificationUserModel user;
    private TextView cancelTopText;
    private TextView cancelBottomText;
    private LinearLayout nextButton;

    private void onBottomCancelClicked(View view) {
        finishHost();
    }

    /**
     * Called after either box is ticked, but it acts only when the other box is already ticked.
     * For example, ticking desc3 first leaves the button unchanged until the second box is ticked.
     */
    private void enableNext(LinearLayout.LayoutParams params) {
        if (checked && desc3Checked) {

            nextButton.setBackground(context.getDrawable(R.drawable.btn_single_color));
            cancelTopText.setVisibility(View.GONE);
            cancelBottomText.setVisibility(View.VISIBLE);
            params.setMargins(0, 0, 0, 10);
        }
    }


    private void bindViews(View view) {
        desc3Checkbox = view.findViewById(R.id.im_desc_3_unselect);
        checkbox = view.findViewById(R.id.im_unselect);
        cancelTopText = view.findViewById(R.id.txt_top_cancel);
        cancelBottomText = view.findViewById(R.id.txt_bottom_cancel);
        nextButton = view.findViewById(R.id.fp_btnNext);
    }

    /**
     * Unticking this box shows the top cancel text again, hides the bottom one and resets the next
     * button background, undoing what enableNext set.
     */
    private void onDesc3Clicked(LinearLayout.LayoutParams params, View view) {

    if (desc3Checked == false) {
            desc3Checked = true;
            desc3Checkbox.setImageResource(R.drawable.ic_checked);
            enableNext(params);
        } else {
            desc3Checked = false;
            desc3Checkbox.setImageResource(R.drawable.ic_unselect);
            cancelTopText.setVisibility(View.VISIBLE);
            cancelBottomText.setVisibility(View.GONE);
            nextButton.setBackground(context.getDrawable(R.drawable.bg_btn_border));
            params.setMargins(0, 0, 0, 35);
        }
    }

    /**
     * Unticking this box resets only the icon and the next button background; the cancel text
     * visibility is left as it was.
     */
    private void onCheckClicked(LinearLayout.LayoutParams params, View view) {
        if (checked == false) {
            checked = true;
            checkbox.setImageResource(R.drawable.ic_checked);
            enableNext(params);
        } else {
            checked = false;
            checkbox.setImageResource(R.drawable.ic_unselect);
            nextButton.setBackground(context.getDrawable(R.drawable.bg_btn_border));

        }
    }

    private void onNextClicked(View view) {
        // The button is always clickable, so both flags are checked again here before navigating.
        if (desc3Checked && checked) {
            Fragment fragment = new AccountBackupMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("verification_user", user);
            fragment.setArguments(bundle);
            FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
        }
    }

    private void finishHost() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onTopCancelClicked(View view) {
        finishHost();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both checkbox listeners share this one params object, so margin changes from either
        // handler land on the same instance.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,      // LinearLayout Width
                LinearLayout.LayoutParams.MATCH_PARENT     // LinearLayout Height
        );


        desc3Checkbox.setOnClickListener(view -> {
            onDesc3Clicked(params, view);
        });


        checkbox.setOnClickListener(v -> {

            onCheckClicked(params, v);
        });


        Bundle bundle = getArguments();
        if (bundle != null) {
            // user stays null when there are no arguments, and it is then passed on as null to the
            // backup step.
            user = (VerificationUserModel) bundle.get("verification_user");
        }

        nextButton.setOnClickListener(this::onNextClicked);
        cancelTopText.setOnClickListener(this::onTopCancelClicked);
        cancelBottomText.setOnClickListener(this::onBottomCancelClicked);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.seed_phrase_activity, container, false);
        bindViews(view);

        return view;
    }
}
