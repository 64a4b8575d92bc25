package com.syritor.util.ChatUtils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syritor.BaseApp;
import com.syritor.StandIns;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ChatUtility as the app joins it: the message body layers of the send and push paths, the flags
 * and clean-up of a chat in the chat tables, the group list from the stand-in server, and the
 * countdown of a secret message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void pushedMessageIsDecodedIntoANotificationUnlessTheChatIsMuted() {
        AppPref.setAuthorizationKey("signed-in");
        AppPref.setFCMToken("fcm-token");
        NotificationsMessagingService service = Robolectric.buildService(NotificationsMessagingService.class).create().get();
        service.onMessageReceived(push("consentiumContactRegistered", null, null,
                "{\"userName\":\"bob\",\"userId\":7,\"phoneNo\":\"555 0101\",\"countryCode\":\"1\"}"));
        UserCursor bob = user("bob");
        assertEquals("5550101", bob.getPhone());
        bob.close();

        // The body as ChatConnectionHelper.sendMessage puts it on the wire.
        String text = "Grüße ✓ {not json}";
        String body = SUtils.encrypt(ChatUtility.getEncodedMessage(text)).replace("\n", "");
        service.onMessageReceived(push("offlineNotification", body, "{\"userName\":\"bob\"}", null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());

        ChatUtility.updateMuteStatusinDB("bob", true, app);
        assertTrue(ChatUtility.getIsMute(app, "bob"));
        notifications.cancelAll();
        service.onMessageReceived(push("offlineNotification", body, "{\"userName\":\"bob\"}", null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void chatIsArchivedClearedAndDeletedInTheTables() {
        ChatUtility.addUserFromNotification("carol", 8, app, "5550102", "1");
        long first = addMessage("carol", "first");
        long second = addMessage("carol", "second");
        UserValues last = new UserValues();
        last.setLastMessage((int) second);
        last.setLastMessageTxt("second");
        last.update(resolver, userQuery("carol"));

        // Deleting the last message makes the one above it the chat's last message.
        ChatUtility.messageDelete(message(second), app, message(first));
        UserCursor carol = user("carol");
        assertEquals(first, (long) carol.getLastMessage());
        assertEquals("first", carol.getLastMessageTxt());
        carol.close();

        ChatUtility.updateArchiveStatusinDB("carol", true, app);
        carol = user("carol");
        assertEquals("yes", ChatUtility.getUser(carol).getIsArchieved());
        carol.close();
        ChatUtility.unarchiveChat("carol", app);
        carol = user("carol");
        ChatDBUser chat = ChatUtility.getUser(carol);
        carol.close();
        assertEquals("no", chat.getIsArchieved());

        ChatUtility.clearuserChat(chat, app);
        assertFalse(ChatUtility.isGroupContainsMessages("carol", app));
        carol = user("carol");
        assertEquals("", carol.getLastMessageTxt());
        carol.close();

        addMessage("carol", "third");
        ChatUtility.deleteuserChat(chat, app);
        assertFalse(ChatUtility.isGroupContainsMessages("carol", app));
        carol = user("carol");
        assertEquals(0L, (long) carol.getLastMessage());
        carol.close();
    }

    @Test
    public void groupListFromTheServerIsStoredAsGroupAndChannelRows() throws Exception {
        StandIns.server();
        String token = signUp("1", "5557001");
        call("POST", "chat/api/v1/chat-group/group", token,
                "{\"groupUId\":\"g7team\",\"groupName\":\"Team\",\"groupType\":\"group\"}");
        call("POST", "chat/api/v1/chat-group/group", token,
                "{\"groupUId\":\"c7news\",\"groupName\":\"News\",\"groupType\":\"channel\"}");
        AppPref.setAuthorizationKey(token);
        ChatService.chatHelper = null;
        Robolectric.buildService(ChatService.class).create();
        ChatConstants.groups = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        ContactListCallback view = (ContactListCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ContactListCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        new ContactPresenter(BaseApp.getInstance(), view, app).fetchGroupList(1, 10);
        String notice = "You created a channel with 1 members";
        await(() -> !calls.isEmpty() && chatHolds("c7news", notice));
        assertEquals(List.of("onContactsSynced"), calls);

        UserCursor team = user("g7team");
        ChatDBUser group = ChatUtility.getUser(team);
        assertEquals("1", team.getString(team.getColumnIndexOrThrow("is_verifyed")));
        team.close();
        assertEquals("Team", group.getUsername());
        assertEquals(RecordType.GROUP.ordinal(), group.getUserType());
        UserCursor news = user("c7news");
        assertEquals("channel", ChatUtility.getUser(news).getIsBroadcast());
        news.close();
        assertEquals(1, ChatConstants.groups.size());
        ChatService.chatHelper = null;
    }

    @Test
    public void secretMessageIsDeletedWhenItsTimeRunsOut() {
        long expired = addMessage("dave", "gone at once");
        ChatUtility.schedule(app, expired, new MessageQuery().whereIdIn(expired), 0);
        assertNull(message(expired));
        assertNull(shadowOf(app).getNextStartedService());

        long secret = addMessage("dave", "gone in a second");
        ChatUtility.schedule(app, secret, new MessageQuery().whereIdIn(secret), 1);
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(ChatSendSecretMessage.class.getName(), timer.getComponent().getClassName());
        Robolectric.buildIntentService(ChatSendSecretMessage.class, timer).create().handleIntent();
        await(() -> message(secret) == null);
        await(() -> notified("delete#" + secret));
        assertTrue(notified("delete#" + expired));
    }

    // ---- helpers ----

    private static RemoteMessage push(String type, String msg, String recipient, String body) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm").addData("type", type);
        if (msg != null) builder.addData("msg", msg);
        if (recipient != null) builder.addData("recipient", recipient);
        if (body != null) builder.addData("body", body);
        return builder.build();
    }

    /** A received text message row, as the XMPP receive path writes it; returns its id. */
    private long addMessage(String from, String text) {
        MessageUpdate values = new MessageUpdate();
        values.setUser(from);
        values.setFromUser(from);
        values.setToUser("me");
        values.setText(text);
        values.setIncoming(ChatConstants.INCOMING);
        values.setMsgType(ChatConnectionHelper.Type.TEXT_USER.name().toLowerCase());
        values.setUtcTimestamp("" + System.currentTimeMillis());
        Uri uri = resolver.insert(Messages.CONTENT_URI, values.values());
        return Long.parseLong(uri.getLastPathSegment());
    }

    private Message message(long id) {
        MessageCursor cursor = new MessageQuery().whereIdIn(id).query(resolver);
        Message message = cursor.moveToFirst() ? ChatUtility.getMessageFromCursor(cursor, app) : null;
        cursor.close();
        return message;
    }

    /** Whether a message of the chat holds the text (the channel's first notice counts its members). */
    private boolean chatHolds(String jid, String text) {
        MessageCursor cursor = new MessageQuery().whereFromUserIn(jid).query(resolver);
        boolean found = false;
        while (!found && cursor.moveToNext()) {
            found = cursor.getText() != null && cursor.getText().contains(text);
        }
        cursor.close();
        return found;
    }

    private static UserQuery userQuery(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        return query;
    }

    private UserCursor user(String jid) {
        UserCursor cursor = userQuery(jid).query(resolver);
        assertTrue(jid, cursor.moveToFirst());
        return cursor;
    }

    private boolean notified(String segment) {
        for (ShadowContentResolver.NotifiedUri n : shadowOf(resolver).getNotifiedUris()) {
            if (n.uri.equals(Uri.withAppendedPath(Messages.CONTENT_URI, segment))) return true;
        }
        return false;
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs a number up on the stand-in server through its OTP; returns the access token. */
    private static String signUp(String countryCode, String phone) throws Exception {
        JsonObject sent = call("POST", "users/api/v1/auth/send-secure-otp", null,
                "{\"countryCode\":\"" + countryCode + "\",\"phoneNo\":\"" + phone + "\"}");
        String userId = sent.getAsJsonArray("result").get(0).getAsJsonObject().get("userId").getAsString();
        JsonObject verified = call("POST", "users/api/v1/auth/verify-otp", null,
                "{\"userId\":\"" + userId + "\",\"otp\":\"" + StandIns.server().lastOtp(phone) + "\"}");
        return verified.getAsJsonArray("result").get(0).getAsJsonObject()
                .getAsJsonObject("token").get("accessToken").getAsString();
    }

    /** One request to the stand-in server with the body encrypted as the app sends it. */
    private static JsonObject call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppSettings.get(AppSettings.KEY_BASE_URL, "") + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new Gson().toJson(SUtils.generateString(JsonParser.parseString(json))).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(path + " -> " + http.getResponseCode(), http.getResponseCode() < 300);
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
