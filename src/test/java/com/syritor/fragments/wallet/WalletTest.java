package com.syritor.fragments.wallet;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.services.schedulars.FetchBalanceService;
import com.google.firebase.messaging.RemoteMessage;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.ui.widget.KeyBoardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet tab of the main screen of a user whose wallet is set up: unlock with the PIN,
 * balances, addresses, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A signed-up user with a wallet PIN and a saved paper key, stored as the set-up leaves it. */
    public static UserModel walletUser(String phone, String pin) throws Exception {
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
        walletUser(phone, pin);
        MainActivity main = walletTab();
        type(main, pin);
        await(() -> text(main, R.id.tv_ethereumAmt).endsWith(" ETH"));
        return main;
    }

    static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pinUnlocksTheWalletWithItsAddressesAndBalances() throws Exception {
        walletUser("5550401", "135246");
        CreateAddressRequest btc = new CreateAddressRequest();
        btc.setCoinType("BTC");
        btc.setPassword("135246");
        StandIns.server().deposit(RetrofitClient.getApiService(WalletApiServices.class)
                .createAddresses(SUtils.generateString(btc)).execute().body().list.get(0).getAddress(), "BTC", "0.5");
        MainActivity main = walletTab();
        View pinView = main.findViewById(R.id.il_verifyPin);
        assertEquals(View.VISIBLE, pinView.getVisibility());

        type(main, "111111");
        await(() -> text(main, R.id.tv_attempts).startsWith("4 "));
        assertEquals(View.VISIBLE, pinView.getVisibility());

        type(main, "135246");
        await(() -> Realm.getDefaultInstance().where(UserAddresses.class).findAll().size() == 3);
        assertEquals(View.GONE, pinView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_walletPage).getVisibility());
        await(() -> text(main, R.id.tv_bitcoinAmt).startsWith("0.5"));
        assertEquals("0 ETH", text(main, R.id.tv_ethereumAmt));
        assertTrue(text(main, R.id.tv_totalBalance).matches("\\$[1-9][\\d,]*\\.\\d\\d"));
    }

    /** A wallet push schedules the balance job, whose run redraws the open wallet tab. */
    @Test
    public void walletPushRefreshesTheBalancesInTheBackground() throws Exception {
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
}
