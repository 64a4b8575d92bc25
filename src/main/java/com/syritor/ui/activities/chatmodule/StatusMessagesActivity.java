/*
 * Shows the user's saved status messages, lets them pick, edit or delete one, and keeps the
 * server, the local Realm store, the stored User and the XMPP vCard in step. onCreate fills the
 * list from Realm, newest updatedAt first, and asks StatusMessagePresenter to fetch from the
 * server only when Realm has none. Presenter results come back through the StatusMessageCallback
 * methods, which change the shared statusMessages list, write to Realm and refresh the header
 * text. When a request hits an expired session, the token is refreshed and onTokenRefreshed
 * repeats the request named by Constants.REFRESH_AUTHTOKEN_CALLBACK_API.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.DisplayDialog;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.syritor.chat.adapter.StatusMessageAdapter;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import retrofit2.Response;

public class StatusMessagesActivity extends ProgressActivity implements StatusMessageCallback {
    private RecyclerView recyclerView;
    private TextView statusTextView;
    private Realm realm;
    /**
     * This same list instance is handed to the adapter in onCreate, so it is only ever changed in
     * place (clear, addAll, remove) and then followed by notifyDataSetChanged.
     */
    private List<StatusMessageResponseModel> statusMessages = new ArrayList<>();
    private StatusMessageAdapter statusAdapter;
    private StatusMessagePresenter statusPresenter;
    /**
     * Set by showDeleteDialog and read later by confirmDelete, deleteStatus and the
     * STATUSDELETEMESSAGE retry; it stays null until a delete dialog has been shown.
     */
    private StatusMessageResponseModel selectedStatus;
    private TokenRefreshPresenter progressController;
    /**
     * Assigned only in updateUserStatus; onBackPressed reads it only when statusChanged is true,
     * and both paths that set that flag call updateUserStatus too.
     */
    private User currentUser;
    /**
     * Holds the resolved text of the status whose id matches the "status_id" extra, or the text
     * returned by the edit screen; it stays empty until one of those is found.
     */
    private String currentStatusText ="";

    private boolean statusChanged = false;

    /**
     * The vCard is loaded and saved on a new thread because both calls go over the chat
     * connection; any failure is only printed, so the vCard can fall out of step with Realm
     * without the user seeing it.
     */
    private void updateVCardStatus(String currentStatusMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VCardManager vCardManager = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
                    VCard vCard = vCardManager.loadVCard();
                    vCard.setField("statusMessage", currentStatusMessage);
                    // statusTime is stored as the string form of DateUtils.getCurrentUTC(), so it
                    // records when the change was pushed, not the message's updatedAt.
                    vCard.setField("statusTime", DateUtils.getCurrentUTC() + "");
                    vCardManager.saveVCard(vCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The two extras are read back in onCreate, saveMessages and refreshStatusView to find and
     * show the status that is current when the screen opens.
     */
    public static Intent createIntent(Context context, String statusMessage, String statusId) {
        Intent intent = new Intent(context, StatusMessagesActivity.class);
        intent.putExtra("status_message", statusMessage);
        intent.putExtra("status_id", statusId);
        return intent;
    }

    /**
     * The realm field may already be closed, so it is reopened first; saveMessages then runs on
     * Realm's background thread, refreshStatusView runs after a successful commit, and write
     * errors are dropped.
     */
    private void saveMessagesAsync() {
        try {
            if (realm == null || realm.isClosed()) {
                realm = Realm.getDefaultInstance();
            }
            realm.executeTransactionAsync(this::saveMessages, this::refreshStatusView,  error -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside the async transaction with that transaction's own Realm. For example, if the
     * "status_id" extra is "7" and an item has id "7", currentStatusText becomes that item's
     * resolved message, and refreshStatusView later shows it.
     */
    private void saveMessages(Realm realm) {
        for (StatusMessageResponseModel responseModel : statusMessages) {
            if(responseModel.getId().equalsIgnoreCase(getIntent().getStringExtra("status_id")))
                currentStatusText = Utils.getIdOfString(responseModel.getMessage(), getContext());
            realm.insertOrUpdate(responseModel);
        }
    }

    /**
     * Prefers the text found by saveMessages and highlights it in the adapter; when no id matched,
     * it falls back to the "status_message" extra and leaves the adapter's highlight as it was.
     */
    private void refreshStatusView() {
        if (StringUtility.validateString(currentStatusText)) {
            if (!Utils.isStatusMessageEmpty(currentStatusText))
                statusTextView.setText(currentStatusText);
            statusAdapter.setCurrentUserId(Utils.getIdOfString(currentStatusText, getContext()));
            statusAdapter.notifyDataSetChanged();
        }else {
            if(!Utils.isStatusMessageEmpty(getIntent().getStringExtra("status_message")))
                statusTextView.setText(Utils.getIdOfString(getIntent().getStringExtra("status_message"), getContext()));
        }
    }

    /**
     * Unlike setActiveStatus, this only rewrites the stored User and the vCard and leaves every
     * isActive flag unchanged.
     */
    private void persistStatus(StatusMessageResponseModel item, Realm realm) {
        updateUserStatus(item, realm);
    }

    private void openEditStatus(View view) {
        // Request code 1 is the value onActivityResult checks before handling the edited status.
        startActivityForResult(StatusMessageEditActivity.createIntent(StatusMessagesActivity.this, statusTextView.getText().toString()), 1);
    }

    private void deleteStatus(Realm realm) {
        // The query uses the realm field, which is also the instance executeTransaction passes in,
        // so the lookup and deleteFromRealm run in the same transaction.
        StatusMessageResponseModel statusMessageResponseModel = this.realm.where(StatusMessageResponseModel.class).equalTo("id", selectedStatus.getId()).findFirst();
        int index = statusMessages.indexOf(statusMessageResponseModel);

        // The list entry is removed only when indexOf finds the queried object in it; the Realm
        // row is still deleted whenever the query found one.
        if (index >= 0) {
            statusMessages.remove(statusMessageResponseModel);
            statusAdapter.notifyDataSetChanged();
        }

        if (statusMessageResponseModel != null)
            statusMessageResponseModel.deleteFromRealm();
    }

    /**
     * Must run inside a write transaction. It clears the first row flagged isActive and then flags
     * the row whose id matches item, copying both changes onto the matching list entries. Because
     * clearing comes first, choosing the status that is already active leaves it active.
     */
    private void setActiveStatus(StatusMessageResponseModel item, Realm realm) {
        updateUserStatus(item, realm);

        StatusMessageResponseModel existingActiveItem = realm.where(StatusMessageResponseModel.class).equalTo("isActive", true).findFirst();

        if (existingActiveItem != null) {
            existingActiveItem.setIsActive(false);
            realm.insertOrUpdate(existingActiveItem);
            int index = statusMessages.indexOf(existingActiveItem);

            if (index >= 0)
                statusMessages.get(index).setIsActive(false);
        }

        StatusMessageResponseModel resultant = realm.where(StatusMessageResponseModel.class).equalTo("id", item.getId()).findFirst();

        if (resultant != null) {
            resultant.setIsActive(true);
            realm.insertOrUpdate(resultant);
            int index = statusMessages.indexOf(resultant);

            if (index >= 0)
                statusMessages.get(index).setIsActive(true);
        }
    }

    /**
     * Fetches the User from DataRepository, overwrites the id, resolved message and updatedAt of
     * its nested status, and writes it inside the caller's transaction before pushing the message
     * to the vCard.
     */
    private void updateUserStatus(StatusMessageResponseModel item, Realm realm) {
        DataRepository dataRepository = new DataRepository();
        currentUser = dataRepository.getUser();
        currentUser.getStatusMessage().setId(item.getId());
        currentUser.getStatusMessage().setMessage(Utils.getIdOfString(item.getMessage(), getContext()));
        currentUser.getStatusMessage().setUpdatedAt(item.getUpdatedAt());
        realm.insertOrUpdate(currentUser);
        updateVCardStatus(Utils.getIdOfString(currentUser.getStatusMessage().getMessage(), getContext()));
    }

    /**
     * The map keys and the "ACTION_DELETESTATUS" tag are read by DisplayDialog; this method only
     * records which status the dialog is about.
     */
    public void showDeleteDialog(StatusMessageResponseModel statusMessageResponseModel) {
        selectedStatus = statusMessageResponseModel;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("DAILOGTITLE", getString(R.string.delete));
        hashMap.put("DAILOGMESSAGE", getString(R.string.sure_want_status_delete));
        hashMap.put("DAILOGINPT1HINT", "");
        hashMap.put("DAILOGINPT2HINT", "");
        hashMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        hashMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        hashMap.put("DAILOGACTION", "ACTION_DELETESTATUS");

        DisplayDialog displayDialog = new DisplayDialog(this);
        displayDialog.show(hashMap);
    }

    public void confirmDelete() {
        // Only sends the request; the row leaves the list and Realm later, in
        // onStatusMessageDeleted, once the server has answered.
        statusPresenter.deleteStatusMessage(selectedStatus.getId());
    }

    public void toggleProgress(boolean isLoading) {
        if (isLoading)
            showProgress(false);
        else
            hideProgress();
    }

    @Override
    public void onLoading(boolean isLoading) {
        toggleProgress(isLoading);
    }

    @Override
    public void onStatusMessagesLoaded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        Utils.showMessage(response.message());
    }

    @Override
    public void onStatusMessageAdded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        statusMessages.clear();
        statusMessages.addAll(response.body().list);
        statusAdapter.notifyDataSetChanged();
        saveMessagesAsync();
    }

    /**
     * Local state changes first: Realm is written synchronously, then the header and the adapter
     * highlight. Only after that is the server told, so the screen changes even if the request
     * later fails.
     */
    public void onStatusSelected(StatusMessageResponseModel messageResponseModel) {
        onLoading(true);
        realm.executeTransaction(realm -> setActiveStatus(messageResponseModel, realm));

        if (!Utils.isStatusMessageEmpty(messageResponseModel.getMessage()))
            statusTextView.setText(Utils.getIdOfString(messageResponseModel.getMessage(), getContext()));

        statusAdapter.setCurrentUserId(Utils.getIdOfString(messageResponseModel.getMessage(), getContext()));
        statusAdapter.notifyDataSetChanged();
        // Makes onBackPressed return the new status to the caller.
        statusChanged = true;
        statusPresenter.updateStatusMessage(messageResponseModel.getId());
    }

    @Override
    public void onStatusMessageUpdated(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
    }

    @Override
    public void onStatusMessageDeleted(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        realm.executeTransaction(realm -> deleteStatus(realm));
    }

    @Override
    public void onSessionExpired() {
        progressController.refreshToken();
    }

    @Override
    public void onStatusMessageError(String message) {
    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit returns before data is read, so the current status and list stay as
        // they were.
        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == 1) {
            // Builds an unmanaged model from the edit screen's extras; it is used for the header,
            // the server update and the User, and is never inserted into the list.
            StatusMessageResponseModel messageResponseModel = new StatusMessageResponseModel();
            messageResponseModel.setMessage(data.getStringExtra("status_message"));
            messageResponseModel.setId(data.getStringExtra("status_id"));
            messageResponseModel.setIsActive(true);
            statusMessages.clear();
            statusAdapter.setCurrentUserId(Utils.getIdOfString(messageResponseModel.getMessage(), getContext()));
            // The list is reloaded from Realm rather than from the edit result, in the same
            // updatedAt-descending order as onCreate.
            statusMessages.addAll(realm.where(StatusMessageResponseModel.class).sort("updatedAt", Sort.DESCENDING).findAll());
            statusAdapter.notifyDataSetChanged();

            currentStatusText = Utils.getIdOfString(messageResponseModel.getMessage(), getContext());
            if (!Utils.isStatusMessageEmpty(messageResponseModel.getMessage()))
                statusTextView.setText(Utils.getIdOfString(messageResponseModel.getMessage(), getContext()));
            statusChanged = true;
            statusPresenter.updateStatusMessage(messageResponseModel.getId());
            realm.executeTransaction(realm -> persistStatus(messageResponseModel, realm));
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result is set only after a status change; otherwise the caller gets the default
        // result with no extras.
        if (statusChanged) {
            Intent intent = new Intent();
            intent.putExtra("status_message", Utils.getIdOfString(currentUser.getStatusMessage().getMessage(), getContext()));
            intent.putExtra("status_id", currentUser.getStatusMessage().getId());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_message);
        ((TextView) findViewById(R.id.ah_tvTitle)).setText(getString(R.string.statusmessage));
        // The Realm opened here is the one every synchronous transaction in this screen uses, and
        // it is closed in onDestroy.
        realm = Realm.getDefaultInstance();
        statusMessages.addAll(realm.where(StatusMessageResponseModel.class).sort("updatedAt", Sort.DESCENDING).findAll());
        recyclerView = findViewById(R.id.recyclerView);
        statusTextView = findViewById(R.id.tvcurrentstatus);
        statusAdapter = new StatusMessageAdapter(statusMessages, this, Utils.getIdOfString(getIntent().getStringExtra("status_message"), getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(statusAdapter);
        statusPresenter = new StatusMessagePresenter(BaseApp.getInstance(), this, this);
        progressController = new TokenRefreshPresenter();
        progressController.setView(this);

       // An empty Realm cache starts a server fetch, answered through the callbacks; otherwise the
       // cached rows are shown and the header comes from the launch extra.
       if (statusMessages != null && statusMessages.size() == 0)
           statusPresenter.reloadStatusMessages();
       else {
           if(!Utils.isStatusMessageEmpty(getIntent().getStringExtra("status_message")))
               statusTextView.setText(Utils.getIdOfString(getIntent().getStringExtra("status_message"), getContext()));
           statusAdapter.notifyDataSetChanged();
       }

        findViewById(R.id.rl_editstatus).setOnClickListener(v -> openEditStatus(v));
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The new token is stored before the retry so that the repeated request uses it; an
        // unknown callback name retries nothing.
        DataRepository.storeToken(response);
        try {
            // Repeat the request that was waiting for the new token
            switch (Constants.REFRESH_AUTHTOKEN_CALLBACK_API) {
                case "STATUSMESSAGELIST":
                    statusPresenter.reloadStatusMessages();
                    break;

                case "STATUSDELETEMESSAGE":
                    statusPresenter.deleteStatusMessage(selectedStatus.getId());
                    break;

                case "STATUSUPDATEMESSAGE":
                    onLoading(true);
                    // Reuses the id last written to the stored User, which is the status most
                    // recently chosen or edited.
                    statusPresenter.updateStatusMessage(currentUser.getStatusMessage().getId());
                    break;

            }
        } catch (Exception e) {
            // Any exception from a retried call is printed and swallowed, so the progress shown by
            // onLoading(true) is not hidden here.
            e.printStackTrace();
        }
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saveMessagesAsync may have reopened the field, so it is closed only while it is still
        // open.
        if (realm != null && !realm.isClosed())
            realm.close();
    }
}
