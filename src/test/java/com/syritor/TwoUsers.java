package com.syritor;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two new chat users through prosody: the app's user, logged in by the app's ChatService, and a
 * peer on a plain Smack client with a vCard as the app publishes it (phone, countryCode, FN).
 */
public final class TwoUsers implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final String me;
    public final String peer;
    public final String peerPhone;
    public final AbstractXMPPConnection peerConnection;
    /** The messages with a body that reach the peer. */
    public final BlockingQueue<Message> peerInbox = new LinkedBlockingQueue<>();

    public TwoUsers() throws Exception {
        Host.device();
        StandIns.prosody();
        long now = System.nanoTime();
        me = "a" + now;
        peer = "b" + now;
        peerPhone = String.valueOf(now % 1_000_000_000L);
        register(app, me).disconnect();
        peerConnection = otherPeer(peer, peerPhone);
        peerConnection.addAsyncStanzaListener(s -> peerInbox.add((Message) s), MessageWithBodiesFilter.INSTANCE);

        AppPref.setPreferences(app, "user_xampname", me);
        AppPref.setPreferences(app, "user_xamppassword", "secret");
        Robolectric.buildService(ChatService.class, ChatService.createStartIntent(app)).create().startCommand(0, 1);
        waitFor(() -> ChatConnectionHelper.connection != null && ChatConnectionHelper.connection.isAuthenticated());
    }

    /** An account registered in-band over the app's connection configuration, connected. */
    public static AbstractXMPPConnection register(Context app, String user) throws Exception {
        AbstractXMPPConnection saved = ChatConnectionHelper.connection;
        ChatConnectionHelper.connection = null;
        new ChatConnectionHelper(app, null).setDefultConnection(user, "secret");
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        ChatConnectionHelper.connection = saved;
        connection.connect();
        AccountManager.getInstance(connection).createAccount(Localpart.from(user), "secret");
        return connection;
    }

    /** A text from the peer to the app's user, encoded and encrypted as the app sends it. */
    public Message send(String text) throws Exception {
        return send(peerConnection, text);
    }

    /** A text from another peer's connection to the app's user, as {@link #send(String)}. */
    public Message send(AbstractXMPPConnection from, String text) throws Exception {
        Message message = new Message(JidCreate.from(me + "@chat.example"), Message.Type.chat);
        message.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(text)).replace("\n", ""));
        from.sendStanza(message);
        return message;
    }

    /** A peer registered and logged in on a plain Smack client, with a vCard as the app publishes it. */
    public AbstractXMPPConnection otherPeer(String user, String phone) throws Exception {
        AbstractXMPPConnection connection = register(app, user);
        connection.login(user, "secret");
        VCard card = new VCard();
        card.setField("phone", phone);
        card.setField("countryCode", "+49");
        card.setField("FN", "Peer");
        VCardManager.getInstanceFor(connection).saveVCard(card);
        return connection;
    }

    /** The text of a message as the app reads a body it receives. */
    public static String read(Message message) {
        return ChatUtility.getDecodedMessage(ChatUtility.getDecodedMessage(SUtils.dcrypt(message.getBody())));
    }

    /**
     * The host's part: the intent services of these types that the app started run, each on its
     * own worker; other started services are passed over.
     */
    @SafeVarargs
    public final void runStartedServices(Class<? extends IntentService>... types) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            for (Class<? extends IntentService> type : types) {
                if (type.getName().equals(name)) {
                    Robolectric.buildService(type, intent).create().get().onStartCommand(intent, 0, 1);
                }
            }
        }
    }

    /** Lets the main looper and its clock run until the condition holds, ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() {
        peerConnection.disconnect();
        Host.shutDown();
    }
}
