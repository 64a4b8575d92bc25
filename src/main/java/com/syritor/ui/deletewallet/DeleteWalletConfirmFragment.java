/*
 * Final step of the delete-wallet flow: reset leads through two dialogs, an erase prompt and then
 * an are-you-sure prompt, before WalletPresenter sends the delete request with the stored user's
 * country code and phone number. The presenter answers through the BaseResponseCallback methods:
 * onLoading drives the host activity's progress overlay and onBaseResponse shows the returned
 * message in a dialog that cannot be cancelled. Closing that dialog deletes the local wallet data
 * and finishes the activity, whatever the message said. Cancel pops back to the agreement step.
 */
package com.syritor.ui.deletewallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syritor.R;
import com.syritor.callback.BaseResponseCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.dialogs.DialogListener;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.DeleteWalletRequest;
import com.syritor.model.response.BaseResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.WalletPresenter;
import com.syritor.util.BasicUtils;
import com.syritor.util.Utils;

import retrofit2.Response;

public class DeleteWalletConfirmFragment extends BaseFragment implements BaseResponseCallback {

    private LinearLayout cancelLayout;
    private LinearLayout resetPinLayout;
    private Context context;
    private WalletPresenter presenter;
    private DataRepository dataRepository;

    /**
     * Reached only from the response dialog's close icon, so local data is removed only after a
     * server response has been shown, not when the request is first sent.
     */
    private void onDeleteDialogDismissed(Dialog dialog, View v) {
        dialog.dismiss();
        deleteWalletFromDb();
        getActivity().finish();
    }

    /**
     * Any exception while building or sending the request is printed and swallowed, leaving no
     * dialog from this method.
     */
    private void sendDeleteWalletRequest() {
        try {
            DeleteWalletRequest request = new DeleteWalletRequest();
            request.setCountryCOde(dataRepository.getUser().getCountryCode());
            request.setPhoneNo(dataRepository.getUser().getPhoneNo());
            presenter.deleteWallet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClearDataDialog() {
        // First dialog: the positive button chains into showConfirmDialog, the negative one only
        // closes it.
        BasicUtils.showAlertDialog(getActivity(), getString(R.string.clear_message), getString(R.string.clear_message_desc), new DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                showConfirmDialog();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, true, getString(R.string.erase).toUpperCase(), getString(R.string.cancel).toUpperCase());

    }

    private void showResponseDialog(BaseResponse response) {
        // A response arriving after the fragment is detached shows nothing, and the local wallet
        // is left in place.
        if (getActivity() != null) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.fragment_paper_key_validation_dialog);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.iv_fragment_paper_key_validation_dialog_close);
            TextView headerTv = dialog.findViewById(R.id.textView2);
            headerTv.setText(response.getMessage());
            closeDialog.setOnClickListener(v -> onDeleteDialogDismissed(dialog, v));

            // Not cancelable, so the close icon, which also runs the local delete, is the only way
            // out.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void showConfirmDialog() {
        // Second dialog: only its positive button sends the delete request.
        BasicUtils.showAlertDialog(getActivity(), getString(R.string.confrim_message), getString(R.string.confrim_mssg_desc), new DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                sendDeleteWalletRequest();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, true, getString(R.string.i_m_sure).toUpperCase(), getString(R.string.cancel).toUpperCase());
    }

    private void startClearFlow() {
        showClearDataDialog();
    }

    private void deleteWalletFromDb() {
        Utils.deleteWalletFromDB();
    }

    private void bindViews(View view) {
        cancelLayout = view.findViewById(R.id.ll_cancel);
        resetPinLayout = view.findViewById(R.id.ll_reset_pin);
    }

    private void onCancelClicked(View view) {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStackImmediate();
    }

    private void onResetPinClicked(View view) {
        startClearFlow();
    }

    /**
     * Requires the host to be DeleteWalletActivity, which owns the progress overlay.
     */
    @Override
    public void onLoading(boolean isLoading) {
        ((DeleteWalletActivity) context).updateProgress(isLoading);
    }

    /**
     * Session expiry, plain messages and token refresh are not handled on this screen.
     */
    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelLayout.setOnClickListener(view -> onCancelClicked(view));
        resetPinLayout.setOnClickListener(view -> onResetPinClicked(view));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delete_wallet_frag_three, container, false);
        // The repository and presenter are created with the view, and setView registers this
        // fragment for the presenter's callbacks before any request can be sent.
        dataRepository = new DataRepository();
        presenter = new WalletPresenter();
        presenter.setView(this);
        bindViews(v);
        return v;
    }

    @Override
    public void onBaseResponse(BaseResponse response) {
        showResponseDialog(response);
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
    }
}
