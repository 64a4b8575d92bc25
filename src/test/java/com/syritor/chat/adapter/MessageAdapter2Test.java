package com.syritor.chat.adapter;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.TwoUsers;
import com.syritor.model.response.TransactionList;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatActivityTest;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.util.BaseUtil;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.MessageUtills;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages of a chat as the app's user receives and views them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAdapter2Test {

    private TwoUsers users;

    @Before
    public void logInBothUsers() throws Exception {
        StandIns.server();
        ChatUtility.deleteAllChatData(RuntimeEnvironment.getApplication());
        users = new TwoUsers();
    }

    @After
    public void logOut() {
        users.close();
    }

    /**
     * W15: crypto sent in a chat arrives with the sender's transaction, which is stored as this
     * user's credit from the sender; the crypto bubble's details lead (through the PIN check) to it.
     */
    @Test
    public void cryptoReceivedInTheChatShowsItsTransaction() throws Exception {
        Application app = users.app;
        String ref = "T" + System.nanoTime();
        TransactionList sent = new TransactionList();
        sent.setRefNumber(ref);
        sent.setCoinType("BTC");
        sent.setStatus("pending");
        sent.setDebit(true);
        // As TransactionPinFragment.saveTransactions stores the sender's row: the amount is the debit.
        sent.setDebitAmount("0.025");
        sent.setTotalUSD(1.5f);
        sent.setUserName("");
        sent.setToAddress("mzBc4XEFSdzCDcTxAgf6EZXgsZWpztRhef");
        // As the sender's chat posts it: the success text, and the transaction as TransactionSuccessFragment hands it on.
        users.send(MessageUtills.getCryptoSentJson(ref + "__CRYPT@_@UT@_SEP@AR@T@R__0.025 BTC"
                + "__CRYPT@_@UT_@rigin@l_Amt_S3P@R@T@R__0.5 BTC", BaseUtil.jsonFromModel(sent)));
        TwoUsers.waitFor(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                return realm.where(TransactionList.class).equalTo("refNumber", ref).findFirst() != null;
            }
        });

        ChatActivity chat = ChatActivityTest.openChat(users.peer);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        TwoUsers.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View bubble = list.findViewHolderForAdapterPosition(1).itemView;
        bubble.findViewById(R.id.txtview_details).performClick();

        Intent pinCheck = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), pinCheck.getComponent().getClassName());
        assertTrue(pinCheck.getBooleanExtra("SHOW_TRANSACTION", false));
        // The PIN accepted, the check opens the details of the transaction under that key.
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class,
                new Intent(app, TransactionDetailsActivity.class).putExtra("key", pinCheck.getStringExtra("key"))).setup().get();
        assertEquals("0.025 BTC", ((TextView) details.findViewById(R.id.at_tvCoinAmount)).getText().toString());
        assertEquals("Received from " + users.peer, ((TextView) details.findViewById(R.id.at_tvsentTo)).getText().toString());
    }
}
