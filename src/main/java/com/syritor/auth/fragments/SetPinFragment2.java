/*
 * Runs a two-entry six-digit PIN flow inside the auth activity: the first complete entry is kept
 * in pin, and a matching second entry goes out either as a PIN reset through the PIN presenter
 * (restore-wallet and reset-PIN flows) or as a set-PIN request through the auth presenter.
 * Existing users outside those flows have their first entry sent straight for verification
 * instead. The auth activity's intent extra picks the branch at each step. The presenters report
 * back through the callback methods, where user responses mark the stored verification user as no
 * longer new and then move on to the seed-phrase screen or finish with an OK result. A Realm
 * instance opened in initViews is used by these callbacks and closed in onDestroy.
 */
package com.syritor.auth.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.WalletCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.PinPresenter;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.newwallet.SeedPhraseFragment;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AnimationHelper;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.poovam.pinedittextfield.CirclePinField;
import com.poovam.pinedittextfield.PinField;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

public class SetPinFragment2 extends BaseFragment implements AuthCallback, WalletCallback {

    private VerificationUserModel verificationUser;
    /**
     * Holds the first complete entry. While StringUtility.validateString rejects it, the next
     * six-character entry counts as a first entry again, which is why onMessage and a mismatch
     * reset it to empty.
     */
    private String pin;
    /**
     * Holds the second entry. submitPin sends this value, and onConfirmClicked refuses to submit
     * until it is non-empty.
     */
    private String confirmPin;
    private AuthPresenter2 pinRequestPresenter;
    private PinPresenter walletRestorePresenter;
    private Realm realm;
    private Context context;
    private TextView cancelButton;
    private LinearLayout confirmButton;

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) {
        handleUserResponse(response);

    }

    /**
     * Shared by onUsers and onUsersUpdated: marks the first stored VerificationUserModel as no
     * longer new, then routes on the auth activity's intent extra. Extras other than setUpPin and
     * reset-PIN stop after the Realm update.
     */
    private void handleUserResponse(Response<JsonArrayResponse<UserModel>> response) {
        realm.executeTransaction(realm -> {
            VerificationUserModel model = realm.where(VerificationUserModel.class).findFirst();
            if (model != null) {
                model.setIsNewUser(false);
                realm.insertOrUpdate(model);
            }
        });

        if (getActivity() != null) {
            if (((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase("setUpPin")) {
                // Hands over the verification user under the same verification_user key this
                // fragment reads its own arguments from.
                Fragment fragment = new SeedPhraseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("verification_user", verificationUser);
                fragment.setArguments(bundle);
                FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
            } else if (((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase(Constants.TXN_RESET_PIN)) {
                Utils.showMessage(response.body().message);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {
        handleUserResponse(response);
    }

    @Override
    public void onMessage(String message) {
        // Clearing pin makes the next complete entry a first entry, so after any presenter message
        // the user starts over instead of confirming.
        pin = "";
        Utils.showMessage(message);
    }

    @Override
    public void onOtpLimitReached(String message) {
        pinRequestPresenter.showError(String.format(getString(R.string.otp_limit_reached), message));
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onChatUsers(ArrayList<ChatDBUser> users) {

    }

    @Override
    public void onError(String message) {


    }

    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }


    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onLoading(boolean showProgressBar) {
        ((AuthActivity) context).setLoading(showProgressBar);
    }

    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> feeResponse) {

    }

    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> response) {

    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> response) {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }


    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the AuthActivity casts in onLoading, initViews and submitPin, so the host must
        // be an AuthActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setup_new_pin, container, false);

        initViews(view);


        return view;
    }




    private void initViews(final View view) {
        // Reuses an open Realm and opens a new one only when none exists or it was closed;
        // onDestroy closes it.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }

        Bundle bundle = getArguments();
        // Presenters are created and bound only when arguments were passed, and the verification
        // user comes from the same bundle.
        if (bundle != null) {
            verificationUser = (VerificationUserModel) bundle.get("verification_user");
            pinRequestPresenter = new AuthPresenter2();
            pinRequestPresenter.setView(this);
            walletRestorePresenter = new PinPresenter();
            walletRestorePresenter.setView(this);
        }

        setScreenTitle(getString(R.string.setpin_title));
        AppCompatTextView messageText = view.findViewById(R.id.fs_tvMessage);
        cancelButton = view.findViewById(R.id.txt_bottom_cancel);
        confirmButton = view.findViewById(R.id.fp_confirm_pin);
        // Without a passed-in user the person is treated as new, so their entry needs
        // confirmation.
        if (verificationUser == null) {
            verificationUser = new VerificationUserModel();
            verificationUser.setIsNewUser(true);
        }
        // An existing user arriving through getStarted sees the verify-identity texts. The
        // authorization key is set to "1", the marker VerifyPinFragment checks before saving a
        // registered user and before re-sending PIN verification after a token refresh.
        if (!verificationUser.getIsNewUser()) {
            if (((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase("getStarted")) {
                setScreenTitle(getString(R.string.verify_Identity));
                messageText.setText(getString(R.string.identity_verify_msg));
                AppPref.setAuthorizationKey("1");
            }
        }
        CirclePinField mPinFieldView = view.findViewById(R.id.setpin_frag_inputOtp);
        KeyBoard keyBoard = view.findViewById(R.id.fp_keyboard);
        keyBoard.setView(mPinFieldView);
        // The first complete entry sets the PIN (or verifies it for existing users), the second confirms it
        mPinFieldView.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String myStringValue) {
                // Completions of any length other than six are ignored but still report true.
                if (myStringValue.length() == 6) {
                    if (!StringUtility.validateString(pin)) {
                        pin = myStringValue.toString();
                        // New users and the restore-wallet and reset-PIN flows need a confirming
                        // second entry, so the field is cleared, the confirm button is shown and
                        // cancel is relabelled Back. Other users have this single entry sent for
                        // verification with false as the second argument, and there is no
                        // confirmation step.
                        if (verificationUser.getIsNewUser() || ((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase("restoreWallet") || ((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase(Constants.TXN_RESET_PIN)) {
                            mPinFieldView.setText("");
                            messageText.setText(getString(R.string.confirm_your_pin));
                            confirmButton.setVisibility(View.VISIBLE);
                            cancelButton.setText(getString(R.string.back));
                        } else {
                            verificationUser.setPin(pin);
                            pinRequestPresenter.setOrVerifyPin(new SetPinRequest(verificationUser), false);
                        }
                    } else {
                        // Second entries are acted on only in the same three cases. For other
                        // users pin stays set, so later entries do nothing here until onMessage
                        // clears it.
                        if (verificationUser.getIsNewUser() || ((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase("restoreWallet") || ((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase(Constants.TXN_RESET_PIN)) {
                            confirmPin = myStringValue.toString();
                            // Matching entries are submitted at once, except in setUpPin, where
                            // the confirm button submits. For example, 123456 then 123456 in
                            // restoreWallet goes straight to submitPin, while 123456 then 654321
                            // clears both and restores the set-PIN prompt.
                            if (pin.equalsIgnoreCase(confirmPin)) {
                                if (((AuthActivity) getActivity()) != null && !((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase("setUpPin")) {
                                    submitPin();

                                }
                            } else {
                                pin = "";
                                confirmPin = "";
                                AnimationHelper.applyWobbleAnimation(mPinFieldView);
                                // This braceless if governs only setVisibility; the cancel label
                                // and messages below are reset on every mismatch.
                                if (getActivity() != null && ((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase("setUpPin"))
                                    confirmButton.setVisibility(View.INVISIBLE);
                                cancelButton.setText(getString(R.string.cancel));
                                Utils.showMessage(getString(R.string.pin_mismatch_error_msg));
                                messageText.setText(getString(R.string.set_pin));
                                setScreenTitle(getString(R.string.setpin_title));
                            }
                        }
                    }
                }
                return true;
            }
        });
        // Cancel finishes the activity whatever its label, including when it reads Back.
        cancelButton.setOnClickListener(view1 -> onCancelClicked(view1));
        confirmButton.setOnClickListener(view1 -> onConfirmClicked(mPinFieldView, view1));
    }

    private void onCancelClicked(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Submits only when the field holds six characters and a confirming entry exists. The field
     * was cleared after the first entry, so its text here is the second entry.
     */
    private void onConfirmClicked(CirclePinField mPinFieldView, View view) {
        if (!TextUtils.isEmpty(mPinFieldView.getText()) && mPinFieldView.getText().length() == 6 && !TextUtils.isEmpty(confirmPin))
            submitPin();
    }


    /**
     * Restore-wallet and reset-PIN send the confirmed PIN as the new password, with the seed
     * trimmed, through PinPresenter.resetPin; this needs getSeed to be non-null. Other flows set
     * it as the PIN and call setOrVerifyPin with true, against false on the verification-only
     * path.
     */
    private void submitPin() {
        if (((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase("restoreWallet") || ((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase(Constants.TXN_RESET_PIN)) {
            verificationUser.setNewPassword(confirmPin);
            verificationUser.setSeed(verificationUser.getSeed().trim());
            walletRestorePresenter.resetPin(verificationUser);
        } else {
            verificationUser.setPin(confirmPin);
            pinRequestPresenter.setOrVerifyPin(new SetPinRequest(verificationUser), true);
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the open in initViews; handleUserResponse uses this same instance until here.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the fragment is detached from its activity.
     */
    private void setScreenTitle(String title) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(title);
        }
    }




}
