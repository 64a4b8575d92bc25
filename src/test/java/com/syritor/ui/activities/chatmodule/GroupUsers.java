package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.request.SecureOtpRequest;
import com.syritor.model.request.VerifyOtp;
import com.syritor.model.response.UserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The users of the group tests: each signed up with the stand-in server and holding its XMPP
 * account on prosody. The app's user logs in through ChatService; the other members are plain
 * Smack clients, as their own phones would be.
 */
final class GroupUsers {

    /** The access token of each member, by chat name. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** The XMPP connections of the current test, app's and members', closed after it. */
    private static final List<AbstractXMPPConnection> connections = new ArrayList<>();
    private static long next = System.currentTimeMillis() % 10_000_000L;

    private GroupUsers() {
    }

    /** A new phone number, unique in this run and against the accounts prosody kept from others. */
    static synchronized String phone() {
        return "7" + (next++);
    }

    /** Another member: signed up with the server, its XMPP account made, logged in with Smack. */
    static AbstractXMPPConnection member() throws Exception {
        StandIns.prosody();
        StandIns.server();
        AuthApiService api = RetrofitClient.getApiService(AuthApiService.class);
        String phone = phone();
        SecureOtpRequest request = new SecureOtpRequest();
        request.setCountryCode("1");
        request.setPhoneNo(phone);
        VerifyOtp verify = new VerifyOtp();
        verify.setUserId(api.sendSecureOTP(request).execute().body().list.get(0).getUserId());
        verify.setOtp(Integer.parseInt(StandIns.server().lastOtp("1" + phone)));
        UserModel user = api.verifyOTP(SUtils.generateString(verify)).execute().body().list.get(0);
        String name = user.getChatUser().getUserName();
        String password = user.getChatUser().getPassword();
        tokens.put(name, user.getToken().getAccessToken());
        AbstractXMPPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom("chat.example"))
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(name, password).build());
        connection.connect();
        connection.login();
        connections.add(connection);
        return connection;
    }

    /** Runs a call of the app's REST client as that member's own app would, under its token. */
    static <T> T as(AbstractXMPPConnection member, Callable<T> call) throws Exception {
        String own = AppPref.getAuthorizationKey();
        AppPref.setAuthorizationKey(tokens.get(member.getUser().getLocalpart().toString()));
        try {
            return call.call();
        } finally {
            AppPref.setAuthorizationKey(own);
        }
    }

    /**
     * A group or channel of that member, as the member's app makes it: created on the server under
     * the member's token with those other members, and its room made on prosody, named and kept,
     * with the member as owner.
     */
    static MultiUserChat groupOf(AbstractXMPPConnection owner, String gid, String name, String type,
                                 boolean isPrivate, String... members) throws Exception {
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName(name);
        request.setGroupType(type);
        request.setPrivate(isPrivate);
        request.setUsers(new ArrayList<>(Arrays.asList(members)));
        as(owner, () -> RetrofitClient.getApiService(ChatApiService.class).createGroup(request).execute());
        MultiUserChat room = MultiUserChatManager.getInstanceFor(owner)
                .getMultiUserChat(JidCreate.entityBareFrom(gid + "@conference.chat.example"));
        room.create(Resourcepart.from(owner.getUser().getLocalpart().toString()));
        FillableForm form = room.getConfigurationForm().getFillableForm();
        form.setAnswer("muc#roomconfig_roomname", name);
        form.setAnswer("muc#roomconfig_persistentroom", true);
        room.sendConfigurationForm(form);
        return room;
    }

    /**
     * The app's user: signed up as VerifyOtpFragment does it, its XMPP account made, and logged in
     * by ChatService with the credentials the app keeps. Returns the chat name.
     */
    static String appUser() throws Exception {
        StandIns.prosody();
        Context app = RuntimeEnvironment.getApplication();
        // The chat database is process-wide: each test's user starts from empty tables.
        ChatUtility.deleteAllChatData(app);
        UserModel user = AuthPresenter2Test.signUp(phone());
        String name = user.getChatUser().getUserName();
        String password = user.getChatUser().getPassword();
        ChatConnectionHelper.connection = null;
        AppPref.setPreferences(app, "user_xampname", name);
        AppPref.setPreferences(app, "user_xamppassword", password);
        Robolectric.buildService(ChatService.class, ChatService.createStartIntent(app)).create().startCommand(0, 1);
        await(() -> ChatConnectionHelper.connection != null && ChatConnectionHelper.connection.isAuthenticated());
        connections.add(ChatConnectionHelper.connection);
        return name;
    }

    /** A member as contact sync stores it: an app user in the chat list, under a display name. */
    static String contact(AbstractXMPPConnection member, String displayName) {
        String name = member.getUser().getLocalpart().toString();
        UserValues values = new UserValues();
        values.setEjabberUsername(name);
        values.setUsername(name);
        values.setDisplayName(displayName);
        values.setIsAppuser(1);
        values.setGender("UNBLOCK");
        values.setIsAppuser(1);
        values.setType("" + RecordType.USER.ordinal());
        values.insert(RuntimeEnvironment.getApplication().getContentResolver());
        return name;
    }

    /**
     * The host's part for services: each service started since the last call whose class is one of
     * those given is created and handed its intent; the others are dropped.
     */
    @SafeVarargs
    static void runStarted(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            for (Class<? extends Service> type : types) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            }
        }
    }

    /** Ends the test's XMPP sessions, so that no earlier user goes on taking part in later tests. */
    static void disconnectAll() {
        for (AbstractXMPPConnection connection : connections) {
            connection.disconnect();
        }
        connections.clear();
        // A new app process starts without them, as the next test's app should.
        ChatConnectionHelper.connection = null;
        ChatService.chatHelper = null;
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds: the app loads a
     * sender's vCard inside its message listener, which holds up the connection's replies for a
     * reply timeout (5 s) at times.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
