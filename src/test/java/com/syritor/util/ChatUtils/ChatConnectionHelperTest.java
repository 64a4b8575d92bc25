package com.syritor.util.ChatUtils;

import android.app.Application;
import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.TwoUsers;
import com.syritor.database.groupmember.GroupMemberCursor;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendErrorMessage;
import com.syritor.services.chathelper.ChatSendGroupErrorMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.MyPresenceJob;
import com.syritor.services.chathelper.MyPresenseUpdate;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatActivityTest;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageDeleteExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageSentTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.GroupImageExtension;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat connection's background jobs between two users through prosody (the app's user on
 * ChatService, the peer on a plain Smack client): the network dropping and coming back, the queue
 * of texts that failed meanwhile and their resend, incoming messages with the app's extensions,
 * and the group members taken from the room.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionHelperTest {

    private TwoUsers users;
    private Application app;

    @Before
    public void logInBothUsers() throws Exception {
        // The chat screen opened below calls the REST server; Retrofit must take the host for Android.
        StandIns.server();
        // The chat database outlives a test in this JVM: start from empty tables, as a new user does.
        ChatUtility.deleteAllChatData(RuntimeEnvironment.getApplication());
        users = new TwoUsers();
        app = users.app;
    }

    @After
    public void logOut() {
        users.close();
    }

    /**
     * BG2, BG3: the network drops while a chat screen is open; the network-lost job ends the
     * connection; a text typed then is kept as failed; the network back, the app logs in again and
     * the failed text goes out (ChatSendErrorMessage).
     */
    @Test
    public void textTypedWhileTheNetworkIsDownGoesOutWhenItIsBack() throws Exception {
        new UserValues().setEjabberUsername(users.peer).setDisplayName("Peer").setType("" + RecordType.USER.ordinal())
                .setIsAppuser(1).insert(app.getContentResolver());
        ChatActivity chat = ChatActivityTest.openChat(users.peer);
        network(false);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertEquals(MyPresenceJob.class.getName(), job.getService().getClassName());
        Robolectric.buildService(MyPresenceJob.class).create().get().onStartJob(parameters(job));
        // The job's action runs in the background.
        TwoUsers.waitFor(() -> ChatConnectionHelper.connection == null);

        ((AudioRecordView) chat.findViewById(R.id.recordingView)).getMessageView().setText("queued " + users.peer);
        chat.findViewById(R.id.record_button).performClick();
        users.runStartedServices(ChatHelperService.class);
        TwoUsers.waitFor(() -> failed() == 1);

        network(true);
        users.runStartedServices(MyPresenseUpdate.class);
        TwoUsers.waitFor(() -> ChatConnectionHelper.connection != null && ChatConnectionHelper.connection.isAuthenticated());
        Message got = resent(users.peerInbox, ChatSendErrorMessage.class);
        assertEquals("queued " + users.peer, TwoUsers.read(got));
        TwoUsers.waitFor(() -> failed() == 0);
    }

    /**
     * BG3 (group), BG5: a group text sent while the connection is down goes out to the room once
     * the app has joined it again after the next login (ChatSendGroupErrorMessage); on joining, the
     * room's owners are stored as the group's members.
     */
    @Test
    public void groupTextFailedOfflineGoesOutWhenTheRoomIsJoinedAgain() throws Exception {
        // The login's own work (joining the stored groups, then the resend) is over before the room is made.
        boolean[] done = {false};
        TwoUsers.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return done[0] |= next != null && ChatSendErrorMessage.class.getName().equals(next.getComponent().getClassName());
        });
        String room = "g" + System.nanoTime();
        assertTrue(ChatService.chatHelper.createRoom(room, "Team", "", new ArrayList<>(Arrays.asList(users.peer))));
        MultiUserChat peerRoom = MultiUserChatManager.getInstanceFor(users.peerConnection)
                .getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.chat.example"));
        BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();
        peerRoom.addMessageListener(m -> {
            if (m.getBody() != null) roomInbox.add(m);
        });
        peerRoom.join(Resourcepart.from(users.peer));

        ChatConnectionHelper.connection.disconnect();
        new GroupMemberQuery().delete(app.getContentResolver());
        ChatHelperService.sendChatMessage(app, -1L, room, "to the room", true);
        users.runStartedServices(ChatHelperService.class);
        TwoUsers.waitFor(() -> failed() == 1);

        // The failed send asked for a new login (MyPresenseUpdate); after it the app joins its rooms again.
        users.runStartedServices(MyPresenseUpdate.class);
        Message got = resent(roomInbox, ChatSendGroupErrorMessage.class);
        assertEquals("to the room", TwoUsers.read(got));
        // The room's owners: the creator and the members it made owners.
        Set<String> owners = new HashSet<>(Arrays.asList(users.me, users.peer));
        for (int i = 0; i < 300 && !owners.equals(members(room)); i++) {
            Thread.sleep(100);
        }
        assertEquals(owners, members(room));
    }

    /**
     * BG4: incoming messages read with the app's own extensions, through the providers the app
     * registers: the sender's message time is the stored time, a delete marker blanks the message
     * it names, a group image marker sets that group's picture.
     */
    @Test
    public void incomingMessagesAreReadWithTheAppsExtensions() throws Exception {
        long sentAt = System.currentTimeMillis() - 3_600_000L;
        Message text = toMe(SUtils.encrypt(ChatUtility.getEncodedMessage("an hour ago")));
        text.addExtension(new ChatMessageTimeExtension("" + sentAt));
        text.addExtension(new ChatMessageSentTimeExtension("" + sentAt));
        users.peerConnection.sendStanza(text);
        TwoUsers.waitFor(() -> stored(text.getStanzaId(), MessageCursor::getUtcTimestamp) != null);
        assertEquals("" + sentAt, stored(text.getStanzaId(), MessageCursor::getUtcTimestamp));

        Message delete = toMe(ChatUtility.getEncodedMessage(
                new JSONObject().put("id", new JSONArray().put(text.getStanzaId())).toString()));
        delete.addExtension(new ChatMessageDeleteExtension());
        users.peerConnection.sendStanza(delete);
        TwoUsers.waitFor(() -> "yes".equals(stored(text.getStanzaId(), MessageCursor::getIsDeleted)));
        assertEquals(app.getString(R.string.messagewasdeleted), stored(text.getStanzaId(), MessageCursor::getText));

        String group = "g" + System.nanoTime();
        new UserValues().setEjabberUsername(group).setDisplayName("Team").setType("" + RecordType.GROUP.ordinal())
                .setIsVerifyed("1").insert(app.getContentResolver());
        Message picture = toMe(SUtils.encrypt(ChatUtility.getEncodedMessage("profilePic#team.png")));
        picture.addExtension(new GroupImageExtension(group));
        users.peerConnection.sendStanza(picture);
        TwoUsers.waitFor(() -> {
            UserQuery query = new UserQuery();
            query.whereEjabberUsernameIn(group);
            UserCursor cursor = query.query(app.getContentResolver());
            try {
                return cursor.moveToFirst() && "team.png".equals(cursor.getImageurl());
            } finally {
                cursor.close();
            }
        });
    }

    /** A chat message from the peer to the app's user with that body. */
    private Message toMe(String body) throws Exception {
        Message message = new Message(JidCreate.from(users.me + "@chat.example"), Message.Type.chat);
        message.setBody(body.replace("\n", ""));
        return message;
    }

    /** A column of the stored message of that stanza id, null while there is none. */
    private <T> T stored(String stanzaId, Function<MessageCursor, T> column) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(stanzaId);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? column.apply(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the resend services of that type as the app starts them until a message reaches the
     * inbox, thirty seconds at most: the app's message listener loads the sender's vCard, which at
     * times holds up the connection's replies for a reply timeout (5 s).
     */
    private Message resent(BlockingQueue<Message> inbox, Class<? extends IntentService> service) throws Exception {
        Message got = null;
        for (int i = 0; i < 300 && got == null; i++) {
            users.runStartedServices(service);
            shadowOf(Looper.getMainLooper()).idle();
            got = inbox.poll(100, TimeUnit.MILLISECONDS);
        }
        return got;
    }

    /** The network goes down or comes back, as Android tells the app. */
    private void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters the system hands a job service for the scheduled job. */
    private static JobParameters parameters(JobInfo job) throws ReflectiveOperationException {
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    /** The number of stored messages whose sending failed. */
    private int failed() {
        MessageQuery query = new MessageQuery();
        query.whereIsErrorIn(1);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The stored members of a group. */
    private Set<String> members(String group) {
        GroupMemberQuery query = new GroupMemberQuery();
        query.whereGroupIdIn(group);
        GroupMemberCursor cursor = query.query(app.getContentResolver());
        Set<String> jids = new HashSet<>();
        while (cursor.moveToNext()) {
            jids.add(cursor.getEjabberdId());
        }
        cursor.close();
        return jids;
    }
}
