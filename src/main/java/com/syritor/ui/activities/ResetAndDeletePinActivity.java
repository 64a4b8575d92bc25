/*
 * Wallet settings screen with two rows, reset PIN and delete wallet. Reset opens ResetPinActivity.
 * Delete first checks the stored verification model: no model or a new user gets an info dialog, a
 * user with a mnemonic goes to DeleteWalletActivity, and any other user gets a confirmation dialog
 * that sends a delete request through WalletPresenter. This activity is the presenter's view, so
 * loading toggles the progress dialog and the response opens a final dialog whose close icon
 * deletes the wallet locally and finishes.
 */
package com.syritor.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.BaseResponseCallback;
import com.syritor.dialogs.DialogListener;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.DeleteWalletRequest;
import com.syritor.model.response.BaseResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.WalletPresenter;
import com.syritor.ui.deletewallet.DeleteWalletActivity;
import com.syritor.ui.resetpin.ResetPinActivity;
import com.syritor.util.BasicUtils;
import com.syritor.util.Utils;

import retrofit2.Response;

public class ResetAndDeletePinActivity extends ProgressActivity implements BaseResponseCallback {

    private RelativeLayout resetPinLayout, deletePinLayout;
    private WalletPresenter walletPresenter;
    private DataRepository dataRepository;
    private AppCompatTextView toolbarTitle;

    private void deleteWalletFromDb() {
        Utils.deleteWalletFromDB();
    }

    /**
     * Must run before setToolbarText and setClickListeners, which use the views found here.
     */
    private void initViews() {
        resetPinLayout = findViewById(R.id.rl_reset_pin);
        deletePinLayout = findViewById(R.id.rl_delete_pin);
        LinearLayout llResetDeleteItems = findViewById(R.id.ll_reset_delete_item);
        toolbarTitle = findViewById(R.id.ah_tvTitle);
    }

    private void onResetPinClick(View view) {
        openResetPin();
    }

    private void onDeletePinClick(View view) {
        onDeleteWalletClick();
    }

    /**
     * The dialog is dismissed before the local delete and finish so it is not left attached to a
     * finishing activity.
     */
    private void onDeleteConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        deleteWalletFromDb();
        finish();
    }

    /**
     * Example: a model with isNewUser false and isMnemonicSet false takes the confirm-dialog path;
     * with isMnemonicSet true the deletion is handed to DeleteWalletActivity instead.
     */
    private void onDeleteWalletClick() {
        VerificationUserModel model = Utils.getVerificationModel();
        if (model == null || model.getIsNewUser()) {
            showNoWalletDialog();
            return;
        }
        if (!model.getIsMnemonicSet()) {
            showDeleteConfirmDialog();
        } else {
            startActivity(new Intent(this, DeleteWalletActivity.class));
        }
    }

    private void openResetPin() {
        startActivity(new Intent(this, ResetPinActivity.class));
    }

    /**
     * The request carries the stored user's country code and phone number. Any exception, such as
     * a missing user, is only logged, so no request is sent and no dialog or message follows.
     */
    private void requestDeleteWallet() {
        try {
            DeleteWalletRequest deleteWalletRequest = new DeleteWalletRequest();
            deleteWalletRequest.setCountryCOde(dataRepository.getUser().getCountryCode());
            deleteWalletRequest.setPhoneNo(dataRepository.getUser().getPhoneNo());
            walletPresenter.deleteWallet(deleteWalletRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setClickListeners() {
        resetPinLayout.setOnClickListener(v -> onResetPinClick(v));
        deletePinLayout.setOnClickListener(v -> onDeletePinClick(v));
    }

    private void setToolbarText(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Only the positive button sends the delete request; cancel just closes the dialog.
     */
    private void showDeleteConfirmDialog() {
        BasicUtils.showAlertDialog(ResetAndDeletePinActivity.this, getString(R.string.message),
                getString(R.string.your_pin_delete), new DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        requestDeleteWallet();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, true, getString(R.string.yes_proceed).toUpperCase(), getString(R.string.cancel).toUpperCase());
    }

    /**
     * Informational only: every button dismisses and nothing is deleted.
     */
    private void showNoWalletDialog() {
        BasicUtils.showAlertDialog(ResetAndDeletePinActivity.this, getString(R.string.message),
                getString(R.string.no_wallet_address), new DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, false, getString(R.string.ok).toUpperCase(), "");
    }

    /**
     * Reuses the paper-key validation layout with its text replaced. It is non-cancelable, so the
     * close icon is the only way out, and tapping it completes the local wallet deletion.
     */
    private void showPinDeleteDialog() {
        Dialog dialog = new Dialog(ResetAndDeletePinActivity.this);
        dialog.setContentView(R.layout.fragment_paper_key_validation_dialog);
        ImageView imageView = dialog.findViewById(R.id.iv_fragment_paper_key_validation_dialog_close);
        TextView resetTextView = dialog.findViewById(R.id.textView2);
        resetTextView.setText(getString(R.string.pin_delete));
        imageView.setOnClickListener(v -> {
            onDeleteConfirmed(dialog, v);
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Presenter loading state drives a non-cancelable progress dialog.
     */
    @Override
    public void onLoading(boolean isLoading) {
        if (isLoading)
            showProgress(false);
        else
            hideProgress();
    }

    @Override
    public void onSessionExpired() {
    }

    /**
     * Presenter messages produce no UI on this screen.
     */
    @Override
    public void onMessage(String message) {
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Gives the presenter this activity as its context.
     */
    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_delete_pin_activity);

        // The presenter gets its view before any click can trigger a request.
        dataRepository = new DataRepository();
        walletPresenter = new WalletPresenter();
        walletPresenter.setView(this);

        initViews();
        setToolbarText(getString(R.string.wallet_settings));
        setClickListeners();
    }

    /**
     * Any response to the delete request opens the final dialog; its contents are not examined.
     */
    @Override
    public void onBaseResponse(BaseResponse response) {
        showPinDeleteDialog();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }
}
