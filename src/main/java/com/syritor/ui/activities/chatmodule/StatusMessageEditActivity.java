/*
 * Lets the user type a status message, then either reuses a stored status with the same text or
 * creates a new one through StatusMessagePresenter, and returns the chosen status's text and id as
 * RESULT_OK. Realm stores the statuses and marks one of them with isActive, while the stored user
 * record and the XMPP vCard receive the new text. Presenter callbacks drive the flow: an added
 * status stores the list and returns its first entry, and an updated status returns
 * selectedStatus. When the session expires, the token is refreshed and the API call named in
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API is replayed.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.interfaces.chatinterface.StatusMessageCallback;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.User;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.StatusMessagePresenter;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.ui.activities.chatmodule.media.EditStatusFragment;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import retrofit2.Response;

public class StatusMessageEditActivity extends ProgressActivity implements StatusMessageCallback {

    private TokenRefreshPresenter progressHelper;
    private EditStatusFragment editStatusFragment;
    /**
     * Taken from the launch intent and passed to EditStatusFragment as its starting text.
     */
    private String initialStatus = "";
    private StatusMessagePresenter statusApi;
    /**
     * In-memory copy of the statuses; after an add, index 0 holds the new status returned by the
     * server.
     */
    private List<StatusMessageResponseModel> statusList = new ArrayList<>();
    /**
     * Opened in onCreate and closed in onDestroy; used for queries on the UI thread.
     */
    private Realm realm;
    /**
     * Set by the save click when the typed text matches a stored status; later read by
     * onStatusMessageUpdated and by the token-refresh replay.
     */
    private StatusMessageResponseModel selectedStatus;

    private void saveStatusToVCard(final String statusMessage){

        // Runs on a new thread because Smack's loadVCard and saveVCard are blocking network calls.
        // It sets statusMessage and statusTime (current UTC) on the user's own vCard, and any
        // failure is only logged.
        final Thread thread = new Thread(() -> {
            try{
                VCardManager vCardManager = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
                VCard vCard = vCardManager.loadVCard();
                vCard.setField("statusMessage",statusMessage);
                vCard.setField("statusTime",""+ DateUtils.getCurrentUTC());
                vCardManager.saveVCard(vCard);
            } catch (Exception e){
               e.printStackTrace();
            }
        });
        thread.start();
    }

    public static Intent createIntent(Context context, String status) {

        Intent intent = new Intent(context, StatusMessageEditActivity.class);
        intent.putExtra("status_message", status);
        return intent;
    }

    private void deactivateStatusMessages(Realm mrealm){

        // Runs inside the caller's transaction: clears the first active status found, then writes
        // every statusList entry, both the new one and the previously stored ones.
        StatusMessageResponseModel activeStatus = mrealm.where(StatusMessageResponseModel.class).equalTo("isActive", true).findFirst();
        if(activeStatus != null){
            activeStatus.setIsActive(false);
            mrealm.insertOrUpdate(activeStatus);
        }
        for(StatusMessageResponseModel statusMessageResponseModel: statusList){
            mrealm.insertOrUpdate(statusMessageResponseModel);
        }

    }

    private void returnFirstStatus(){
        // Requires a non-empty statusList; onStatusMessageAdded puts the server's new status at
        // index 0.
        returnSelectedStatus(statusList.get(0));
    }

    private void setActiveStatus(StatusMessageResponseModel statusMessage, Realm mRealm){
        // Runs inside a write transaction. It updates the user record, clears the previously
        // active status, then marks the status with the given id active, mirroring each change
        // into statusList when an equal entry is there.
        updateUserStatus(statusMessage, mRealm);
        StatusMessageResponseModel activeStatus =  mRealm.where(StatusMessageResponseModel.class).equalTo("isActive", true).findFirst();

        if(activeStatus != null){
            activeStatus.setIsActive(false);
            mRealm.insertOrUpdate(activeStatus);
            int position = statusList.indexOf(activeStatus);
            // A matching in-memory entry is updated too.
            if(position >= 0){
                statusList.get(position).setIsActive(false);
            }
        }

        StatusMessageResponseModel status =  mRealm.where(StatusMessageResponseModel.class).equalTo("id", statusMessage.getId()).findFirst();

        if(status != null){
            status.setIsActive(true);
            mRealm.insertOrUpdate(status);
            int position = statusList.indexOf(status);
            if(position >= 0){
                statusList.get(position).setIsActive(true);
            }
        }
    }

    private void returnSelectedStatus(StatusMessageResponseModel statusMessage){

        Intent returnIntent = new Intent();
        // The caller receives the status text and id; finish closes the screen right after the
        // result is set.
        returnIntent.putExtra("status_message",statusMessage.getMessage());
        returnIntent.putExtra("status_id",statusMessage.getId());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    private void updateUserStatus(StatusMessageResponseModel statusMessage, Realm mRealm){
        // Copies id, message and updatedAt onto the stored user's status, saves it in the same
        // transaction, and pushes the text to the vCard in the background.
        User user = new DataRepository().getUser();
        user.getStatusMessage().setId(statusMessage.getId());
        user.getStatusMessage().setMessage(statusMessage.getMessage());
        user.getStatusMessage().setUpdatedAt(statusMessage.getUpdatedAt());
        mRealm.insertOrUpdate(user);
        saveStatusToVCard(user.getStatusMessage().getMessage());
    }

    /**
     * Update Progress state
     *
     * @param isLoading boolean
     */
    public void updateLoadingState(boolean isLoading) {
        if (isLoading)
            showProgress(false);
        else
            hideProgress();
    }



    @Override
    public void onStatusMessagesLoaded(Response<JsonArrayResponse<StatusMessageResponseModel>> success) {
        // The presenter reports a status update here.
        onStatusMessageUpdated(success);
    }

    @Override
    public void onStatusMessageAdded(Response<JsonArrayResponse<StatusMessageResponseModel>> success) {
        // The new status is placed first, followed by all stored ones. The async transaction then
        // clears the old active flag and writes the list, and on success returns index 0. Any
        // exception, such as an empty response list, is only logged.
        try {

            statusList.add(success.body().list.get(0));
            statusList.addAll(realm.where(StatusMessageResponseModel.class).findAll());
            realm.executeTransactionAsync(realm -> deactivateStatusMessages(realm),
                    () ->  returnFirstStatus()
                    , error -> {
                        String message = "error in adding status " + error.getMessage();
                        Utils.showMessage(message);
                    });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusMessageUpdated(Response<JsonArrayResponse<StatusMessageResponseModel>> success) {
        // Shows the server message and returns selectedStatus, set before the update call.
        Utils.showMessage(success.message());
        returnSelectedStatus(selectedStatus);
    }


    public void saveStatus(StatusMessageResponseModel statusMessage){
        onLoading(true);
        // The synchronous transaction marks the status active locally before the server update
        // starts; the result arrives in onStatusMessageUpdated.
        realm.executeTransaction(mRealm -> setActiveStatus(statusMessage, mRealm));
        statusApi.updateStatusMessage(statusMessage.getId());
    }

    @Override
    public void onStatusMessageDeleted(Response<JsonArrayResponse<StatusMessageResponseModel>> success) {

    }

    @Override
    public void onMessage(String errorMessage) {

    }

    @Override
    public void onSessionExpired() {
        // The refreshed token comes back in onTokenRefreshed, which replays the interrupted call.
        progressHelper.refreshToken();
    }

    @Override
    public Activity getContext() {
        return null;
    }

    @Override
    public void onLoading(boolean isLading) {
        updateLoadingState(isLading);
    }

    @Override
    public void onStatusMessageError(String errorMessage) {
        Utils.showMessage(errorMessage);
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transparent);

        // The fragment receives the initial text before it is attached; Realm is opened last but
        // is used only by later clicks and callbacks.
        editStatusFragment = new EditStatusFragment();
        Bundle bundle = new Bundle();
        initialStatus = getIntent().getStringExtra("status_message");
        bundle.putString("status_message", initialStatus);
        editStatusFragment.setArguments(bundle);
        FragmentHelper.replaceFragment(this, R.id.wallet_frame, editStatusFragment);
        statusApi = new StatusMessagePresenter(BaseApp.getInstance(),this,this);
        progressHelper = new TokenRefreshPresenter();
        progressHelper.setView(this);
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    public void onstatusClick(View view){

        switch (view.getId()){

            // Cancel finishes without setting a result.
            case R.id.tv_cancel_status:{
                finish();
                break;
            }

            case R.id.tv_save:{
                // Empty input is rejected. An exact text match with a stored status reuses it
                // through saveStatus; otherwise a new status is created through the API and
                // handled in onStatusMessageAdded.
                if(editStatusFragment.statusInput.getText().toString().isEmpty()){
                    Utils.showMessage(getString(R.string.emptystatus));
                    return;
                }
                selectedStatus =  realm.where(StatusMessageResponseModel.class).equalTo("message", editStatusFragment.statusInput.getText().toString()).findFirst();

                if(selectedStatus == null){
                    statusApi.addStatusMessage(editStatusFragment.statusInput.getText().toString());
                }else {
                    saveStatus(selectedStatus);
                }

                break;
            }

        }


    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> success) {
        // The new token is stored first, then the call recorded in the constant is replayed; any
        // exception, for example a null selectedStatus, is only logged.
        DataRepository.storeToken(success);
        try {
            switch (Constants.REFRESH_AUTHTOKEN_CALLBACK_API) {
                case "ADDSTATUSMESSAGE":{
                    statusApi.addStatusMessage(editStatusFragment.statusInput.getText().toString());
                    break;
                }
                case "STATUSUPDATEMESSAGE":{
                    statusApi.updateStatusMessage(selectedStatus.getId());
                    break;
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
