/*
 * Collects a new six-digit PIN twice on a custom keypad. When both entries match, it puts the PIN
 * into the ChangePinRequest from the "changepindata" argument and sends it through a PinPresenter.
 * On session expiry a TokenRefreshPresenter fetches a new token, and onTokenRefreshed stores it
 * and resends the request when the recorded callback name is "CHANGE_PIN". onUsers reports success
 * and leaves the screen, while onMessage resets the entry and reopens PIN change. Every host call
 * casts to SupportActivity.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.WalletCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.ChangePinRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.presenter.PinPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AnimationHelper;
import com.syritor.util.Constants;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

public class SetPinFragment extends BaseFragment implements AuthCallback, WalletCallback {


    private Context context;
    /**
     * Holds the first entry between the two passes; while it is empty or null, the next six-digit
     * entry is taken as the first one.
     */
    private String firstPin;
    private String confirmPin;
    /**
     * Supplied by the caller through the arguments; only its new password is filled in here before
     * it is sent.
     */
    private ChangePinRequest changePinRequest;
    private Realm realm;
    private PinPresenter changePinPresenter;
    /**
     * Used only to refresh the auth token after a session expiry.
     */
    private TokenRefreshPresenter pinPresenter;

    public SetPinFragment() {
    }

    private void initViews(View v) {
        // Opened here and closed in onDestroyView, so each view creation pairs one
        // getDefaultInstance with one close.
        realm = Realm.getDefaultInstance();
        Bundle bundle = getArguments();
        // Both presenters are created only when arguments exist, so this fragment must be opened
        // with a bundle that holds the request.
        if (bundle != null) {
            changePinRequest = (ChangePinRequest) bundle.get("changepindata");
            changePinPresenter = new PinPresenter();
            changePinPresenter.setView(this);
            pinPresenter = new TokenRefreshPresenter();
            pinPresenter.setView(this);
        }
        setToolbarTitle(getString(R.string.changepin_title));
        AppCompatTextView tvMessage = (AppCompatTextView) v.findViewById(R.id.fs_tvMessage);
        tvMessage.setText(getString(R.string.changepin_msg));

        AppCompatEditText tvInputPin = (AppCompatEditText) v.findViewById(R.id.setpin_frag_inputOtp);
        KeyBoard keyboard = (KeyBoard) v.findViewById(R.id.fp_keyboard);
        // The keypad writes its digits into this field, and the watcher below reacts to them.
        keyboard.setView(tvInputPin);
        tvInputPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the length of the text inserted by this one edit, not the length of the
                // field, so the branch runs only when a single edit inserts six characters.
                if (count == 6) {
                    if (!StringUtility.validateString(firstPin)) {
                        firstPin = s.toString();
                        tvMessage.setText(getString(R.string.reenterpin_msg));
                        setToolbarTitle(getString(R.string.reenter_pin));
                        // Clearing the field fires this watcher again with count 0, so the branch
                        // is not re-entered and the second entry starts from an empty field.
                        tvInputPin.setText("");
                    } else {
                        tvInputPin.setText("");
                        confirmPin = s.toString();
                        // For example, 123456 followed by 123456 sends the request, while 123456
                        // followed by 654321 goes to the else branch and restarts from the first
                        // prompt.
                        if (firstPin.equalsIgnoreCase(confirmPin)) {
                            changePinRequest.setNewPassword(confirmPin);
                            changePinPresenter.changePin(changePinRequest);
                        } else {
                            // Clearing firstPin makes the next six-digit entry count as a first
                            // entry again.
                            firstPin = "";
                            confirmPin = "";
                            AnimationHelper.applyWobbleAnimation(tvInputPin);
                            Utils.showMessage(getString(R.string.pin_mismatch_error_msg));
                            tvMessage.setText(getString(R.string.changepin_msg));
                            setToolbarTitle(getString(R.string.changepin_title));
                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Uses the context saved in onAttach, so the host must be a SupportActivity.
     */
    private void setToolbarTitle(String message) {
        ((SupportActivity) context).setTitle(message);
    }


    @Override
    public void onSessionExpired() {
        // The new token comes back through onTokenRefreshed, which retries the PIN change.
        pinPresenter.refreshToken();
    }

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) {
        String msg = response.body().message;
        // Maps the server code PIN_CHANGED_SUCCESS to localized text and shows any other message
        // as received; the response body must be non-null.
        Utils.showMessage(msg.equalsIgnoreCase("PIN_CHANGED_SUCCESS") ? getString(R.string.pin_change) : msg);
        ((SupportActivity) context).onBackPressed();
    }

    @Override
    public void onMessage(String message) {
        // Resetting firstPin puts the watcher back in first-entry state before the PIN-change
        // screen is opened again.
        firstPin = "";
        Utils.showMessage(message);
        ((SupportActivity) context).onBackPressed();
        ((SupportActivity) context).openPinChange();
    }

    @Override
    public void onLoading(boolean isLoading) {
        ((SupportActivity) context).handleProfileVisibility(isLoading);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_setpin, container, false);
        initViews(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Skips the close when the Realm was never opened or is already closed; setting it to null
        // afterwards keeps a repeated call from closing it twice.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
        super.onDestroyView();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // Stores the token, then resends the change request only when the pending refresh was
        // recorded under the "CHANGE_PIN" callback name.
        DataRepository.storeToken(response);
        if(Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("CHANGE_PIN")){
            changePinPresenter.changePin(changePinRequest);
        }
    }

    @Override
    public void onChatUsers(ArrayList<ChatDBUser> chatDBUsers) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> mnemonicResponse) {

    }

    @Override
    public void onOtpLimitReached(String waitTime) {

    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> networkFeeResponse) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> verifyEstimationRes) {

    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> verifyWalletResponse) {

    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }
}
