/*
 * Receives Firebase Cloud Messaging pushes and turns them into notifications or local actions.
 * onMessageReceived drops every push while the authorization key is "1" and rebuilds
 * NotificationData from the message's data map. It then routes by type: transfer types schedule a
 * balance fetch and post a wallet notification, while other types need a stored FCM token and go
 * to handleNotificationData. That method logs out, shows a chat notification, adds a contact or
 * starts a contact fetch. The fetch reports back through the ContactListCallback methods, which
 * use the context and presenters set while handling the same message.
 */
package com.syritor.pushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.FcmTokenUpdater;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.NotificationData;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.services.schedulars.FetchBalanceScheduler;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatBaseActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.NotificationUtils;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * NotificationsMessagingService extends FirebaseMessagingService to receive remote messages.
 */
public class NotificationsMessagingService extends FirebaseMessagingService
        implements ContactListCallback {
    private static final String TAG = NotificationsMessagingService.class.getName();
    /**
     * Set from the application context on each accepted message; the notification helpers and the
     * contact callbacks read it.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Created only when a contactSynced message is handled; onSessionExpired calls it through this
     * field.
     */
    private TokenRefreshPresenter contactSyncManager;
    private ContactPresenter contactSyncTask;
    /**
     * Created for each message in onMessageReceived and reused by handleNotificationData to parse
     * the nested JSON strings.
     */
    private Gson gson;

    /**
     * Received push.
     *
     * @param message the message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // An authorization key of "1" turns off all push handling; onNewToken applies the same
        // check.
        if (!AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
            if (message != null) {
                context = BaseApp.getAppContext();

                notificationManager =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                try {
                    gson = new Gson();
                    // The data map is turned into JSON and parsed back so Gson can bind its
                    // entries onto NotificationData; the nested recipient and body values stay
                    // JSON strings and are parsed later.
                    String data = gson.toJson(message.getData());
                    NotificationData notificationData = gson.fromJson(data, NotificationData.class);
                    // A null type throws inside the switch and lands in the catch below, so such
                    // messages are dropped silently.
                    switch (notificationData.getType()) {
                        case "externalTransfers":
                        case "internalTransfers":
                        case "bitcoinReceivedHook":
                            // Transfer pushes trigger a balance refresh before the wallet
                            // notification, and they skip the token check of the default branch.
                            FetchBalanceScheduler
                                    .scheduleFetch(1);
                            showWalletNotification(notificationData.getTitle(),
                                    notificationData.getMessage());
                            break;
                        default:
                            // While no FCM token is stored, non-transfer messages are ignored.
                            if (TextUtils.isEmpty(AppPref.getFCMToken())) {

                                return;
                            }
                            handleNotificationData(notificationData);
                            break;
                    }
                } catch (Exception ex) {
                    // Any parse or handling error is printed and the message is dropped.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a chat or contact related notification.
     *
     * @param data NotificationData
     */
    private void handleNotificationData(NotificationData data) {
        String recipient = data.getRecipient();
        String body = data.getBody();
        String userName;
        // The recipient JSON supplies a first userName, or "" when it is absent or parses to null.
        NotificationData.Recipient mRecipient =
                gson.fromJson(recipient,
                        NotificationData.Recipient.class);
        if (mRecipient != null) {
            userName = mRecipient.getUserName();
        } else {
            userName = "";
        }
        // A parsed body overrides userName and supplies the phone, country code and user id;
        // otherwise these stay "", "" and 0.
        NotificationData.BodyClass bodyObj =
                gson.fromJson(body,
                        NotificationData.BodyClass.class);
        String countryCode = "";
        String phoneNo = "";
        int userID = 0;
        if (bodyObj != null) {
            userName = bodyObj.getUserName();
            phoneNo = bodyObj.getPhoneNo();
            countryCode = bodyObj.getCountryCode();
            userID = bodyObj.getUserId();
        }
        String message;
        // Every type except contactSynced has its message passed through SUtils.dcrypt and then
        // through ChatUtility.getDecodedMessage twice; contactSynced carries no message text to
        // decode.
        if (data.getType() == null || !data.getType().equalsIgnoreCase("contactSynced")) {
            message = ChatUtility.getDecodedMessage(
                    ChatUtility.getDecodedMessage(SUtils.dcrypt(data.getMessage())));
        } else {
            message = "";
        }
        switch (data.getType()) {
            case "userAlreadyLoggedIn":
                // Calls BaseApp logout with argument 1; no notification is shown.
                BaseApp.getInstance().logout(1);
                break;
            case "offlineNotification":
                // While ChatContactSyncInitialize is the current activity, offline chat
                // notifications are suppressed; otherwise the decoded message is shown.
                if (BaseApp.currentActivity instanceof
                        ChatContactSyncInitialize) {
                    break;
                }
                showChatNotification(message, userName, phoneNo);
                break;
            case "offlinegroupnotification":
                if (BaseApp.currentActivity instanceof
                        ChatContactSyncInitialize) {
                    break;
                }
                break;
            case "consentiumContactRegistered":
                // Adds the user described by the body fields to the local chat data; with no body
                // it receives empty strings and id 0.
                ChatUtility.addUserFromNotification(userName, userID, context, phoneNo, countryCode);
                break;
            case "contactSynced":
                // Builds both presenters with this service as the callback target, sets
                // ChatBaseActivity.contactsRefreshed, then fetches; the outcome arrives at
                // onContactsLoaded, onContactListEmpty or onSessionExpired.
                contactSyncManager = new TokenRefreshPresenter();
                contactSyncManager.setView(this);
                contactSyncTask =
                        new ContactPresenter(BaseApp
                                .getInstance(), this,
                                context);
                ChatBaseActivity.contactsRefreshed = true;
                contactSyncTask.fetchContacts();
                break;

            default:
                break;
        }
    }


    /**
     * Method show wallet notification.
     *
     * @param title   the title
     * @param message the message
     */
    private void showWalletNotification(String title, String message) {
        NotificationUtils notificationUtils = new NotificationUtils(context);

        // Wallet pushes bypass the default branch's token check, so the same rule is applied here
        // before posting.
        if (TextUtils.isEmpty(AppPref.getFCMToken())) {

            return;
        }

        if (notificationManager != null) {
            // The fixed id 11 makes each wallet notification replace the previous one instead of
            // stacking.
            notificationManager
                    .notify(11, notificationUtils
                            .getWalletNotification(MainActivity.class, title, message)
                            .build());
        }
    }


    /**
     * Method show chat notification.
     *
     * @param message        the message
     * @param jabberUserName the jabberUserName
     * @param phoneNumber    the phoneNumber
     */
    private void showChatNotification(String message, String jabberUserName, String phoneNumber) {
        /* Get the share message reference */
        String shareMessage = "link";
        // For a JSON payload, its type maps to display text. Mapped text containing "link" is
        // shown as "link", and a doc type with an fname shows the file name; for example, type
        // "doc" with fname "a.pdf" gives "a.pdf".
        if (BasicUtils.isValidJson(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String type = jsonObject.optString("type");
                message = ChatUtility.getCorrespondingText(context, type);
                // Mapped text equal to "acknowledge", or starting with "profilePic#", ends here
                // with no notification.
                if ("acknowledge".equalsIgnoreCase(message)
                        || message.startsWith("profilePic#")) {
                    return;
                }
                if (!message.contains("link")) {
                    shareMessage = message;
                }
                if(type.contains("doc")) {
                    if (jsonObject.has("fname")) {
                        shareMessage = jsonObject.optString("fname");
                    }
                }

            } catch (Exception ex) {
                // On a parse failure, whatever message holds at that point is shown.
                shareMessage = message;
                ex.printStackTrace();
            }
            message = shareMessage;
        }
        // A message containing this marker sequence is replaced by the secret_msg_txt resource
        // instead of showing its content.
        if (message != null && message.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            message = context.getResources().getString(R.string.secret_msg_txt);
        }
        if (message != null) {
            // Repeats the acknowledge and profilePic# filter so plain-text messages, which skip
            // the JSON branch, are filtered too.
            if ("acknowledge".equalsIgnoreCase(message) || message.startsWith("profilePic#")) {
                return;
            }
        }

        UserQuery userQuery = new UserQuery();
        // Finds the local contact whose ejabber username matches the sender.
        userQuery.whereEjabberUsernameIn(jabberUserName);
        UserCursor user = userQuery.query(context.getContentResolver());

        // A known contact's title prefers its display name, as in "Ana:  hi" with two spaces, and
        // falls back to the username; muted contacts get no notification.
        if (user.moveToFirst()) {
            String displayName = user.getDisplayName();
            String title;
            if (displayName == null || displayName.isEmpty()) {
                title = jabberUserName + ":  " + message;
            } else {
                title = displayName + ":  " + message;
            }
            ChatDBUser chatUser = ChatUtility.getUser(user);
            if (!chatUser.isMute()) {
                showBundledNotification(context, user.getRowId(), title, chatUser);
            }
        } else {
            // An unknown sender gets a placeholder ChatDBUser with an empty username and gender
            // "UNBLOCK", and is notified under row id 1.
            ChatDBUser myChatUser = new ChatDBUser();
            myChatUser.setJabberUserName(jabberUserName);
            myChatUser.setUsername("");
            myChatUser.setPhone_number(phoneNumber);
            myChatUser.setGender("UNBLOCK");

            String title = jabberUserName + ":  " + message;
            showBundledNotification(context, 1, title, myChatUser);
        }

        // The cursor is closed after either branch; the early returns above all happen before it
        // is opened.
        if (!user.isClosed()) {
            user.close();
        }
    }

    /**
     * Method show bundled notification.
     *
     * @param context  the context
     * @param rowId    the rowId
     * @param title    the title
     * @param chatUser the chatUser
     */
    public static void showBundledNotification(Context context, long rowId, String title,
                                               ChatDBUser chatUser) {
        // Delegates entirely to NotificationUtils.bundledNotification with the same arguments.
        NotificationUtils.bundledNotification(context, rowId, title, chatUser);
    }

    /**
     * Method get notification icon res.
     *
     * @return int NotificationIconRes
     */
    public static int getNotificationIconRes() {
        // Both API-level branches yield R.drawable.ic_logo_splash.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_logo_splash : R.drawable.ic_logo_splash;
    }

    /**
     * Called when the FCM registration token is updated; stores it and sends it on.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        if (!AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
            // Storing the token enables the message paths, which ignore chat and wallet pushes
            // while no token is stored.
            AppPref.setFCMToken(s);
            new FcmTokenUpdater().updateFcmToken(s);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onSessionExpired() {
        // Reached when the contact fetch reports an expired session; the refresh result arrives at
        // onTokenRefreshed.
        contactSyncManager.refreshToken();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public Activity getContext() {
        // No activity backs this service, so callers receive null.
        return null;
    }

    @Override
    public void onContactsLoaded(ContactListResponseModel response) {
        try {
            // A successful insert marks the server sync as done; a failure instead notifies
            // observers of contactInitializeUri with "contact_initialize#" appended.
            ChatUtility.insertDatafromresponse(response, context);
            AppPref.setserverSyncStatus(true);
        } catch (Exception e) {
            e.printStackTrace();
            context.getContentResolver()
                    .notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize
                            .contactInitializeUri, "contact_initialize#"), null);
        }
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

        // Retries the contact fetch only when the refresh was requested for GETCONTACTFROMJSON,
        // reusing the contactSyncTask from the contactSynced message.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("GETCONTACTFROMJSON")) {
            contactSyncTask.fetchContacts();

        }
    }

    @Override
    public void onContactListEmpty() {
        // An empty list marks the sync as not done and sends the same contact_initialize# change
        // notification as a failed insert.
        AppPref.setserverSyncStatus(false);
        context.getContentResolver()
                .notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize
                        .contactInitializeUri, "contact_initialize#"), null);
    }

    @Override
    public void onContactListError(String error) {

    }

    @Override
    public void onContactsSynced(ContactListResponseModel r) {

    }


}
