package com.syritor.ui.activities.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.CommitTransactionReq;
import com.syritor.model.response.SendCoinResponse;
import com.syritor.model.response.TransactionList;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.widget.KeyBoardTest;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Calendar;
import java.util.List;

import static com.syritor.fragments.wallet.WalletTest.address;
import static com.syritor.fragments.wallet.WalletTest.unlockedWallet;
import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syritor.fragments.wallet.WalletTest.OUTSIDE;

/**
 * A coin's history and a transfer's details, opened from the wallet tab, for a transfer between two
 * users of the stand-in server, which both of them see.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The date range from and to these many days from today, as the range picker reports it. */
    private static void pickRange(TransactionActivity coin, int fromDays, int toDays) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, fromDays);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, toDays);
        coin.onDateRangeSelected(from.get(Calendar.DAY_OF_MONTH), from.get(Calendar.MONTH), from.get(Calendar.YEAR),
                to.get(Calendar.DAY_OF_MONTH), to.get(Calendar.MONTH), to.get(Calendar.YEAR));
    }

    @Test
    public void transferShowsInTheHistoryWithItsDetailsOnBothSides() throws Exception {
        // The chat database is process-wide: no contact of an earlier test names the receiver.
        ChatUtility.deleteAllChatData(RuntimeEnvironment.getApplication());
        KeyBoardTest.signUp("15550501");
        String to = address("BTC", null);
        MainActivity main = unlockedWallet("5550502", "135246", "0.5");
        CommitTransactionReq send = new CommitTransactionReq();
        send.setCoinType("BTC");
        send.setTo(to);
        send.setAmount("0.02");
        send.setTxnPin("135246");
        WalletApiServices wallet = RetrofitClient.getApiService(WalletApiServices.class);
        SendCoinResponse sent = wallet.commitTransaction(SUtils.generateString(send)).execute().body().list.get(0);

        // W12: the coin's history, then filtered by today's date range.
        main.findViewById(R.id.ll_bitcoin).performClick();
        TransactionActivity coin = next(TransactionActivity.class);
        RecyclerView list = coin.findViewById(R.id.th_rvTransactionHistory);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The screen asks for the history twice when it opens (the coin's list and the default
        // range); both answers are in before the range is picked.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric's TabHost shadow finds no TabWidget inside a dialog, so the picker's OK is
        // taken as its listener gets it: first the two days before yesterday, then yesterday to today.
        coin.findViewById(R.id.ah_ivSearch).performClick();
        pickRange(coin, -3, -2);
        await(() -> coin.findViewById(R.id.frame_no_transactions).getVisibility() == View.VISIBLE);
        pickRange(coin, -1, 0);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        laidOut(list);
        assertEquals("- 0.02 BTC", text(list.getChildAt(0), R.id.rt_tvAmount));
        assertTrue(text(list.getChildAt(0), R.id.rt_tvName).endsWith("4915550501"));

        // W13: the details of the transfer, its status refreshed from the server.
        list.getChildAt(0).performClick();
        TransactionDetailsActivity details = next(TransactionDetailsActivity.class);
        await(() -> text(details.findViewById(android.R.id.content), R.id.td_tvStatus).equals("Completed"));
        assertEquals(sent.getRefNumber(), text(details.findViewById(android.R.id.content), R.id.td_tvTransactionId));
        assertEquals(to, text(details.findViewById(android.R.id.content), R.id.td_tvAddress));

        // The receiver sees the credit in its balance and history.
        KeyBoardTest.signUp("15550501");
        assertEquals(0.02, wallet.getAllBalances("BTC").execute().body().list.get(0).getBalance(), 1e-9);
        List<TransactionList> received = wallet.getTransactionHistoryInitial("BTC").execute().body().list.get(0).getData();
        assertEquals(sent.getRefNumber(), received.get(0).getRefNumber());
        assertFalse(received.get(0).isDebit());
    }

    /** W11 from the coin screen: a scanned receive QR code (the bare address) opens the send screen with it. */
    @Test
    public void scanOnTheCoinScreenOpensTheSendScreen() throws Exception {
        MainActivity main = unlockedWallet("5550503", "135246", "0.5");
        main.findViewById(R.id.ll_bitcoin).performClick();
        TransactionActivity coin = next(TransactionActivity.class);
        shadowOf(coin.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        coin.findViewById(R.id.ah_ivScan).performClick();
        Intent scan = shadowOf(coin).peekNextStartedActivityForResult().intent;
        ScannerActivity scanner = next(ScannerActivity.class);
        scanner.handleResult(new Result(OUTSIDE, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(coin).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        WalletTransparentActivity send = next(WalletTransparentActivity.class);
        assertEquals(OUTSIDE, text(send.findViewById(android.R.id.content), R.id.fit_tvAddress));
    }
}
