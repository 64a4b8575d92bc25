/*
 * Checks that the user has kept a mnemonic by asking for two randomly chosen words, then saves it
 * through PinPresenter. initViews reads the MnemonicResponse from the arguments, picks the two
 * positions and attaches text watchers. The watchers update the static validity flags and icons as
 * the user types. Next needs both fields filled and both flags true before calling saveMnemonic.
 * The presenter answers through onMnemonics, which shows PaperKeyValidationDialog and marks the
 * stored VerificationUserModel in Realm as having its mnemonic set. The host must be AuthActivity
 * for the header and loading calls.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.WalletCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.presenter.PinPresenter;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.widget.CustomInputEditTextRegular;
import com.syritor.util.AnimationHelper;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Response;

public class SetPaperKeyFragment extends BaseFragment implements WalletCallback {

    private CustomInputEditTextRegular firstWordInput;
    private CustomInputEditTextRegular secondWordInput;
    /**
     * 1-based positions in the word list. These defaults are replaced by random picks when
     * arguments are present.
     */
    private int firstWordIndex = 1;
    private int secondWordIndex = 3;
    private AppCompatTextView messageText;
    private MnemonicResponse mnemonicData;
    private Context context;
    private PinPresenter mnemonicPresenter;
    /**
     * Static, so the flags are shared by every instance of this fragment and outlive its
     * recreation. markWordValid and markWordInvalid are their only writers.
     */
    private static boolean firstWordValid;
    private static boolean secondWordValid;

    /**
     * Runs after the presenter reports the mnemonic saved. It shows the dialog, then flags the
     * first stored VerificationUserModel as having a mnemonic set.
     */
    private void onPaperKeySaved() {
        PaperKeyValidationDialog paperKeyValidationDialog = new PaperKeyValidationDialog();
        paperKeyValidationDialog.show(getFragmentManager(), "paper_key");

        Realm realmInstance = Realm.getDefaultInstance();
        // executeTransaction runs the block synchronously and commits it. With no stored user
        // nothing changes, and the instance is closed afterwards in both cases.
        realmInstance.executeTransaction((realm -> {
            VerificationUserModel user = realm.where(VerificationUserModel.class).findFirst();
            if (user != null) {
                user.setIsMnemonicSet(true);
                realm.insertOrUpdate(user);
            }
        }));
        realmInstance.close();
    }

    private void initViews(View view) {
        messageText = view.findViewById(R.id.fspk_tvMessage);
        firstWordInput = view.findViewById(R.id.fspk_edWord1);
        secondWordInput = view.findViewById(R.id.fspk_edWord2);
        AnimationHelper.applyEnterAnimation(firstWordInput);
        AnimationHelper.applyEnterAnimation(secondWordInput);
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.account_setup));
        }
        AppCompatButton btnNext = view.findViewById(R.id.fspk_btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {

                    // Both fields must be filled and both flags set by the text watchers. Either
                    // failure shows the same wordsinvalid message.
                    if (Utils.isInputFilled(firstWordInput.getText().toString())
                            && Utils.isInputFilled(secondWordInput.getText().toString())) {
                        if (firstWordValid && secondWordValid) {
                            mnemonicPresenter.saveMnemonic(mnemonicData);
                        } else {
                            Utils.showMessage(getString(R.string.wordsinvalid));
                        }
                    } else {
                        Utils.showMessage(getString(R.string.wordsinvalid));
                    }


                }
            }
        });

        messageText.setText(getString(R.string.paperkey_msg));

        firstWordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit first clears the flag and shows the error icon, so a word is never
                // left marked valid while its text is changing.
                markWordInvalid(firstWordInput);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged sees the text after the edit. It must equal the word at the
                // 1-based position exactly, with case and spaces counting, so position 4 is
                // checked against list entry 3.
                if (firstWordInput.getText().toString().equals(mnemonicData.getWords().get(firstWordIndex - 1))) {
                    markWordValid(firstWordInput);
                } else {
                    markWordInvalid(firstWordInput);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        secondWordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                markWordInvalid(secondWordInput);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (secondWordInput.getText().toString().equals(mnemonicData.getWords().get(secondWordIndex - 1))) {
                    markWordValid(secondWordInput);
                } else {
                    markWordInvalid(secondWordInput);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            mnemonicData = (MnemonicResponse) bundle.get(Constants.MNEMONICDATA);
            // Pick two 1-based word positions to ask for, drawing again while they match
            Random random = new Random();
            // nextInt(size - 1) + 1 gives positions 1 to size - 1. For 12 words any of 1 to 11 can
            // be asked, and the last word never is.
            firstWordIndex = random.nextInt(mnemonicData.getWords().size() - 1) + 1;
            secondWordIndex = random.nextInt(mnemonicData.getWords().size() - 1) + 1;
            // Both positions are drawn again together until they differ.
            while (firstWordIndex == secondWordIndex) {
                firstWordIndex = random.nextInt(mnemonicData.getWords().size() - 1) + 1;
                secondWordIndex = random.nextInt(mnemonicData.getWords().size() - 1) + 1;
            }
            // The hint shows the 1-based position the user must type, filled into the enter_word
            // template.
            firstWordInput.setHint(String.format(getString(R.string.enter_word), "" + firstWordIndex));
            secondWordInput.setHint(String.format(getString(R.string.enter_word), "" + secondWordIndex));
            // The presenter is created only when arguments are present. Its results come back
            // through the WalletCallback methods below.
            mnemonicPresenter = new PinPresenter();
            mnemonicPresenter.setView(this);
        }
    }

    public void markWordValid(CustomInputEditTextRegular customInputEditTextRegular) {
        // Shows the check icon at the right end and sets the flag for the field that matches by
        // view id.
        customInputEditTextRegular.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validation, 0);

        if (customInputEditTextRegular.getId() == firstWordInput.getId()) {
            firstWordValid = true;
        }
        if (customInputEditTextRegular.getId() == secondWordInput.getId()) {
            // A valid second word also hides the keyboard, since it is the last field to fill.
            secondWordValid = true;
            Utils.hideKeyBoard(context, customInputEditTextRegular);
        }
    }

    public void markWordInvalid(CustomInputEditTextRegular customInputEditTextRegular) {
        // Uses the relative variant, so the error icon goes on the end side in right-to-left
        // layouts too.
        customInputEditTextRegular.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);

        if (customInputEditTextRegular.getId() == firstWordInput.getId()) {
            firstWordValid = false;
        }
        if (customInputEditTextRegular.getId() == secondWordInput.getId()) {
            secondWordValid = false;
        }
    }

    public void onNextClicked(View view) {
        // Repeats the checks of the Next listener in initViews for callers routed here by view id.
        switch (view.getId()) {
            case R.id.fspk_btnNext:
                if (getActivity() != null) {

                    if (Utils.isInputFilled(firstWordInput.getText().toString())
                            && Utils.isInputFilled(secondWordInput.getText().toString())) {
                        if (firstWordValid && secondWordValid) {
                            mnemonicPresenter.saveMnemonic(mnemonicData);
                        } else {
                            Utils.showMessage(getString(R.string.wordsinvalid));
                        }
                    } else {
                        Utils.showMessage(getString(R.string.wordsinvalid));
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setpaperkey, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> response) {

    }

    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> response) {

    }

    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> response) {

    }

    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response) {
        // The response content is not read; any call here counts as a successful save.
        onPaperKeySaved();
    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    /**
     * Casts the Context kept in onAttach, so the host must be AuthActivity.
     */
    @Override
    public void onLoading(boolean loading) {
        ((AuthActivity) context).setLoading(loading);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This screen does not use the remaining WalletCallback results, so they are left empty.
     */
    @Override
    public void onError(String message) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onChatUsers(ArrayList<ChatDBUser> chatusers) {

    }
}
