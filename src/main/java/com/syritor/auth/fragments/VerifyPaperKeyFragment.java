/*
 * Collects a paper key typed into a three-column grid of words and joins it into a seed for the
 * verification user received in the arguments. setupViews reads that user and creates the
 * PinPresenter with this fragment as its view. onClick checks that no word is blank before it
 * fills the seed and asks the presenter to check the mnemonic. The presenter answers through the
 * WalletCallback methods, and onMnemonics moves on to SetPinFragment2 with the same user. onAttach
 * must run before onLoading, because the loading state goes through the stored context, which is
 * cast to AuthActivity.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.WalletCallback;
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
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;
import com.syritor.adapters.PaperKeyAdapter;
import com.syritor.chat.list.BaseFragment;

import java.util.ArrayList;

import retrofit2.Response;

public class VerifyPaperKeyFragment extends BaseFragment implements WalletCallback {
    private Context context;
    PaperKeyAdapter paperKeyAdapter;
    /**
     * Position of the first blank word found by hasEmptyWord, or -1 before any is found; a later
     * check that finds no blank word does not reset it.
     */
    int selectedWordIndex = -1;
    private PinPresenter pinPresenter;
    private VerificationUserModel verificationUser;

    private void setupViews(View view) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.paper_key));
        }
        RecyclerView gvPaperKey = view.findViewById(R.id.fvpk_gvPaperkey);
        // Words are laid out three per row, so a twelve-word key fills four rows.
        gvPaperKey.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        AppCompatTextView tvMsg = view.findViewById(R.id.fvpk_tvMessage);
        tvMsg.setText(getString(R.string.resetpin_paperkey_msg));
        paperKeyAdapter = new PaperKeyAdapter(getActivity());
        gvPaperKey.setAdapter(paperKeyAdapter);
        // The presenter and the verification user are only set up when arguments were supplied,
        // and onClick relies on both.
        Bundle data = getArguments();
        if (data != null) {
            verificationUser = (VerificationUserModel) data.get("verification_user");
            pinPresenter = new PinPresenter();
            pinPresenter.setView(this);
        }
    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    public void onChatUsers(ArrayList<ChatDBUser> dbUsers) {
    }

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {

    }

    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response) {
        // The response is not inspected here; the same verification user is passed on under the
        // same "verification_user" key that setupViews reads.
        Fragment nextFragment = new SetPinFragment2();
        Bundle data = new Bundle();
        data.putSerializable("verification_user", verificationUser);
        nextFragment.setArguments(data);
        FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, nextFragment);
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
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    public void onClick(View view) {
        if (view.getId() == R.id.fvpk_btnNext) {
            if (hasEmptyWord()) {
                // The number in the message is one-based, so a blank third word (index 2) is
                // reported as 3.
                Utils.showMessage(getString(R.string.error_input_paperkey) + " " + (selectedWordIndex + 1));
            } else {
                // Each word is trimmed and followed by one space, and the final trim drops the
                // last space, so the words "a" and " b " give the seed "a b".
                String keyWords = "";
                String[] array = paperKeyAdapter.getKeyWords();
                for (String array1 : array) {
                    keyWords = keyWords + array1.trim() + " ";
                }
                verificationUser.setSeed(keyWords.trim());
                pinPresenter.checkMnemonic(verificationUser);
            }
        }
    }

    /**
     * Walks the adapter's words in order and stops at the first exactly empty string, storing its
     * index for the error message. It returns false when every word is non-empty, and also when
     * the array has no entries.
     */
    public boolean hasEmptyWord() {
        String[] keyWords = paperKeyAdapter.getKeyWords();
        for (int i = 0; i < keyWords.length; i++) {
            if (keyWords[i].equals("")) {
                selectedWordIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the context saved in onAttach, cast to AuthActivity, so this fragment must be hosted by
     * that activity.
     */
    @Override
    public void onLoading(boolean loading) {
        ((AuthActivity) context).setLoading(loading);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container; setupViews wires the grid and reads the arguments before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_verifypaperkey, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDone() {

    }
}
