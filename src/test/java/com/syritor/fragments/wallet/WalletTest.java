package com.syritor.fragments.wallet;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syritor.Host;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.CreateAddressRequest;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.WalletBalances;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.services.schedulars.FetchBalanceService;
import com.google.firebase.messaging.RemoteMessage;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.wallet.QrcodeAddressScanActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.newwallet.WalletSetupTest;
import com.syritor.ui.widget.KeyBoardTest;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.realm.Realm;

import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.ui.widget.KeyBoardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet tab of the main screen of a user whose wallet is set up: unlock with the PIN,
 * balances, addresses, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A BTC address that no user of the stand-in owns: the P2WPKH example of BIP 173. */
    public static final String OUTSIDE = "bc1qw508d6qejxtdg4y5r3zarvary0c5xw7kv8f3t4";

    /** The app's storage as on a fresh install: nothing left in Realm by an earlier test. */
    public static void freshInstall() {
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
    }

    /** The paper key of the last {@link #walletUser}. */
    public static List<String> paperKey;

    /** A signed-up user with a wallet PIN and a saved paper key, stored as the set-up leaves it. */
    public static UserModel walletUser(String phone, String pin) throws Exception {
        freshInstall();
        UserModel user = AuthPresenter2Test.signUp(phone);
        VerificationUserModel withPin = new VerificationUserModel();
        withPin.setUserId(user.getUserId());
        withPin.setVerificationCode(user.getVerificationCode());
        withPin.setPin(pin);
        RetrofitClient.getApiService(AuthApiService.class).setPin(SUtils.generateString(new SetPinRequest(withPin))).execute();
        WalletApiServices wallet = RetrofitClient.getApiService(WalletApiServices.class);
        MnemonicResponse words = wallet.getmnemoniclist().execute().body().list.get(0);
        words.setPassword(pin);
        wallet.saveMnemonic(SUtils.generateString(words)).execute();
        paperKey = words.getWords();
        Realm.getDefaultInstance().executeTransaction(realm -> {
            VerificationUserModel model = realm.where(VerificationUserModel.class).findFirst();
            model.setIsNewUser(false);
            model.setIsMnemonicSet(true);
        });
        return user;
    }

    /** The main screen on its wallet tab. */
    public static MainActivity walletTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(1);
        return main;
    }

    /** The wallet tab of a new wallet user, unlocked with the PIN, once its balances show. */
    public static MainActivity unlockedWallet(String phone, String pin) throws Exception {
        return unlockedWallet(phone, pin, null);
    }

    /** As {@link #unlockedWallet(String, String)}, with that much BTC deposited first when not null. */
    public static MainActivity unlockedWallet(String phone, String pin, String btc) throws Exception {
        walletUser(phone, pin);
        if (btc != null) {
            StandIns.server().deposit(address("BTC", pin), "BTC", btc);
        }
        MainActivity main = walletTab();
        type(main, pin);
        await(() -> text(main, R.id.tv_ethereumAmt).endsWith(" ETH"));
        return main;
    }

    /** The current user's address of the coin, created on the server. */
    public static String address(String coin, String pin) throws Exception {
        CreateAddressRequest request = new CreateAddressRequest();
        request.setCoinType(coin);
        request.setPassword(pin);
        return RetrofitClient.getApiService(WalletApiServices.class)
                .createAddresses(SUtils.generateString(request)).execute().body().list.get(0).getAddress();
    }

    static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pinUnlocksTheWalletWithItsAddressesAndBalances() throws Exception {
        walletUser("5550401", "135246");
        StandIns.server().deposit(address("BTC", "135246"), "BTC", "0.5");
        MainActivity main = walletTab();
        View pinView = main.findViewById(R.id.il_verifyPin);
        assertEquals(View.VISIBLE, pinView.getVisibility());

        type(main, "111111");
        await(() -> text(main, R.id.tv_attempts).startsWith("4 "));
        assertEquals(View.VISIBLE, pinView.getVisibility());

        type(main, "135246");
        await(() -> Realm.getDefaultInstance().where(UserAddresses.class).findAll().size() == 4);
        assertEquals(View.GONE, pinView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_walletPage).getVisibility());
        await(() -> text(main, R.id.tv_bitcoinAmt).startsWith("0.5"));
        assertEquals("0 ETH", text(main, R.id.tv_ethereumAmt));
        assertTrue(text(main, R.id.tv_totalBalance).matches("\\$[1-9][\\d,]*\\.\\d\\d"));
    }

    /** A wallet push schedules the balance job, whose run redraws the open wallet tab. */
    @Test
    public void walletPushRefreshesTheBalancesInTheBackground() throws Exception {
        Host.shutDown();
        MainActivity main = unlockedWallet("5550402", "135246");
        String eth = Realm.getDefaultInstance().where(UserAddresses.class).equalTo("coinType", "ETH").findFirst().getAddress();
        StandIns.server().deposit(eth, "ETH", "1.25");

        Robolectric.buildService(NotificationsMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("wallet").addData("type", "externalTransfers")
                        .addData("title", "ETH").addData("msg", "1.25 ETH received").build());
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(FetchBalanceService.class.getName(), job.getService().getClassName());
        Robolectric.buildService(FetchBalanceService.class).create().get().onStartJob(null);
        await(() -> text(main, R.id.tv_ethereumAmt).equals("1.25 ETH"));
    }

    /** Receive shows the BTC address as text and QR code, the next coin on a tap, and copies it. */
    @Test
    public void receiveShowsTheAddressWithItsQrCode() throws Exception {
        MainActivity main = unlockedWallet("5550403", "135246");
        main.findViewById(R.id.btn_receive).performClick();
        WalletTransparentActivity receive = next(WalletTransparentActivity.class);
        DataRepository addresses = new DataRepository();
        await(() -> text(receive, R.id.frt_tvCopyAddress).equals(addresses.getWalletAddressesByType("BTC").getAddress()));
        Bitmap qr = ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.receiverQR)).getDrawable()).getBitmap();
        assertEquals(200, qr.getWidth());

        receive.findViewById(R.id.ll_coin_type).performClick();
        assertEquals("ETH", text(receive, R.id.fit_tvCoinType));
        String eth = addresses.getWalletAddressesByType("ETH").getAddress();
        assertEquals(eth, text(receive, R.id.frt_tvCopyAddress));
        receive.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(eth, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Send: a bad address, the user's own address and too large an amount are refused; the fee
     * tiers show; the estimate, the confirmation and the transaction PIN send the coin out at the
     * chosen tier's fee.
     */
    @Test
    public void sendCoinOutAtTheChosenFee() throws Exception {
        MainActivity main = unlockedWallet("5550404", "135246", "0.5");
        main.findViewById(R.id.btn_send).performClick();
        WalletTransparentActivity send = next(WalletTransparentActivity.class);
        EditText address = send.findViewById(R.id.fit_tvAddress);
        EditText amount = send.findViewById(R.id.fit_edCoinAmount);

        address.setText("bc1qnotavalidaddress0000");
        amount.setText("0.01");
        assertEquals(send.getString(R.string.enter_valid_address), ShadowToast.getTextOfLatestToast());
        address.setText(new DataRepository().getWalletAddressesByType("BTC").getAddress());
        amount.setText("0.02");
        assertEquals(send.getString(R.string.sendtoother), ShadowToast.getTextOfLatestToast());

        // W7: the fee of each tier to an outside address (BIP 173's example), and a refusal of
        // more than the balance.
        address.setText(OUTSIDE);
        amount.setText("0.6");
        await(() -> text(send, R.id.tv_network_fee).startsWith("0.000007 BTC"));
        send.findViewById(R.id.fit_btnSend).performClick();
        assertEquals(send.getString(R.string.insufficient_balance), ShadowToast.getTextOfLatestToast());
        amount.setText("0.01");
        send.findViewById(R.id.tv_priority).performClick();
        // The fee of the new amount has come (the priority fee of the 0.6 one reads the same).
        await(() -> text(send, R.id.tv_network_fee).startsWith("0.000035 BTC")
                && text(send, R.id.tv_total_amt).startsWith("0.01"));

        // W8, W9: confirm the priority fee, then the transaction PIN.
        send.findViewById(R.id.fit_btnSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionPinFragment);
        type(send, "135246", R.id.fvtp_keyboard);
        await(() -> WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionSuccessFragment);
        assertTrue(text(send, R.id.transaction_status).startsWith(" 0.010000 BTC"));

        // W10: done returns the transfer to the caller.
        send.findViewById(R.id.fts_btnDone).performClick();
        assertTrue(send.isFinishing());
        Intent result = shadowOf(send).getResultIntent();
        assertTrue(result.getStringExtra(Constants.CHAT_WALLET_SUCCESS_MESSAGE).startsWith(
                result.getStringExtra(Constants.CHAT_WALLET_TRANSACTION_REF) + "__CRYPT@_@UT@_SEP@AR@T@R__0.01 BTC"));
        WalletBalances left = RetrofitClient.getApiService(WalletApiServices.class).getAllBalances("BTC").execute().body().list.get(0);
        assertEquals(0.5 - 0.01 - 0.00003525, left.getBalance(), 1e-9);
    }

    /** Wrong transaction PINs each tell the tries left, the fifth blocks the PIN; nothing is sent. */
    @Test
    public void wrongTransactionPinsBlockThePin() throws Exception {
        MainActivity main = unlockedWallet("5550405", "135246", "0.5");
        main.findViewById(R.id.btn_send).performClick();
        WalletTransparentActivity send = next(WalletTransparentActivity.class);
        ((EditText) send.findViewById(R.id.fit_tvAddress)).setText(OUTSIDE);
        ((EditText) send.findViewById(R.id.fit_edCoinAmount)).setText("0.01");
        await(() -> text(send, R.id.tv_network_fee).startsWith("0.000007 BTC"));
        send.findViewById(R.id.fit_btnSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionPinFragment);

        for (int tries = 4; tries >= 0; tries--) {
            type(send, "xxxxxx111111", R.id.fvtp_keyboard);
            String expected = tries > 0 ? "Incorrect PIN: " + tries + " tries left" : "PIN blocked";
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(expected));
        }
        type(send, "xxxxxx135246", R.id.fvtp_keyboard);
        await(() -> ShadowToast.shownToastCount() == 6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PIN blocked"));
        assertTrue(WalletSetupTest.shown(send, R.id.wallet_frame) instanceof TransactionPinFragment);
        assertEquals(0.5, RetrofitClient.getApiService(WalletApiServices.class).getAllBalances("BTC")
                .execute().body().list.get(0).getBalance(), 1e-9);
    }

    /** A scanned payment QR code fills the send screen with its address and amount. */
    @Test
    public void scannedAddressFillsTheSendScreen() throws Exception {
        ActivityController<WalletTransparentActivity> sending = sendScreen("5550406");
        WalletTransparentActivity send = sending.get();
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        send.findViewById(R.id.fit_ivScan).performClick();

        QrcodeAddressScanActivity scanner = next(QrcodeAddressScanActivity.class);
        sending.pause();
        scanner.handleResult(new Result("bitcoin:" + OUTSIDE + "?amount=0.02", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        sending.resume();
        assertEquals(OUTSIDE, text(send, R.id.fit_tvAddress));
        assertEquals("0.02", text(send, R.id.fit_edCoinAmount));
        await(() -> text(send, R.id.tv_network_fee).startsWith("0.000007 BTC"));
    }

    /**
     * The send screen keeps its input: a pasted address fills the address field, a tap on the USD
     * field leaves the amount alone, and a pause and resume keep what was typed.
     */
    @Test
    public void sendScreenKeepsThePastedAndTypedInput() throws Exception {
        ActivityController<WalletTransparentActivity> sending = sendScreen("5550407");
        WalletTransparentActivity send = sending.get();
        ((ClipboardManager) send.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("address", OUTSIDE));
        send.findViewById(R.id.fit_ivPaste).performClick();
        assertEquals(OUTSIDE, text(send, R.id.fit_tvAddress));
        ((EditText) send.findViewById(R.id.fit_edCoinAmount)).setText("0.01");
        send.findViewById(R.id.fit_edUsdAmount).performClick();
        sending.pause().resume();
        assertEquals(OUTSIDE, text(send, R.id.fit_tvAddress));
        assertEquals("0.01", text(send, R.id.fit_edCoinAmount));
        await(() -> text(send, R.id.tv_network_fee).startsWith("0.000007 BTC"));
    }

    /** The send screen that a funded wallet's send button opens, as the host starts it. */
    private static ActivityController<WalletTransparentActivity> sendScreen(String phone) throws Exception {
        MainActivity main = unlockedWallet(phone, "135246", "0.5");
        main.findViewById(R.id.btn_send).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(WalletTransparentActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup();
    }
}
