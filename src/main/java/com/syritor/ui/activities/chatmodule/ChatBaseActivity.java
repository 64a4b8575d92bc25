/*
 * Base activity for the chat screens that ties permissions, connectivity and chat sign-in
 * together. The lifecycle drives it: onCreate builds the connectivity receiver and filter,
 * onResume registers that receiver and the contact observer, and onPause unregisters both. The
 * receiver tracks connection drops. On reconnection it restarts the presence connection and later
 * notifies the user loader through the content resolver, while the observer starts contact sync
 * when a matching URI changes. loadChatUserAndStartServices stores the chat credentials in AppPref
 * before starting the chat services, and syncUserSettings then uses the stored name to upsert the
 * user's own record. Permission requests use numeric codes that onRequestPermissionsResult and
 * onActivityResult answer.
 */
package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.DatabaseMigrator;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.UserSettings;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.ContactSyncService;
import com.syritor.ui.widget.ChatLoadingDialog;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.NetworkUtil;
import com.syritor.util.Utils;

import java.io.IOException;
import java.util.Locale;

public abstract class ChatBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Root URI the contact observer watches; because onResume registers it with descendants
     * included, changes on any path below it also reach onChange.
     */
    public static final Uri CONTACT_SELECTION_REFRESH_URI =
            Uri.parse("content://com.syritor.provider/contact_selection_refresh");
    public static boolean contactsRefreshed = false;
    private NetworkStateReceiver networkReceiver;
    private ChatLoadingDialog loadingDialog;
    private IntentFilter connectivityFilter;
    /**
     * The Handler is created while the activity is constructed, so observer callbacks run on that
     * thread's looper.
     */
    private ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            // Routes the single-argument callback into the two-argument form, so both delivery
            // paths share the URI filter below.
            onChange(selfChange, null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a URI whose last path segment starts with contact_refresh# triggers a sync; a
            // null URI, a null segment or any other segment is ignored.
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();

                if (lastPathSegment != null)
                    if (lastPathSegment.startsWith("contact_refresh#")) {

                        // A zero delay still defers the sync until after the current callback has
                        // returned.
                        new Handler().postDelayed(() -> syncContacts(), 0);
                    }
            }

        }

        private void syncContacts() {

            // All three gates must pass: the contacts permission, the AppPref sync-start flag
            // being off, and ContactSyncService not already running. The permission check itself
            // requests the permission when it is missing and returns false, so a first
            // notification may only trigger the request.
            if (checkContactsPermission() && !AppPref.getSyncStartStatus()
                    && !isServiceRunning(ContactSyncService.class)) {

                Intent newChatAdd = new Intent(ChatBaseActivity.this, ContactSyncService.class);
                startService(newChatAdd);
            }
        }
    };

    private void startChatHelperIfConnected() {
        // Needs both a live connection and a non-null BaseApp.currentActivity; if either is
        // missing, the presence connection isn't started.
        if (BasicUtils.isConnected(getBaseContext()) && BaseApp.currentActivity != null) {
            ChatHelperService.startPresenceConnect(this);
        }
    }

    /**
     * The dialog handlers below take (dialog, id) so they can be passed as method references. The
     * first two open this app's system details page, and the third opens it for a result so that
     * onActivityResult sees code 9.
     */
    private void openAppSettingsForCamera(DialogInterface dialog, int id) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    private void openAppSettingsForRecordAudio(DialogInterface dialog, int id) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    private void openAppSettingsForResult(DialogInterface dialog, int id) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));

        // Code 9 makes onActivityResult ask for the storage and contacts permissions again when
        // the user returns from settings.
        startActivityForResult(i, 9);
    }

    private void finishActivity(DialogInterface dialog, int id) {
        finish();
    }


    /**
     * Returns true when READ_CONTACTS is held or the device is below API 23. Otherwise it requests
     * read and write contacts under code 16 and returns false at once, before the user answers;
     * the answer arrives in onRequestPermissionsResult, where a denial finishes the current
     * activity.
     */
    public boolean checkContactsPermission() {

        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChatBaseActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        16);

                return false;

            }
        return true;
    }

    public void requestStorageAndContactsPermissions() {
        // Requests the ChatConstants.CHAT_PERMISSION set under code 11 if any of the four storage
        // and contacts permissions is missing. Nothing happens below API 23 or when all four are
        // held.
        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChatBaseActivity.this, ChatConstants.CHAT_PERMISSION,
                        11);
            }

    }

    /**
     * Same pattern as the contacts check: on API 23 and up without RECORD_AUDIO it requests it
     * under code 15 and returns false before the answer. A denial then shows the open-settings
     * dialog.
     */
    public boolean checkRecordAudioPermission() {

        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChatBaseActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        15);

                return false;

            }
        return true;
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was ever created; exceptions from dismiss are printed and
        // swallowed.
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public BaseApp getBaseApp() {
        // Casts the application context, so the application object must be a BaseApp or a
        // subclass, otherwise this throws ClassCastException.
        return (BaseApp) this.getApplicationContext();
    }

    /**
     * Example traces: an empty stored name returns true with nothing deleted. Stored name a with
     * chatUser b (case ignored) deletes all chat data and returns true. The same name but a
     * DataRepository.getUserID() different from the stored user_id also deletes and returns true;
     * otherwise the result is false. It compares against the stored values, so it must run before
     * they are overwritten.
     */
    public boolean clearChatDataIfUserChanged(ChatUser chatUser) {

        if (AppPref.getPreferences(this, "user_xampname").isEmpty()) {
            return true;
        }
        if (!chatUser.getUserName().equalsIgnoreCase(AppPref.getPreferences(this,
                "user_xampname"))) {
            ChatUtility.deleteAllChatData(BaseApp.getAppContext());
            return true;
        } else {
            String currentId = DataRepository.getUserID();
            String userId = AppPref.getPreferences(this, "user_id");
            if (!currentId.equalsIgnoreCase(userId)) {
                ChatUtility.deleteAllChatData(BaseApp.getAppContext());

                return true;
            }
        }
        return false;
    }

    /**
     * Scans the running services and matches by fully qualified class name. From API 26
     * getRunningServices reports only the caller's own services, which covers this app's
     * ContactSyncService.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null)
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        return false;
    }

    public void showLoadingDialog(boolean isCancelable) {
        // The dialog is built once and reused, so later calls only change cancelability and show
        // it again.
        if (loadingDialog == null) {
            loadingDialog = new ChatLoadingDialog(ChatBaseActivity.this);
        }
        loadingDialog.setCancelable(isCancelable);
        try {
            loadingDialog.show();
        } catch (Exception | Error el) {
            System.out.println("e" + el);
        }
    }

    /**
     * One receiver instance exists per activity, so wasDisconnected is tracked separately for each
     * activity.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        Context context;
        boolean wasDisconnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept for restartChatLoader, which runs 15 seconds later and needs a context.
            this.context = context;
            String status = NetworkUtil.getConnectivityStatusString(context);

            // The NetworkUtil status string is matched by substring, so any status containing
            // NOT_CONNECT counts as offline. Failures in the toast or in the handler are printed,
            // so wasDisconnected is still set.
            if (status.contains("NOT_CONNECT")) {
                try {
                    Utils.showMessage(getString(R.string.no_internet_alert));
                    onNetworkDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wasDisconnected = true;

            } else {
                // While ChatContactSyncInitialize is in front, reconnection does nothing and
                // wasDisconnected stays set, so the restart happens on a later connected
                // broadcast.
                if (!(BaseApp.currentActivity instanceof ChatContactSyncInitialize)) {

                    // Only a connected broadcast that follows a seen disconnect restarts anything;
                    // repeated connected broadcasts while already online do nothing.
                    if (wasDisconnected) {
                        wasDisconnected = false;

                        startChatHelperIfConnected();
                        // The loader notification follows 15000 ms after the reconnect, whether or
                        // not the presence connect has finished by then.
                        new Handler().postDelayed(this::restartChatLoader, 15000);
                    }
                }
            }
        }

        private void restartChatLoader() {
            // Notifies observers of UserContract.CONTENT_URI with a restartLoader# segment
            // appended, but only while BaseApp reports chatLoaderActive.
            if (BaseApp.getInstance().chatLoaderActive)
                context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI,
                        "restartLoader# "), null);
        }
    }

    public void onNetworkDisconnected() {
        // Rechecks the connection, so a late offline broadcast arriving after recovery doesn't
        // schedule the network-lost handling.
        if (!BasicUtils.isConnected(getBaseContext())) {

            ChatHelperService.scheduleNetworkLost(this);
        }
    }

    public void showMessage(String message) {
        Utils.showMessage(message);
    }

    /**
     * Builds the filter and receiver only; onResume registers the receiver and onPause unregisters
     * it. It also shows the no-internet message once when the current status is zero or negative,
     * and errors from that message are swallowed.
     */
    public void registerConnectivityReceiver() {
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStateReceiver();
        int status = NetworkUtil.getConnectivityStatus(this);
        if (status > 0) {

            System.out.println("Connect");
        } else {
            System.out.println("No connection");
            try {
                Utils.showMessage(getResources().getString(R.string.no_internet_alert));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Order matters: loadChatUserAndStartServices stores user_xampname, which the upsert below
     * reads. A null settings object skips the upsert, and a null or empty picture becomes an empty
     * image URL.
     */
    public void syncUserSettings() {
        loadChatUserAndStartServices();

        DataRepository dataRepository = new DataRepository();
        UserSettings userSettings = dataRepository.getUserSettings();
        if (userSettings != null) {
            String userImage = userSettings.getProfilePicture();
            userImage = userImage == null || userImage.isEmpty() ? "" : userImage;
            upsertChatUser(userImage, AppPref.getPreferences(this, "user_xampname"));
        }
    }

    public void upsertChatUser(String logo, String xmppName) {
        try {
            // The migration call runs before every query; an IOException is printed and the query
            // still proceeds.
            DatabaseMigrator.migrateToEncrypted(this, "glamsterchat.db", "DB_PASSWORD_PLACEHOLDER");
        } catch (IOException e) {
            e.printStackTrace();
        }

        UserQuery userQuery = new UserQuery();
        // The same query both selects the row for the existence check and scopes the update, so an
        // update touches every row with this username.
        userQuery.whereEjabberUsernameIn(xmppName);

        CursorWrapper users = userQuery.query(getContentResolver());

        UserValues values = new UserValues();
        values.setEjabberUsername(xmppName);
        // Fixed column values for the user's own record: gender holds UNBLOCK, isAppuser holds 1,
        // and type holds the RecordType.USER ordinal as a string.
        values.setGender("UNBLOCK");
        values.setIsAppuser(1);
        values.setType("" + RecordType.USER.ordinal());
        values.setImageurl(logo);


        // An empty cursor means no row exists yet, so the values are inserted; otherwise the
        // matching rows are updated.
        if (!users.moveToFirst()) {

            values.insert(getContentResolver());
        } else {

            values.update(getContentResolver(), userQuery);


        }
        if (!users.isClosed())
            users.close();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        // The locale override applies only on API 21 to 25. A selected language of de (case
        // ignored) gives German, and anything else, null included, gives English; other API levels
        // keep the configuration unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void loadChatUserAndStartServices() {


        DataRepository dataRepository = new DataRepository();
        ChatUser chatUser = dataRepository.getChatUser();
        // A null chat user leaves both the preferences and the services untouched.
        if (chatUser != null) {
            // Must run before the setPreferences calls below, because it compares the incoming
            // user with the values those calls overwrite.
            clearChatDataIfUserChanged(chatUser);
            AppPref.setPreferences(this, "user_xampname",
                    chatUser.getUserName());
            AppPref.setPreferences(this, "user_xamppassword",
                    chatUser.getPassword());
            AppPref.setPreferences(this, "user_id",
                    DataRepository.getUserID());

         // Without a repository user the credentials are still stored, but neither ChatService nor
         // the helper login is started.
         if (dataRepository.getUser() == null) return;
            Intent chatIntent = ChatService.createStartIntent(getBaseContext());
            startService(chatIntent);


            ChatHelperService.startLogin(getBaseContext());

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app settings screen
        if (requestCode == 9)
            requestStorageAndContactsPermissions();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only prepares the connectivity receiver; registration waits for onResume.
        registerConnectivityReceiver();

    }


    @Override
    protected void onDestroy() {

        try {
            // The observer is also unregistered in onPause. Any exception here is printed, so
            // super.onDestroy still runs.
            if (contactObserver != null)
                this.getContentResolver().unregisterContentObserver(contactObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with onResume, so the observer and receiver are active only between resume and
            // pause. If the observer unregister throws, the receiver unregister is skipped for
            // this pause.
            if (contactObserver != null)
                this.getContentResolver().unregisterContentObserver(contactObserver);
            if (networkReceiver != null)
                unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each case checks only grantResults[0], so in a multi-permission request the first
        // permission decides.
        switch (requestCode) {
            case 11: {
                // Code 11: a grant returns. Anything else, empty results included, shows a dialog
                // whose settings button leads through onActivityResult code 9 to a new request,
                // and whose No button finishes this activity. A user who keeps denying loops until
                // they grant or press No.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    return;

                }
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setMessage(getResources().getString(R.string.permission_denial_msg))
                        .setPositiveButton(getResources().getString(R.string.opensettings), (DialogInterface.OnClickListener) this::openAppSettingsForResult)
                        .setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) this::finishActivity)
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                return;
            }
            case 15: {

                // Code 15: only an explicit denial shows the dialog; an empty result array does
                // nothing, and No just closes the dialog.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(ChatBaseActivity.this, R.style.AlertDialogTheme)
                            .setMessage(getResources().getString(R.string.permission_denial_msg))
                            .setPositiveButton(getResources().getString(R.string.opensettings), (DialogInterface.OnClickListener) this::openAppSettingsForRecordAudio)
                            .setNegativeButton(android.R.string.no, (dialog, id) -> {

                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
                return;
            }
            case 14:
            case 16: {

                // Codes 14 and 16: a grant does nothing, while a denial or an empty result
                // finishes BaseApp.currentActivity, which need not be this activity.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    if (BaseApp.currentActivity != null)
                        BaseApp.currentActivity.finish();

                }
                return;


            }

            case 12: {

                // Code 12 mirrors code 15, except that its settings button uses the camera
                // handler.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    return;
                else if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(ChatBaseActivity.this, R.style.AlertDialogTheme)
                            .setMessage(getResources().getString(R.string.permission_denial_msg))
                            .setPositiveButton(getResources().getString(R.string.opensettings), (DialogInterface.OnClickListener) this::openAppSettingsForCamera)
                            .setNegativeButton(android.R.string.no, (dialog, id) -> {

                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }

                return;


            }


        }
    }

    protected void onResume() {
        super.onResume();

        try {
            // Registers the observer with notifyForDescendants set to true, so child URIs of
            // CONTACT_SELECTION_REFRESH_URI are delivered. Exceptions are ignored, and if the
            // observer registration throws, the receiver is not registered on this resume.
            this.getContentResolver().registerContentObserver(ChatBaseActivity.CONTACT_SELECTION_REFRESH_URI, true, contactObserver);
            if (networkReceiver != null)
                registerReceiver(networkReceiver, connectivityFilter);

        } catch (Exception ignored) {

        }

        // Runs on every resume, whatever the connectivity state.
        Utils.refreshFcmToken();
    }

    protected void onStop() {
        super.onStop();
    }

}
