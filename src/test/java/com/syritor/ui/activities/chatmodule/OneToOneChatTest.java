package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.TwoUsers;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.chat.adapter.MessageAdapter2;
import com.syritor.services.chathelper.ChatBlockUser;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatExtensions.ReadReceipt;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two users through prosody: the app's user (ChatService, ChatActivity) and a second user on a
 * plain Smack client. Sending and receiving text, delivery and read receipts, and the branches
 * the chat code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

    private TwoUsers users;
    private Application app;
    private String me;
    private String peer;

    @Before
    public void logInBothUsers() throws Exception {
        users = new TwoUsers();
        app = users.app;
        me = users.me;
        peer = users.peer;
    }

    @After
    public void logOut() {
        users.close();
    }

    @Test
    public void textGoesOutAndComesBackWithReceipts() throws Exception {
        ChatActivity activity = openChat();
        EditText editor = ((AudioRecordView) activity.findViewById(R.id.recordingView)).getMessageView();
        editor.setText("   ");
        activity.findViewById(R.id.record_button).performClick();
        editor.setText("hello " + peer);
        activity.findViewById(R.id.record_button).performClick();
        users.runStartedServices(ChatHelperService.class, ChatBlockUser.class);

        // Blank text sent nothing: the first message the peer gets is the typed one, decoded as the app does.
        Message got = users.peerInbox.poll(10, TimeUnit.SECONDS);
        assertEquals("hello " + peer, TwoUsers.read(got));
        TwoUsers.waitFor(() -> status(got.getStanzaId()) == 1);

        // OC4: the peer's delivery receipt, then its read receipt.
        users.peerConnection.sendStanza(DeliveryReceiptManager.receiptMessageFor(got));
        TwoUsers.waitFor(() -> status(got.getStanzaId()) == 2);
        Message read = new Message(JidCreate.from(me + "@chat.example"), Message.Type.chat);
        read.addExtension(new ReadReceipt(got.getStanzaId()));
        users.peerConnection.sendStanza(read);
        TwoUsers.waitFor(() -> status(got.getStanzaId()) == 3);

        // The peer answers; the app stores and shows the decrypted text.
        Message answer = users.send("hi " + me);
        TwoUsers.waitFor(() -> status(answer.getStanzaId()) != -1);
        assertEquals("hi " + me, text(answer.getStanzaId()));
    }

    /** OC5: the other user's typing shows in the chat header until it pauses. */
    @Test
    public void partnersTypingShowsInTheHeader() throws Exception {
        ChatActivity activity = openChat();
        TextView status = activity.findViewById(R.id.action_bar_sub_title);
        Chat chat = ChatManager.getInstanceFor(users.peerConnection).chatWith(JidCreate.entityBareFrom(me + "@chat.example"));
        ChatStateManager.getInstance(users.peerConnection).setCurrentState(ChatState.composing, chat);
        TwoUsers.waitFor(() -> activity.getString(R.string.typing).contentEquals(status.getText()));
        ChatStateManager.getInstance(users.peerConnection).setCurrentState(ChatState.paused, chat);
        TwoUsers.waitFor(() -> !activity.getString(R.string.typing).contentEquals(status.getText()));
    }

    /** OC7: a blocked user's message never reaches the chat; after unblocking the next one does. */
    @Test
    public void blockedUsersMessageIsNotShown() throws Exception {
        ChatActivity activity = openChat();
        activity.findViewById(R.id.group_settings).performClick();
        clickMenuItem(activity.getString(R.string.block));
        users.runStartedServices(ChatHelperService.class, ChatBlockUser.class);
        TwoUsers.waitFor(() -> ChatConstants.BLOCKUSER.equals(partnerBlockStatus()));
        Thread.sleep(500); // the block IQ goes out unanswered-for; let the server apply it
        Message whileBlocked = users.send("while blocked");
        Thread.sleep(500);

        activity.findViewById(R.id.tvJoinMute).performClick();
        users.runStartedServices(ChatHelperService.class, ChatBlockUser.class);
        TwoUsers.waitFor(() -> ChatConstants.UNBLOCKUSER.equals(partnerBlockStatus()));
        Thread.sleep(500);
        Message afterwards = users.send("after unblock");
        TwoUsers.waitFor(() -> status(afterwards.getStanzaId()) != -1);
        assertEquals(-1, status(whileBlocked.getStanzaId()));
    }

    /** OC8: a secret text shows hidden; tapped, it shows and is gone from chat and store after its seconds. */
    @Test
    public void secretMessageIsGoneAfterItsTime() throws Exception {
        ChatActivity activity = openChat();
        Message secret = users.send("hush" + ChatConstants.SECRETMESSAGEFORMATE + "2");
        TwoUsers.waitFor(() -> status(secret.getStanzaId()) != -1);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        MessageAdapter2 adapter = (MessageAdapter2) list.getAdapter();
        TwoUsers.waitFor(() -> adapter.getMessages().size() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView hidden = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtmessage_txtview_chat2);
        assertEquals(activity.getString(R.string.secret_msg), hidden.getText().toString());

        hidden.performClick();
        users.runStartedServices(ChatSendSecretMessage.class);
        TwoUsers.waitFor(() -> status(secret.getStanzaId()) == -1 && adapter.getMessages().size() == 1);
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

    private String partnerBlockStatus() {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(peer);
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
        partner.setEjabberUsername(peer);
        partner.setUsername(peer);
        partner.setDisplayName("Peer");
        partner.setGender("UNBLOCK");
        partner.setIsAppuser(1);
        partner.setType("" + RecordType.USER.ordinal());
        partner.insert(resolver);
        return ChatActivityTest.openChat(peer);
    }

    private int status(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(stanzaId);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? cursor.getIsSent() : -1;
        } finally {
            cursor.close();
        }
    }

    private String text(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(stanzaId);
        MessageCursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.moveToFirst() ? cursor.getText() : null;
        } finally {
            cursor.close();
        }
    }
}
