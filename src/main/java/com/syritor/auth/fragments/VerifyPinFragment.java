/*
 * Verifies a six-digit PIN typed on the custom keyboard: when the text watcher sees six characters
 * inserted at once, it sends the PIN through the auth presenter, and the outcome arrives in
 * onUsersUpdated. That callback routes on the is_register argument and the auth activity's intent
 * extra. A registration either saves the returned user into Realm and preferences or moves on to
 * the paper-key or main screens; a PIN check opens transaction details or the main activity; other
 * flows restart the auth activity. An expired session triggers a token refresh, whose callback
 * stores the token and repeats the call named by a shared constant. The fragment's Realm is opened
 * in initViews and closed in onDestroyView.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.WalletCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.PinPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Response;

public class VerifyPinFragment extends BaseFragment implements AuthCallback, WalletCallback {
    /**
     * Used only to refresh the token when the session expires.
     */
    private TokenRefreshPresenter otpPresenter;
    private VerificationUserModel verificationUser;
    private Realm realm;
    /**
     * Holds the last submitted PIN; showMnemonicStep stores it as the mnemonic data's password.
     */
    private String pin = "";
    private AuthPresenter2 pinRequestPresenter;
    private Context context;
    /**
     * Arguments are kept from initViews so onUsersUpdated can read the is_register flag.
     */
    private Bundle arguments;
    private PinPresenter walletRestorePresenter;

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) { }

    @Override
    public void onSessionExpired() {
        // The refresh reports to onTokenRefreshed, which resumes the call named by
        // Constants.REFRESH_AUTHTOKEN_CALLBACK_API.
        otpPresenter.refreshToken();

    }

    /**
     * Opens a fresh AuthActivity in the reset-PIN flow. The current activity is finished unless it
     * is a PIN check, in which case it stays underneath the reset screen.
     */
    private void navigateToForgotPin(View view) {
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("authIntentExtra", Constants.TXN_RESET_PIN);
        startActivity(intent);
        if (!((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase(Constants.PIN_CHECK))
            ((AuthActivity) context).finish();
    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {
        // During registration, an authorization key of "1" (set by SetPinFragment2 for existing
        // users coming through getStarted) means the returned user must be saved first. Any other
        // key goes straight to the paper-key or main step.
        if (arguments != null && arguments.getBoolean("is_register", false)) {
            if (AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
                saveRegisteredUser(response);
            } else
                proceedAfterPinSet();

        } else {
            if (((AuthActivity) context).getAuthIntentExtra().equalsIgnoreCase(Constants.PIN_CHECK)) {
                // A PIN check opens TransactionDetailsActivity with the activity's intentKey when
                // shouldShowTransaction is set, and otherwise starts the main activity.
                if (((AuthActivity) context).shouldShowTransaction) {
                    Intent intent = new Intent(getContext(), TransactionDetailsActivity.class);
                    intent.putExtra("key", ((AuthActivity) context).intentKey);
                    startActivity(intent);
                    getContext().finish();
                } else {
                    Utils.startMainActivity((AuthActivity) context, false);
                }
            } else {
                // Other flows restart AuthActivity with CLEAR_TOP, forward a chatDBUser extra from
                // the current intent if it has one, then finish the current activity.
                Intent intent = new Intent(context, AuthActivity.class);

                Intent parentIntent = ((AuthActivity) context).getIntent();
                if (parentIntent.getExtras() != null) {
                    if (parentIntent.hasExtra("chatDBUser")) {
                        ChatDBUser chatDBUser = parentIntent.getParcelableExtra("chatDBUser");
                        intent.putExtra("chatDBUser", chatDBUser);
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ((AuthActivity) context).finish();
            }
        }

    }

    @Override
    public void onMessage(String message) {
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
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> feeResponse) {

    }


    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> response) {

    }

    @Override
    public void onLoading(boolean showProgressBar) {
        ((AuthActivity) context).setLoading(showProgressBar);
    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> response) {

    }


    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }


    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The token is stored first. VALIDATE_PIN re-sends the PIN unless the authorization key is
        // still the "1" marker, MNEMONICLISTDATA reloads the mnemonic list, and any other value
        // only stores the token.
        DataRepository.storeToken(response);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("VALIDATE_PIN") && !AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
            pinRequestPresenter.setOrVerifyPin(new SetPinRequest(verificationUser), false);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("MNEMONICLISTDATA"))
            walletRestorePresenter.getMnemonicList();
    }

    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setpin, container, false);

        initViews(view);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initViews opens a new Realm on every view creation, so each one is closed when its view
        // goes.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }


    /**
     * Users whose mnemonic is already set go to the main app; the others go to
     * ReadPaperKeyFragment first.
     */
    private void proceedAfterPinSet() {
        if (verificationUser.getIsMnemonicSet()) {
            startMainApp();
        } else {
            showMnemonicStep();
        }
    }

    private void showMnemonicStep() {

        // Reuses this fragment's own argument bundle. The mnemonic data under
        // Constants.MNEMONICDATA, which must be present, gets the PIN as its password, the input
        // is cleared, and the same bundle becomes ReadPaperKeyFragment's arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            MnemonicResponse mnemonicResponse = (MnemonicResponse) bundle.get(Constants.MNEMONICDATA);
            mnemonicResponse.setPassword(pin);
            pinInput.setText("");
            Fragment fragment = new ReadPaperKeyFragment();
            bundle.putSerializable(Constants.MNEMONICDATA, mnemonicResponse);
            fragment.setArguments(bundle);
            FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
        }
    }

    private void startMainApp() {
        Utils.startApp(getActivity(), false);
    }

    private void setScreenTitle(String title) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(title);
        }
    }


    /**
     * Shows the server message, then takes the first returned UserModel and stamps its user with
     * the verification user's id and the model's status message.
     */
    private void saveRegisteredUser(Response<JsonArrayResponse<UserModel>> response) {
        Utils.showMessage(response.body().message);
        UserModel userModel = response.body().list.get(0);
        userModel.getUser().setUserId(verificationUser.getUserId());
        userModel.getUser().setStatusMessage(userModel.getStatusMessage());
        // One async transaction empties the User, UserSettings, ChatUser, StatusMessageModel and
        // UserModel tables and inserts the new model, so only this user remains. saveLoginData
        // runs only after the transaction succeeds.
        realm.executeTransactionAsync(realm -> {
                    RealmResults<User> userRealmResults = realm.where(User.class).findAll();
                    userRealmResults.deleteAllFromRealm();
                    RealmResults<UserSettings> userSettingsRealmResults = realm.where(UserSettings.class).findAll();
                    userSettingsRealmResults.deleteAllFromRealm();
                    RealmResults<ChatUser> chatUserRealmResults = realm.where(ChatUser.class).findAll();
                    chatUserRealmResults.deleteAllFromRealm();

                    RealmResults<StatusMessageModel> statusMessageModelRealmResults =
                            realm.where(StatusMessageModel.class).findAll();
                    statusMessageModelRealmResults.deleteAllFromRealm();

                    RealmResults<UserModel> userModelRealmResults = realm.where(UserModel.class).findAll();
                    userModelRealmResults.deleteAllFromRealm();

                    realm.insertOrUpdate(userModel);
                }
                , () -> saveLoginData(userModel), error -> {
                });
    }

    /**
     * Kept as a field so showMnemonicStep can clear the entry.
     */
    private AppCompatEditText pinInput;

    private void initViews(View view) {
        // Opened on each view creation without checking for an existing instance; onDestroyView
        // closes it.
        realm = Realm.getDefaultInstance();
        setScreenTitle(getString(R.string.verify_Identity));
        AppCompatTextView messageText = view.findViewById(R.id.fs_tvMessage);
        messageText.setText(getString(R.string.identity_verify_msg));
        pinInput = view.findViewById(R.id.setpin_frag_inputOtp);
        KeyBoard keyBoard = view.findViewById(R.id.fp_keyboard);
        keyBoard.setView(pinInput);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, not the field length, so this
                // fires only when one change inserts six characters. If no arguments supplied a
                // verification user, an empty one is created here.
                if (count == 6) {
                    pin = s.toString();
                    if (verificationUser == null)
                        verificationUser = new VerificationUserModel();
                    verificationUser.setPin(pin);
                    pinRequestPresenter.setOrVerifyPin(new SetPinRequest(verificationUser), false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Arguments are read after the watcher is attached; the watcher needs verificationUser and
        // the presenter only once text arrives.
        Bundle bundle = getArguments();
        this.arguments = bundle;
        if (bundle != null) {
            verificationUser = (VerificationUserModel) bundle.get("verification_user");
        }
        // Presenters are bound whether or not arguments exist. The token presenter handles session
        // expiry, and the PIN presenter serves the mnemonic-list retry.
        pinRequestPresenter = new AuthPresenter2();
        pinRequestPresenter.setView(this);
        otpPresenter = new TokenRefreshPresenter();
        otpPresenter.setView(this);
        walletRestorePresenter = new PinPresenter();
        walletRestorePresenter.setView(this);
        view.findViewById(R.id.fvtp_tvForgetPin).setOnClickListener(view1 -> navigateToForgotPin(view1));
    }

    /**
     * Storing the access token replaces the "1" marker, so later registration calls to
     * onUsersUpdated take the proceedAfterPinSet path. After that, getStarted continues to the
     * paper-key or main step, restoreWallet opens the app, and other extras stop after storing.
     */
    private void saveLoginData(UserModel userModel) {
        AppPref.setRefreshToken(userModel.getToken().getRefreshToken());
        AppPref.setAuthorizationKey(userModel.getToken().getAccessToken());
        AppPref.setUser(userModel.getUser());
        if (getActivity() != null) {
            if (((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase("getStarted")) {
                proceedAfterPinSet();
            } else if (((AuthActivity) getActivity()).getAuthIntentExtra().equalsIgnoreCase("restoreWallet"))
                Utils.startApp(getActivity(), false);
        }

    }


}
