/*
 * Synchronises the phone's address book with a local user table and a chat server, running its
 * work on background threads started from an IntentService. onHandleIntent starts
 * readPhoneContacts, which hashes the phone contacts into a cache file and compares that hash with
 * the one last stored. The result picks one path: a first upload, a local bulk insert, a
 * per-contact update, a re-upload, or a display-name fill. Server results return through the
 * ContactListCallback methods. Those methods flip AppPref flags and start a delayed fetch. The
 * static pending map and insert flag are shared with the static bulk-insert method and its thread.
 */
package com.syritor.services.chathelper;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.syritor.BaseApp;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.ui.activities.chatmodule.ChatBaseActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.StringUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class ContactSyncService extends IntentService implements ContactListCallback {

    /**
     * Snapshot of the phone book, digits-only number mapped to name, that readPhoneContacts clears
     * and refills just before an insert or upload. It is static because insertContactsInBackground
     * is static and reads it on its own thread.
     */
    private static HashMap<String, String> pendingContacts = new HashMap<>();
    /**
     * Digits-only number mapped to display name, holding only numbers of at least 8 digits. When
     * two phone rows share a number, the later row's name wins. It is an instance field, so each
     * service instance starts empty.
     */
    private HashMap<String, String> phoneContacts = new HashMap<>();
    /**
     * Set to true by the bulk-insert thread while it runs and reset on success or failure.
     * readPhoneContacts checks it so that it never starts a second bulk insert on top of a running
     * one.
     */
    public static boolean contactInsertInProgress = false;
    private ContactPresenter contactListClient;
    /**
     * Numbers sent by the last full upload, kept so that onTokenRefreshed can resend the same
     * request after a token refresh.
     */
    private ArrayList<String> selectedNumbers;

    private TokenRefreshPresenter tokenRefreshPresenter;


    public ContactSyncService() {
        super("ContactSyncService");
    }

    private void startSyncThread() {
        // Runs waitAndSync off the callback's thread, so that its seven-second wait never blocks
        // the caller.
        new Thread(this::waitAndSync).start();
    }

    /**
     * Sends every number in phoneContacts in one syncContacts request. The syncing flag set here
     * stays true until one of the listener callbacks below clears it.
     */
    private void uploadContacts() {
        AppPref.setSyncingInProgress(true);
        contactListClient = new ContactPresenter(BaseApp.getInstance(), this, this);
        selectedNumbers = new ArrayList<>();
        selectedNumbers.addAll(phoneContacts.keySet());
        if (BasicUtils.isOnline(ContactSyncService.this)) {
            // With no numbers, no request is made, so the syncing flag is cleared here instead of
            // by a callback.
            if (selectedNumbers.size() > 0)
                contactListClient.syncContacts(selectedNumbers);
            else {
                AppPref.setSyncingInProgress(false);
                getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
                getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
            }
        } else {
            // When offline, nothing is sent and no retry is scheduled here; only the flag is
            // reset.
            AppPref.setSyncingInProgress(false);
        }
        // These three notifications run on every path, including right after a request is sent, so
        // observers refresh before the server has answered.
        getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
        getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
        getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
    }


    /**
     * Walks every phone contact against the local table. Unknown numbers are inserted and, when
     * online, each is sent to the server as its own one-element request, so three new numbers make
     * three requests. Known numbers only get their display name refreshed. These requests are not
     * kept in selectedNumbers, so onTokenRefreshed cannot resend them.
     */
    private void updateChangedContacts() {
        boolean added;
        boolean syncCalled = false;
        // syncupdateStatus reads "true" while this loop runs and is reset to "" when it ends.
        AppPref.setsyncupdateStatus("true");
        AppPref.setSyncingInProgress(true);
        for (String key : phoneContacts.keySet()) {

            ContactPresenter contactListClient;
            String name = phoneContacts.get(key);
            UserQuery userQuery = new UserQuery();
            userQuery.wherePhoneIn(key);
            UserCursor userCursor = userQuery.query(getContentResolver());
            if (!userCursor.moveToFirst()) {
                added = ChatUtility.insertContactToDB(this, name, key);
                if (BasicUtils.isOnline(ContactSyncService.this)) {
                    if (added) {
                        contactListClient = new ContactPresenter(BaseApp.getInstance(), this, this);
                        syncCalled = true;
                        ArrayList<String> selectednumbers = new ArrayList<>();
                        selectednumbers.add(key);

                        if (selectednumbers.size() > 0)
                            contactListClient.syncContacts(selectednumbers);
                        else {
                            getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
                            getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                            getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                        }

                    }
                }
            } else {
                // Because && binds tighter than ||, the update runs when the stored name is
                // invalid, or when it differs ignoring case. For example, a stored "bob" against
                // the phone's "Bob" is left alone, while a stored "Rob" is replaced.
                if (!StringUtility.validateString(userCursor.getDisplayName()) || userCursor.getDisplayName() != null && !userCursor.getDisplayName().equalsIgnoreCase(name)) {
                    UserValues values = new UserValues();
                    values.setDisplayName(name);
                    values.update(getContentResolver(), userQuery);
                }

            }
            if (!userCursor.isClosed())
                userCursor.close();
        }
        AppPref.setsyncupdateStatus("");
        // If any request was sent, the syncing flag stays true and is left for the callbacks to
        // clear.
        if (!syncCalled)
            AppPref.setSyncingInProgress(false);
    }


    /**
     * Looks the phone up first, so the result tells whether any row matched. The query's delete
     * then removes every row with that phone. Any exception is swallowed and reported as false.
     */
    public static boolean deleteContact(Context ctx, String phone, String name) {
        String log = "deleteContact: this number is going to delete Name:" + name + ",Phone:" + phone;
        UserQuery userQuery = new UserQuery();
        userQuery.wherePhoneIn(phone);
        CursorWrapper cursorWrapper = userQuery.query(ctx.getContentResolver());

        try {
            if (cursorWrapper.moveToFirst())
            {
                userQuery.delete(ctx.getContentResolver());
                cursorWrapper.close();
                String log1 = "deleteContact: Deleted Successfully Name:" + name + ",Phone:" + phone;
                return true;
            }
            else {
                if (!cursorWrapper.isClosed())
                    cursorWrapper.close();
            }
        } catch (Exception e) {
            e.getStackTrace();
            String log2 = "deleteContact: Deleting Error:"  +e.getMessage();

        }
        String log3 = "deleteContact: Not deleted Name:" + name + ",Phone:" + phone;
        return false;
    }






    /**
     * Turns each pending contact into ContentValues through addContactToDB and writes them all in
     * one bulkInsert on a new thread. On success it sets the contact-insert status to true, which
     * readPhoneContacts uses to move from first-time handling to change detection on later runs.
     */
    public static void insertContactsInBackground(final android.content.Context context) {

        new Thread(() -> {
            try {
                // The array is sized to the whole map, and i counts only the filled slots. An
                // entry skipped below leaves a trailing slot null.
                ContentValues[] valueArray = new ContentValues[pendingContacts.keySet().size()];
                contactInsertInProgress = true;
                int i = 0;
                for (String key : pendingContacts.keySet()) {
                    String name = pendingContacts.get(key);
                    // The same 8-digit minimum as readPhoneContacts applies, so
                    // phoneContacts-sourced entries already pass it.
                    if (key.length() >= 8) {
                        ContentValues values = ChatUtility.addContactToDB(context, key, name);

                        if (values != null) {
                            valueArray[i] = values;
                            i++;
                        }
                    }

                    String dbgLog1 = "readContacts Contact Inserting : " + (i);
                }

                context.getContentResolver().bulkInsert(UserContract.CONTENT_URI, valueArray);
                AppPref.setContactInsertstatus(true);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                context.getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                contactInsertInProgress = false;
            } catch (Exception e) {
                // On failure the in-progress flag is reset, while the insert status stays false,
                // so a later run takes the insert branch again.
                contactInsertInProgress = false;
                try {
                    e.printStackTrace();
                    context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                    context.getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                } catch (Exception e1) {
                    context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                    context.getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                    e1.printStackTrace();

                    context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                    context.getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                }

            }
        }).start();
        // These notifications fire as soon as the thread starts, before the insert has finished.
        // The thread notifies again when it ends.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
        context.getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
    }

    /**
     * Any exception from the read, compare and branch work clears the start flag that
     * onHandleIntent set.
     */
    private void runSyncSafely() {
        try {
            readPhoneContacts();
        } catch (Exception e) {
            AppPref.setSyncStartStatus(false);
        }
    }

    /**
     * Waits about seven seconds, then fetches the server's contact list only when the sync status
     * is set and the chat screen has not already refreshed. The refreshed flag is reset on every
     * call, so a refresh suppresses a single fetch.
     */
    private void waitAndSync() {

        for (int i = 0; i < 7; i++) {
            SystemClock.sleep(1000);
        }
        if (AppPref.getSyncStatus() && !ChatBaseActivity.contactsRefreshed) {
            contactListClient = new ContactPresenter(BaseApp.getInstance(), this, this);
            this.contactListClient.fetchContacts();
        }
        ChatBaseActivity.contactsRefreshed = false;
    }

    private void readPhoneContacts() {
        // With no projection or selection, this returns every phone row. A contact with two
        // numbers therefore yields two rows.
        Cursor cursor = getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);

        // The cache file exists only to be hashed. It is rewritten in full on every run.
        File file = new File(BaseApp
                .getAppContext()
                .getCacheDir() + "/xcontact.sync");
        try {
            FileWriter fw = new FileWriter(file);
            try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = ChatUtility.getOnlyDigits(phoneNumber);
                // Name and number are written back to back with no separator. The hash therefore
                // changes when any name, number or row order changes, including for numbers under
                // 8 digits that are never stored.
                fw.write((name +phoneNumber));
                if (phoneNumber.length() >= 8)
                    phoneContacts.put(phoneNumber, name);

            }
            } finally {
                fw.close();
            }
            String previousKey = AppPref.getPreferencesValue(getApplicationContext(), "contact_sync");
            // This hash is compared with the key saved under "contact_sync" to decide whether the
            // phone book changed since the last stored sync.
            String newKey = ChatUtility.calculateMD5(file);


            String newKeyLog = "readContacts: new key" + newKey;
            String previousKeyLog = "readContacts: new key" + previousKey;
            String sizeLog = "readContacts: contacts Size" + phoneContacts.size();

            UserQuery DBchk = new UserQuery();
            String dbListLog = "DBList Size" + DBchk.count(getContentResolver());
            HashMap<String, String> DBphoneContacts = new HashMap<>();

            DBphoneContacts = DBchk.getPhoneMap(getContentResolver());

            // Contacts stored locally but no longer present on the phone are removed
            if (DBphoneContacts.size() > phoneContacts.size()) {
                // Pruning runs only when the stored map is larger than the phone map. For example,
                // 120 stored against 118 on the phone is scanned, while equal counts skip the scan
                // even if the numbers differ.
                for (Map.Entry<String, String> entry : DBphoneContacts.entrySet()) {
                    // Stored rows with a blank phone or name are never deleted here.
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()) && !phoneContacts.containsKey(entry.getKey())) {
                        String phoneName = "Phone No " + entry.getKey() + "Name " + entry.getValue();
                        deleteContact(BaseApp.getAppContext(), entry.getKey(), entry.getValue());
                    }
                }
            }


            // An "EMPTY" stored key takes the first-time path: the hash is saved, the pending map
            // is seeded, and everything is uploaded.
            if (previousKey.equalsIgnoreCase("EMPTY")) {
                AppPref.setPreferences(getApplicationContext(), "contact_sync", newKey);
                pendingContacts.clear();
                pendingContacts.putAll(phoneContacts);
                uploadContacts();
            } else {
                // Until the local bulk insert has completed, this either uploads (server never
                // synced and no failure recorded) or inserts locally. It then returns, and the
                // finally block still closes the cursor and notifies observers.
                if (!AppPref.getContactInsertstatus()) {
                    // This branch uploads when the server was never synced and no failure text is
                    // stored. Otherwise it inserts locally, and only if no insert thread is
                    // running.
                    if (!AppPref.getserverSyncStatus() && AppPref.getserverSyncfailStatus().isEmpty()) {
                        AppPref.setPreferences(getApplicationContext(), "contact_sync", newKey);
                        pendingContacts.clear();
                        pendingContacts.putAll(phoneContacts);
                        uploadContacts();
                    }
                    else {
                        if(!contactInsertInProgress ) {
                            AppPref.setPreferences(getApplicationContext(), "contact_sync", newKey);
                            pendingContacts.clear();
                            pendingContacts.putAll(phoneContacts);
                            insertContactsInBackground(this);
                        }
                    }

                    return;
                } else {
                    // The new key is saved only when no sync is running. If a sync is running, the
                    // old key stays, so the next run sees the difference again and retries the
                    // update.
                    if (!previousKey.equalsIgnoreCase(newKey)) {
                        if (!AppPref.isSyncingInProgress()) {
                            AppPref.setserverSyncStatus(false);
                            AppPref.setPreferences(getApplicationContext(), "contact_sync", newKey);

                            updateChangedContacts();
                        }
                    } else {
                        // If the hash is unchanged but the server sync never succeeded, everything
                        // is uploaded again, provided no sync is running.
                        if (!AppPref.getserverSyncStatus()) {
                            if (!AppPref.isSyncingInProgress()) {
                                AppPref.setPreferences(getApplicationContext(), "contact_sync", newKey);
                                uploadContacts();
                            }
                        } else {
                            // Otherwise fills in a blank display name on the first app-user row
                            // that is not a group, using the phone book entry for its number.
                            UserQuery userQuery = new UserQuery();
                            // The three conditions are joined with and(), and the update below
                            // applies to every row the query matches.
                            userQuery.whereIsAppuserIn(1);
                            userQuery.and();
                            userQuery.whereDisplayNameIn("");
                            userQuery.and();
                            userQuery.whereTypeIs(RecordType.GROUP.ordinal() + "");
                            UserCursor cursor1 = userQuery.query(getContentResolver());
                            if (cursor1.moveToFirst()) {
                                if (StringUtility.validateString(cursor1.getPhone())) {
                                    UserValues values = new UserValues();
                                    values.setDisplayName(phoneContacts.get(cursor1.getPhone()));
                                    values.update(getContentResolver(), userQuery);
                                }
                            }

                            if (!cursor1.isClosed())
                                cursor1.close();
                            // Only this branch clears the start flag itself. The other branches
                            // leave that to the callbacks, the exception handler or onDestroy.
                            AppPref.setSyncStartStatus(false);
                            getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
                            getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
                            getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
                        }
                    }
                }
            }

        } catch (IOException e) {
            // If writing the hash file fails, no branch runs. The finally block still closes the
            // cursor and notifies observers.
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return in the insert branch.
            if (cursor != null)
                cursor.close();
            getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
            getContentResolver().notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
            getContentResolver().notifyChange(ContactSelectionActivity.insertContactUri, null);
        }


    }


    @Override
    public void onContactsLoaded(ContactListResponseModel response) {
        try {
            ChatUtility.insertDatafromresponse(response, ContactSyncService.this);
            AppPref.setserverSyncStatus(true);
            AppPref.setSyncingInProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
            getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
        }
    }

    @Override
    public void onContactsSynced(ContactListResponseModel response) {
        // Records that the upload succeeded, clears the start flag, then schedules the delayed
        // fetch that ends in onContactsLoaded or an error callback.
        AppPref.setSyncStatus(true);
        AppPref.setSyncStartStatus(false);
        startSyncThread();
    }

    @Override
    public void onSessionExpired() {

        // The refresh result arrives in onTokenRefreshed. The presenter is created in
        // onHandleIntent.
        tokenRefreshPresenter.refreshToken();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops once onHandleIntent returns, which here happens right after the
        // worker thread starts. This flag can therefore be cleared while contacts are still being
        // read.
        AppPref.setSyncStartStatus(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A token presenter is created for each intent, before the worker thread starts, so that
        // onSessionExpired can use it.
        tokenRefreshPresenter = new TokenRefreshPresenter();
        tokenRefreshPresenter.setView(this);
        AppPref.setSyncStartStatus(true);
        new Thread(this::runSyncSafely).start();
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onLoading(boolean load) {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // A request is resent only when the refresh was triggered for the contact sync API and
        // uploadContacts has already run, since only uploadContacts sets both fields.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("SYNCCONTACTWITHJSON") && contactListClient != null && selectedNumbers != null) {
            contactListClient.syncContacts(selectedNumbers);
        }
    }

    @Override
    public Activity getContext() {
        // A service has no Activity to offer, so this returns null.
        return null;
    }

    @Override
    public void onContactListError(String message) {
        // A failed request clears all three sync flags, so the next intent starts from scratch.
        AppPref.setSyncStartStatus(false);
        AppPref.setSyncStatus(false);
        AppPref.setSyncingInProgress(false);
        getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
    }

    @Override
    public void onContactListEmpty() {
        // An empty server list counts as not synced, so the next run with an unchanged hash
        // uploads again.
        AppPref.setserverSyncStatus(false);
        AppPref.setSyncingInProgress(false);
        getContentResolver().notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
    }
}
