package com.syritor.ui.deletewallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.request.DeleteWalletRequest;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.ResetAndDeletePinActivity;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import com.syritor.fragments.wallet.WalletTest;

import static com.syritor.fragments.wallet.WalletTest.walletTab;
import static com.syritor.fragments.wallet.WalletTest.walletUser;
import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.newwallet.WalletSetupTest.shown;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deleting the wallet from the wallet settings, with and without a paper key, and the wallet that
 * the server reports inactive, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteWalletActivityTest {

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VerificationUserModel stored() {
        return Realm.getDefaultInstance().where(VerificationUserModel.class).findFirst();
    }

    /** The wallet's PIN is gone on the server: the stand-in answers wallet-status with wallet_InActive. */
    private static boolean walletActive() throws Exception {
        return "wallet_Active".equals(RetrofitClient.getApiService(AuthApiService.class)
                .checkWalletStatus(SUtils.generateString(new SetPinRequest(stored().getUserId(), true))).execute().body().message);
    }

    /** DW1: a new user only hears that there is no wallet; a PIN without paper key is deleted. */
    @Test
    public void walletWithoutPaperKeyIsDeleted() throws Exception {
        WalletTest.freshInstall();
        AuthPresenter2Test.signUp("5550801");
        ResetAndDeletePinActivity settings = Robolectric.buildActivity(ResetAndDeletePinActivity.class).setup().get();
        settings.findViewById(R.id.rl_delete_pin).performClick();
        assertEquals(settings.getString(R.string.no_wallet_address),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        positive();

        VerificationUserModel withPin = Realm.getDefaultInstance().copyFromRealm(stored());
        withPin.setPin("135246");
        RetrofitClient.getApiService(AuthApiService.class).setPin(SUtils.generateString(new SetPinRequest(withPin))).execute();
        Realm.getDefaultInstance().executeTransaction(realm -> stored().setIsNewUser(false));
        assertTrue(walletActive());
        settings.findViewById(R.id.rl_delete_pin).performClick();
        positive();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_fragment_paper_key_validation_dialog_close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_fragment_paper_key_validation_dialog_close).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(stored().getIsNewUser());
        assertFalse(walletActive());
    }

    /** DW2: with a paper key the wizard asks for the agreement and two confirmations. */
    @Test
    public void walletWithPaperKeyIsDeletedThroughTheWizard() throws Exception {
        walletUser("5550802", "135246");
        ResetAndDeletePinActivity settings = Robolectric.buildActivity(ResetAndDeletePinActivity.class).setup().get();
        settings.findViewById(R.id.rl_delete_pin).performClick();
        DeleteWalletActivity wizard = next(DeleteWalletActivity.class);
        wizard.findViewById(R.id.fp_btnNext).performClick();
        await(() -> shown(wizard) instanceof DeleteWalletAgreementFragment);
        wizard.findViewById(R.id.fp_continue).performClick();
        assertTrue(shown(wizard) instanceof DeleteWalletAgreementFragment);
        wizard.findViewById(R.id.im_unselect).performClick();
        wizard.findViewById(R.id.fp_continue).performClick();
        await(() -> shown(wizard) instanceof DeleteWalletConfirmFragment);
        wizard.findViewById(R.id.ll_reset_pin).performClick();
        positive();
        positive();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_fragment_paper_key_validation_dialog_close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_fragment_paper_key_validation_dialog_close).performClick();
        assertTrue(wizard.isFinishing());
        assertFalse(stored().getIsMnemonicSet());
        assertFalse(walletActive());
    }

    /** DW3: a wallet deleted elsewhere is wiped here when the wallet tab opens. */
    @Test
    public void walletInactiveOnTheServerIsWipedHere() throws Exception {
        walletUser("5550803", "135246");
        DeleteWalletRequest elsewhere = new DeleteWalletRequest();
        elsewhere.setCountryCOde("1");
        elsewhere.setPhoneNo("5550803");
        RetrofitClient.getApiService(WalletApiServices.class).deleteWalletFromServer(SUtils.generateString(elsewhere)).execute();

        MainActivity main = walletTab();
        await(() -> stored().getIsNewUser());
        assertEquals(main.getString(R.string.error_wallet_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.bp_viewPager)).getCurrentItem());
    }
}
