package com.syritor.ui.activities.chatmodule;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.syritor.api.RetrofitClient;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.api_requestmodel.ContactsRequestModel;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * CT2: contact updates the server pushes. A contact who registers with the app becomes a chat user
 * whom the app's user subscribes to through prosody; after the server has matched the synced
 * numbers, its "contact synced" push makes the app fetch the matches.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
        // The push's mark for the next contact sync ends with the app's process, as the test does.
        ChatBaseActivity.contactsRefreshed = false;
    }

    @Test
    public void registeredAndSyncedContactsBecomeChatUsers() throws Exception {
        AbstractXMPPConnection carol = GroupUsers.member();
        AbstractXMPPConnection dave = GroupUsers.member();
        String me = GroupUsers.appUser();
        NotificationsMessagingService service = Robolectric.buildService(NotificationsMessagingService.class).create().get();
        service.onNewToken("token-" + me);
        String carolName = carol.getUser().getLocalpart().toString();
        String daveName = dave.getUser().getLocalpart().toString();
        BlockingQueue<Presence> asked = new LinkedBlockingQueue<>();
        carol.addAsyncStanzaListener(s -> asked.add((Presence) s),
                s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.subscribe);

        push(service, "type", "consentiumContactRegistered", "msg", SUtils.encrypt(ChatUtility.getEncodedMessage("")),
                "body", "{\"userName\":\"" + carolName + "\",\"userId\":7,\"phoneNo\":\"" + carolName.substring(1)
                        + "\",\"countryCode\":\"+1\"}");
        await(() -> user(carolName) != null);
        assertEquals("7", user(carolName).getServerUserid());
        Presence subscribe = asked.poll(10, TimeUnit.SECONDS);
        assertNotNull(subscribe);
        assertEquals(me, subscribe.getFrom().getLocalpartOrNull().toString());

        // The address book synced earlier held dave's number; the server tells when it matched.
        ContactsRequestModel synced = new ContactsRequestModel();
        synced.setData(Collections.singletonList("+" + daveName));
        RetrofitClient.getApiService(ChatApiService.class).syncContactJson(synced).execute();
        push(service, "type", "contactSynced");
        await(() -> user(daveName) != null);
        assertEquals(daveName, user(daveName).getPhone().replaceAll("\\D", ""));
        assertEquals(true, AppPref.getserverSyncStatus());
    }

    private static void push(NotificationsMessagingService service, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").setData(data).build());
    }

    private UserCursor user(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        UserCursor cursor = query.query(app.getContentResolver());
        if (cursor.moveToFirst()) return cursor;
        cursor.close();
        return null;
    }
}
