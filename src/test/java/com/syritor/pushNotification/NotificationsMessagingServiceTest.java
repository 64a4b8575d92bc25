package com.syritor.pushNotification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        registered("5550631");
        ViewRecorder.idleUntil(() -> AppPref.getUser() != null && "token-5550631".equals(AppPref.getFCMToken()));
        Utils.getUserSetting();
        ViewRecorder.idleUntil(() -> new DataRepository().getUserSettings() != null
                && "token-5550631".equals(new DataRepository().getUserSettings().getDeviceFCMId()));
        assertEquals("token-5550631", new DataRepository().getUserSettings().getDeviceFCMId());
    }

    @Test
    public void walletPushIsNotifiedAndOpensTheWallet() throws Exception {
        NotificationsMessagingService service = registered("5550632");
        push(service, "type", "externalTransfers", "title", "Received", "msg", "You received 0.5 ETH");
        Notification shown = shadowOf(manager).getNotification(11);
        assertEquals("You received 0.5 ETH", shadowOf(shown).getContentText());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ETH", open.getStringExtra("walletIntentExtra"));
    }

    @Test
    public void chatPushForAnOfflineMessageIsNotifiedAndOpensThatChat() throws Exception {
        NotificationsMessagingService service = registered("5550633");
        ViewRecorder.idleUntil(() -> "token-5550633".equals(AppPref.getFCMToken()));
        UserValues bob = new UserValues();
        bob.setJabberId("bob");
        bob.setUserName("bob");
        bob.setDisplayName("Bob");
        bob.setBlockStatus("UNBLOCK");
        bob.setVisible(1);
        bob.setRecordType("" + RecordType.USER.ordinal());
        bob.insert(app.getContentResolver());

        String body = SUtils.encrypt(ChatUtility.getEncodedMessage("see you at 8"));
        push(service, "type", "offlineNotification", "msg", body, "recipient", "{\"userName\":\"bob\"}");
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("see you at 8", shadowOf(shown).getContentText().toString().trim());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.<ChatDBUser>getParcelableExtra("chatDBUser").getJabberUserName());

        // Muted, the same chat notifies no more.
        manager.cancelAll();
        ChatUtility.updateMuteStatusinDB("bob", true, app);
        push(service, "type", "offlineNotification", "msg", body, "recipient", "{\"userName\":\"bob\"}");
        assertNull(shadowOf(manager).getNotification(1));
    }
}
