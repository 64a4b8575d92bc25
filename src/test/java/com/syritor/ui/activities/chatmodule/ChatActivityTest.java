package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.chat.adapter.MessageAdapter2;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.fragments.wallet.TransactionPinFragment;
import com.syritor.fragments.wallet.TransactionSuccessFragment;
import com.syritor.fragments.wallet.WalletTest;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.newwallet.WalletSetupTest;
import com.syritor.ui.widget.KeyBoardTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.audiorecorder.AudioRecordingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-to-one chat screen opened for a stored chat user shows that chat's stored messages,
 * oldest first under the encryption notice, and none of another chat's.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void showsTheStoredMessagesOfTheChat() throws Exception {
        MessageAdapter2 adapter = adapter(openStoredChat());
        // View types: 106 notice, 101 received text, 1 sent text.
        List<String> shown = new ArrayList<>();
        for (Message message : adapter.getMessages()) {
            shown.add(message.getViewType() + (message.getViewType() == 106 ? "" : " " + message.getMsg()));
        }
        assertEquals(Arrays.asList("106", "101 hello alice", "1 hi bob"), shown);
    }

    /** OC9: a long-pressed message is copied, starred, then deleted after the question. */
    @Test
    public void selectedMessageIsCopiedStarredAndDeleted() throws Exception {
        ChatActivity activity = openStoredChat();
        MessageAdapter2 adapter = adapter(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View hello = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ow);

        hello.performLongClick();
        activity.findViewById(R.id.lp_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        hello.performLongClick();
        activity.findViewById(R.id.lp_star).performClick();
        assertEquals("message_stared", stored("s1000").getStared());

        hello.performLongClick();
        activity.findViewById(R.id.lp_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("s1000"));
        assertEquals(2, adapter.getMessages().size());
    }

    private static MessageCursor stored(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(stanzaId);
        MessageCursor cursor = query.query(RuntimeEnvironment.getApplication().getContentResolver());
        return cursor.moveToFirst() ? cursor : null;
    }

    private static MessageAdapter2 adapter(ChatActivity activity) throws InterruptedException {
        MessageAdapter2 adapter = (MessageAdapter2) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        for (int i = 0; i < 300 && adapter.getMessages().size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter;
    }

    /** The chat screen of bob, with two stored messages of that chat and one of another. */
    private static ChatActivity openStoredChat() {
        // The screen calls the REST server: Retrofit answers on the main looper, as on Android.
        StandIns.androidRetrofit();
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        AppPref.setPreferences(app, "user_xampname", "alice");
        UserValues partner = new UserValues();
        partner.setEjabberUsername("bob");
        partner.setUsername("bob");
        partner.setDisplayName("Bob");
        partner.setGender("UNBLOCK");
        partner.setIsAppuser(1);
        partner.setType("" + RecordType.USER.ordinal());
        partner.insert(resolver);
        // As ChatConnectionHelper stores them: received (chat partner in from_user), sent (in to_user).
        storeMessage(resolver, "bob", "bob", "alice", "hello alice", 1, 1_000L);
        storeMessage(resolver, "alice", "alice", "bob", "hi bob", 0, 2_000L);
        storeMessage(resolver, "carol", "carol", "alice", "another chat", 1, 3_000L);

        return openChat("bob");
    }

    /** The stored user row of that JID, or null when there is none. */
    public static ChatDBUser storedUser(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        UserCursor cursor = query.query(RuntimeEnvironment.getApplication().getContentResolver());
        try {
            return cursor.moveToFirst() ? ChatUtility.getUser(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The chat screen of the stored user of that JID, its services bindable. */
    public static ChatActivity openChat(String jid) {
        return openChat(storedUser(jid));
    }

    /** The chat screen of that user, its services bindable. */
    public static ChatActivity openChat(ChatDBUser user) {
        Application app = RuntimeEnvironment.getApplication();
        bindable(app, MediaPlayerService.class);
        bindable(app, AudioRecordingService.class);
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(app, user, false)).setup().get();
    }

    /** The host's part: the service bound by the screen hands its binder over, as Android does. */
    public static void bindable(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** Stores a text message as ChatConnectionHelper does. */
    public static void storeMessage(ContentResolver resolver, String sender, String from, String to, String text,
                                     int incoming, long utc) {
        MessageUpdate values = new MessageUpdate();
        values.setUser(sender);
        values.setFromUser(from);
        values.setToUser(to);
        values.setText(text);
        values.setIncoming(incoming);
        values.setIsRead(incoming);
        values.setIsSent(1);
        values.setIsError(0);
        values.setStanzaId("s" + utc);
        values.setTimestamp(utc);
        values.setUtcTimestamp("" + utc);
        values.setIsGroup("0");
        values.setMsgType(incoming == 1 ? ChatConnectionHelper.Type.TEXT_USER.name().toLowerCase() : ChatConnectionHelper.Type.TEXT_ME.name());
        resolver.insert(Messages.CONTENT_URI, values.values());
    }

    /**
     * W14: the crypto button of a chat sends coin to the partner's number through the wallet's
     * send screens, and the transfer is posted in the chat; the partner's balance receives it.
     */
    @Test
    public void cryptoIsSentInsideTheChat() throws Exception {
        KeyBoardTest.signUp("15550901");
        MainActivity main = WalletTest.unlockedWallet("5550902", "135246", "0.5");
        Application app = main.getApplication();
        AppPref.setPreferences(app, "user_xampname", "15550902");
        Robolectric.buildService(ChatService.class, ChatService.createStartIntent(app)).create();
        UserValues partner = new UserValues();
        partner.setEjabberUsername("4915550901");
        partner.setUsername("4915550901");
        partner.setDisplayName("Bob");
        partner.setPhone("+4915550901");
        partner.setGender("UNBLOCK");
        partner.setIsAppuser(1);
        partner.setType("" + RecordType.USER.ordinal());
        partner.insert(app.getContentResolver());
        ChatActivity chat = openChat("4915550901");

        chat.findViewById(R.id.crypto).performClick();
        Intent asked = shadowOf(chat).peekNextStartedActivityForResult().intent;
        WalletTransparentActivity send = WalletSetupTest.next(WalletTransparentActivity.class);
        ((EditText) send.findViewById(R.id.fit_edCoinAmount)).setText("0.03");
        KeyBoardTest.await(() -> ((TextView) send.findViewById(R.id.tv_network_fee)).getText().toString().startsWith("0 BTC"));
        send.findViewById(R.id.fit_btnSend).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KeyBoardTest.await(() -> WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionPinFragment);
        KeyBoardTest.type(send, "135246", R.id.fvtp_keyboard);
        KeyBoardTest.await(() -> WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionSuccessFragment);
        send.findViewById(R.id.fts_btnDone).performClick();
        Intent result = shadowOf(send).getResultIntent();
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, result);

        MessageAdapter2 adapter = (MessageAdapter2) ((RecyclerView) chat.findViewById(R.id.recyclerview)).getAdapter();
        String ref = result.getStringExtra(Constants.CHAT_WALLET_TRANSACTION_REF);
        // W15: the transaction itself goes with the crypto message.
        assertTrue(result.getStringExtra(Constants.CHAT_WALLET_VIEW_TRANSACTION_DETAILS).contains("\"transactionId\":\"" + ref + "\""));
        KeyBoardTest.await(() -> {
            for (Message message : adapter.getMessages()) {
                if (String.valueOf(message.getMsg()).contains("\"type\":\"crypto\",\"message\":\"" + ref + "__CRYPT@")) {
                    return true;
                }
            }
            return false;
        });
        KeyBoardTest.signUp("15550901");
        assertEquals(0.03, RetrofitClient.getApiService(WalletApiServices.class).getAllBalances("BTC")
                .execute().body().list.get(0).getBalance(), 1e-9);
    }
}
