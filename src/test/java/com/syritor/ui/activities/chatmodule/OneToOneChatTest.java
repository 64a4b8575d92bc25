package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.services.chathelper.ChatBlockUser;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatExtensions.ReadReceipt;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two users through prosody: the app's user (ChatService, ChatActivity) and a second user on a
 * plain Smack client. Sending and receiving text, delivery and read receipts, and the branches
 * the chat code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

    private Application app;
    private String me;
    private String peer;
    private AbstractXMPPConnection peerConnection;
    private final BlockingQueue<Message> peerInbox = new LinkedBlockingQueue<>();

    @Before
    public void logInBothUsers() throws Exception {
        StandIns.prosody();
        app = RuntimeEnvironment.getApplication();
        long now = System.nanoTime();
        me = "a" + now;
        peer = "b" + now;
        register(app, me).disconnect();
        peerConnection = register(app, peer);
        peerConnection.login(peer, "secret");
        peerConnection.addAsyncStanzaListener(s -> peerInbox.add((Message) s), MessageWithBodiesFilter.INSTANCE);

        AppPref.setPreferences(app, "user_xampname", me);
        AppPref.setPreferences(app, "user_xamppassword", "secret");
        ChatService.chatHelper = null;
        Robolectric.buildService(ChatService.class, ChatService.createStartIntent(app)).create().startCommand(0, 1);
        waitFor(() -> ChatConnectionHelper.connection != null && ChatConnectionHelper.connection.isAuthenticated());
    }

    @After
    public void logOut() {
        peerConnection.disconnect();
        if (ChatService.chatHelper != null) ChatService.chatHelper.logout();
    }

    /** An account registered in-band over the app's connection configuration, connected. */
    static AbstractXMPPConnection register(Context app, String user) throws Exception {
        AbstractXMPPConnection saved = ChatConnectionHelper.connection;
        ChatConnectionHelper.connection = null;
        new ChatConnectionHelper(app, null).setDefultConnection(user, "secret");
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        ChatConnectionHelper.connection = saved;
        connection.connect();
        AccountManager.getInstance(connection).createAccount(Localpart.from(user), "secret");
        return connection;
    }

    @Test
    public void textGoesOutAndComesBackWithReceipts() throws Exception {
        ChatActivity activity = openChat();
        EditText editor = ((AudioRecordView) activity.findViewById(R.id.recordingView)).getMessageView();
        editor.setText("   ");
        activity.findViewById(R.id.record_button).performClick();
        editor.setText("hello " + peer);
        activity.findViewById(R.id.record_button).performClick();
        runStartedServices();

        // Blank text sent nothing: the first message the peer gets is the typed one, decoded as the app does.
        Message got = peerInbox.poll(10, TimeUnit.SECONDS);
        assertEquals("hello " + peer, ChatUtility.getDecodedMessage(ChatUtility.getDecodedMessage(SUtils.dcrypt(got.getBody()))));
        waitFor(() -> status(got.getStanzaId()) == 1);

        // OC4: the peer's delivery receipt, then its read receipt.
        peerConnection.sendStanza(DeliveryReceiptManager.receiptMessageFor(got));
        waitFor(() -> status(got.getStanzaId()) == 2);
        Message read = new Message(JidCreate.from(me + "@chat.example"), Message.Type.chat);
        read.addExtension(new ReadReceipt(got.getStanzaId()));
        peerConnection.sendStanza(read);
        waitFor(() -> status(got.getStanzaId()) == 3);

        // The peer answers; the app stores and shows the decrypted text.
        Message answer = send("hi " + me);
        waitFor(() -> status(answer.getStanzaId()) != -1);
        assertEquals("hi " + me, text(answer.getStanzaId()));
    }

    /** OC7: a blocked user's message never reaches the chat; after unblocking the next one does. */
    @Test
    public void blockedUsersMessageIsNotShown() throws Exception {
        ChatActivity activity = openChat();
        activity.findViewById(R.id.group_settings).performClick();
        clickMenuItem(activity.getString(R.string.block));
        runStartedServices();
        waitFor(() -> ChatConstants.BLOCKUSER.equals(partnerBlockStatus()));
        Thread.sleep(500); // the block IQ goes out unanswered-for; let the server apply it
        Message whileBlocked = send("while blocked");
        Thread.sleep(500);

        activity.findViewById(R.id.tvJoinMute).performClick();
        runStartedServices();
        waitFor(() -> ChatConstants.UNBLOCKUSER.equals(partnerBlockStatus()));
        Thread.sleep(500);
        Message afterwards = send("after unblock");
        waitFor(() -> status(afterwards.getStanzaId()) != -1);
        assertEquals(-1, status(whileBlocked.getStanzaId()));
    }

    /** Taps the item of that title in the popup menu on screen. */
    static void clickMenuItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** A text from the peer, encoded and encrypted as the app sends it. */
    private Message send(String text) throws Exception {
        Message message = new Message(JidCreate.from(me + "@chat.example"), Message.Type.chat);
        message.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(text)).replace("\n", ""));
        peerConnection.sendStanza(message);
        return message;
    }

    private String partnerBlockStatus() {
        UserQuery query = new UserQuery();
        query.whereJabberId(peer);
        UserCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? cursor.getGender() : null;
        } finally {
            cursor.close();
        }
    }

    private ChatActivity openChat() {
        ContentResolver resolver = app.getContentResolver();
        UserValues partner = new UserValues();
        partner.setJabberId(peer);
        partner.setUserName(peer);
        partner.setDisplayName("Peer");
        partner.setBlockStatus("UNBLOCK");
        partner.setVisible(1);
        partner.setRecordType("" + RecordType.USER.ordinal());
        partner.insert(resolver);
        UserQuery query = new UserQuery();
        query.whereJabberId(peer);
        UserCursor cursor = query.query(resolver);
        cursor.moveToFirst();
        ChatDBUser user = ChatUtility.getUser(cursor);
        cursor.close();
        ChatActivityTest.bindable(app, com.syritor.services.chathelper.MediaPlayerService.class);
        ChatActivityTest.bindable(app, com.syritor.util.audiorecorder.AudioRecordingService.class);
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(app, user, false)).setup().get();
    }

    /** The host's part: the services the app started run, the chat helper's ones on their worker. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(ChatHelperService.class.getName()) || name.equals(ChatBlockUser.class.getName())) {
                Class<? extends IntentService> type = name.equals(ChatBlockUser.class.getName())
                        ? ChatBlockUser.class : ChatHelperService.class;
                Robolectric.buildService(type, intent).create().get().onStartCommand(intent, 0, 1);
            }
        }
    }

    private int status(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaId(stanzaId);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? cursor.getIsSent() : -1;
        } finally {
            cursor.close();
        }
    }

    private String text(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaId(stanzaId);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? cursor.getMessage() : null;
        } finally {
            cursor.close();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
