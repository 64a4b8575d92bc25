package com.syritor.pushNotification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.syritor.Host;
import com.syritor.StandIns;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.model.response.WalletBalances;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.services.schedulars.FetchBalanceService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SplashActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.NotificationUtils;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;
import com.syritor.util.audiorecorder.AudioRecordingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as FCM hands them to NotificationsMessagingService: the new token sent to the server,
 * wallet pushes and chat pushes shown as notifications that open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static void push(NotificationsMessagingService service, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").setData(data).build());
    }

    /** Signs up and lets the service register a new FCM token with the server. */
    private NotificationsMessagingService registered(String phone) throws Exception {
        AuthPresenter2Test.signUp(phone);
        NotificationsMessagingService service = Robolectric.buildService(NotificationsMessagingService.class).create().get();
        service.onNewToken("token-" + phone);
        return service;
    }

    /**
     * Whether the user's settings, as the app fetches them from the server, carry the token; asks
     * again while they don't (the token is sent in the background).
     */
    private static boolean serverHasToken(String token) {
        UserSettings settings = new DataRepository().getUserSettings();
        if (settings != null && token.equals(settings.getDeviceFCMId())) return true;
        Utils.getUserSetting();
        return false;
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        registered("5550631");
        ViewRecorder.idleUntil(() -> AppPref.getUser() != null && "token-5550631".equals(AppPref.getFCMToken()));
        ViewRecorder.idleUntil(() -> serverHasToken("token-5550631"));
        assertEquals("token-5550631", new DataRepository().getUserSettings().getDeviceFCMId());
    }

    /** With an expired access token the session is refreshed, its new tokens kept, and the token sent again. */
    @Test
    public void newTokenIsSentAgainAfterTheSessionIsRefreshed() throws Exception {
        AuthPresenter2Test.signUp("5550636");
        String oldKey = AppPref.getAuthorizationKey();
        StandIns.server().expireAccessTokens();
        Robolectric.buildService(NotificationsMessagingService.class).create().get().onNewToken("token-5550636");
        ViewRecorder.idleUntil(() -> !oldKey.equals(AppPref.getAuthorizationKey()));
        ViewRecorder.idleUntil(() -> serverHasToken("token-5550636"));
        assertEquals("token-5550636", new DataRepository().getUserSettings().getDeviceFCMId());
    }

    @Test
    public void walletPushIsNotifiedAndOpensTheWallet() throws Exception {
        Host.shutDown();
        NotificationsMessagingService service = registered("5550632");
        push(service, "type", "externalTransfers", "title", "Received", "msg", "You received 0.5 ETH");
        Notification shown = shadowOf(manager).getNotification(11);
        assertEquals("You received 0.5 ETH", shadowOf(shown).getContentText());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ETH", open.getStringExtra("walletIntentExtra"));

        // The balances are fetched again by the job the push scheduled.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(FetchBalanceService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        assertNull(Realm.getDefaultInstance().where(WalletBalances.class).findFirst());
        Robolectric.buildService(FetchBalanceService.class).create().get().onStartJob(null);
        ViewRecorder.idleUntil(() -> Realm.getDefaultInstance().where(WalletBalances.class).findFirst() != null);
        assertTrue(Realm.getDefaultInstance().where(WalletBalances.class).findFirst() != null);
    }

    /** A contact as the contact sync stores it. */
    private void contact(String jid, String name) {
        UserValues user = new UserValues();
        user.setEjabberUsername(jid);
        user.setUsername(jid);
        user.setDisplayName(name);
        user.setGender("UNBLOCK");
        user.setIsAppuser(1);
        user.setType("" + RecordType.USER.ordinal());
        user.insert(app.getContentResolver());
    }

    private void chatPush(NotificationsMessagingService service, String from, String text) {
        push(service, "type", "offlineNotification", "msg", SUtils.encrypt(ChatUtility.getEncodedMessage(text)),
                "recipient", "{\"userName\":\"" + from + "\"}");
    }

    @Test
    public void chatPushForAnOfflineMessageIsNotifiedAndOpensThatChat() throws Exception {
        NotificationsMessagingService service = registered("5550633");
        ViewRecorder.idleUntil(() -> "token-5550633".equals(AppPref.getFCMToken()));
        contact("ann", "Ann");
        contact("bob", "Bob");

        chatPush(service, "bob", "see you at 8");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("see you at 8", shadowOf(shown).getContentText().toString().trim());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.<ChatDBUser>getParcelableExtra("chatDBUser").getJabberUserName());

        // Opening the chat clears its count and its notification; the main screen clears the notifications.
        ChatActivityTest.bindable(app, MediaPlayerService.class);
        ChatActivityTest.bindable(app, AudioRecordingService.class);
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertTrue(NotificationUtils.usermessages.get("bob").isEmpty());
        assertEquals(0, shadowOf(manager).size());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(manager).size());

        // Muted, the same chat notifies no more.
        ChatUtility.updateMuteStatusinDB("bob", true, app);
        chatPush(service, "bob", "see you at 8");
        assertEquals(0, shadowOf(manager).size());
    }

    /** The reply typed into the chat notification reaches NotificationReceiver, which sends it to that chat. */
    @Test
    public void inlineReplyIsSentToThatChat() throws Exception {
        NotificationsMessagingService service = registered("5550634");
        ViewRecorder.idleUntil(() -> "token-5550634".equals(AppPref.getFCMToken()));
        contact("carol", "Carol");
        chatPush(service, "carol", "are you coming?");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        ChatDBUser carol = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("chatDBUser");
        Notification.Action reply = shown.actions[0];

        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(NotificationUtils.KEY_TEXT_REPLY, "on my way");
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        while (shadowOf(app).getNextStartedService() != null) ;
        reply.actionIntent.send(app, 0, typed);
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(app).getNextStartedService();
        assertEquals("com.action.sendMessage", send.getAction());
        assertEquals("carol", send.getStringExtra("to_user"));
        assertEquals("on my way", send.getStringExtra("msg"));
        // The chat's notification now shows the reply as sent.
        Notification replied = shadowOf(manager).getNotification((int) carol.get_id());
        assertEquals("on my way", replied.extras.getCharSequenceArray(Notification.EXTRA_REMOTE_INPUT_HISTORY)[0].toString());
    }

    /** Tapping a chat push that the system showed while the app was closed starts the app into that chat. */
    @Test
    public void tappedChatPushColdStartsIntoThatChat() throws Exception {
        AuthPresenter2Test.signUp("5550635");
        AppPref.setVerificationFlow(true);
        contact("dave", "Dave");
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        Intent tap = new Intent(app, SplashActivity.class).putExtra("type", "offlineNotification")
                .putExtra("body", "{\"userName\":\"dave\"}");
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dave", next.<ChatDBUser>getParcelableExtra("chatDBUser").getJabberUserName());
    }

}
