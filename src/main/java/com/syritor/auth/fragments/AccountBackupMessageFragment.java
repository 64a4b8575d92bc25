/*
 * Shows the account-backup step of registration. The next button asks a PinPresenter for the
 * mnemonic list, and the reply slides in a VerifyPinFragment carrying the first mnemonic entry,
 * the verification user from this fragment's arguments and a registration flag. The restore button
 * instead starts a new AuthActivity in PIN-reset mode. Loading and message callbacks go to the
 * hosting AuthActivity and Utils, and the other WalletCallback methods do nothing.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

import java.util.ArrayList;

import retrofit2.Response;

public class AccountBackupMessageFragment extends BaseFragment implements WalletCallback {


    private Context context;
    private PinPresenter pinPresenter;
    /**
     * Read from the "verification_user" argument in onCreateView and handed on to
     * VerifyPinFragment without change; stays null when no arguments were set.
     */
    private VerificationUserModel verificationUser;

    public AccountBackupMessageFragment() {
    }

    private void showMnemonic(Response<JsonArrayResponse<MnemonicResponse>> body) {

        Fragment fragment = new VerifyPinFragment();

        Bundle bundle = new Bundle();

        // Only the first entry of the response list is passed on, so the body must be non-null and
        // hold at least one entry or this line throws.
        bundle.putSerializable(Constants.MNEMONICDATA, body.body().list.get(0));

        bundle.putSerializable("verification_user", verificationUser);

        bundle.putBoolean("is_register", true);

        fragment.setArguments(bundle);

        FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);

    }


    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    /**
     * Casts the context saved in onAttach, so the host must be an AuthActivity and the fragment
     * must still be attached when the presenter reports.
     */
    @Override
    public void onLoading(boolean isLoading) {
        ((AuthActivity) context).setLoading(isLoading);
    }

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {
        // The presenter answers getMnemonicList through this callback; onMnemonics is a separate
        // callback and is left empty.
        showMnemonic(response);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_accountbackupmessage, container, false);
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.account_setup));
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            verificationUser = (VerificationUserModel) bundle.get("verification_user");
        }
        pinPresenter = new PinPresenter();
        // The presenter is created here, so handleClick must not run before onCreateView or the
        // presenter is still null.
        pinPresenter.setView(this);
        return mView;
    }

    /**
     * Click target for the layout's buttons; any other view id falls through the switch with no
     * effect.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.fabm_btnNext:
                // The reply arrives later in onMnemonicList, which does the navigation.
                pinPresenter.getMnemonicList();
                break;
            case R.id.fabm_btnrestore:
                Intent intent=new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("authIntentExtra", Constants.TXN_RESET_PIN);
                // Because the activity, not this fragment, starts it, the result for request code
                // 602 is delivered to the host activity's onActivityResult.
                getActivity().startActivityForResult(intent, 602);
                break;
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
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> mnemonicResponse) {

    }

    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> networkFeeResponse) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> refreshTokenResponse) {

    }

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> userResponse) {

    }

    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> verifyEstimationRes) {

    }

    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> verifyWalletResponse) {

    }
}
