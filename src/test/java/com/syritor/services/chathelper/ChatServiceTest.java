package com.syritor.services.chathelper;

import android.content.Context;

import com.syritor.StandIns;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * ChatService against the XMPP stand-in (prosody): started, it hands its connection helper to
 * ChatService.chatHelper and connects and logs in with the stored chat user over the app's TLS
 * configuration; the logout intent disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    @Test
    public void logsTheStoredChatUserInAndOut() throws Exception {
        StandIns.prosody();
        Context app = RuntimeEnvironment.getApplication();
        String user = "u" + System.currentTimeMillis();
        // The account, registered in-band over the connection configuration the app uses.
        ChatConnectionHelper.connection = null;
        new ChatConnectionHelper(app, null).setDefultConnection(user, "secret");
        AbstractXMPPConnection registration = ChatConnectionHelper.connection;
        ChatConnectionHelper.connection = null;
        registration.connect();
        AccountManager.getInstance(registration).createAccount(Localpart.from(user), "secret");
        registration.disconnect();
        AppPref.setPreferences(app, "user_xampname", user);
        AppPref.setPreferences(app, "user_xamppassword", "secret");

        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class,
                ChatService.createStartIntent(app)).create().startCommand(0, 1);
        assertNotNull(ChatService.chatHelper);
        for (int i = 0; i < 1000 && !loggedIn(); i++) Thread.sleep(10);
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        assertNotNull(connection);
        assertEquals(user + "@chat.example", connection.getUser().asEntityBareJidString());

        service.withIntent(ChatService.createLogoutIntent(app)).startCommand(0, 2);
        for (int i = 0; i < 500 && ChatConnectionHelper.connection != null; i++) Thread.sleep(10);
        assertNull(ChatConnectionHelper.connection);
        assertFalse(connection.isConnected());
    }

    private static boolean loggedIn() {
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        return connection != null && connection.isAuthenticated();
    }
}
