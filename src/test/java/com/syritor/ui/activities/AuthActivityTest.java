package com.syritor.ui.activities;

import android.view.View;

import com.syritor.Host;
import com.syritor.OnFreshDevice;
import com.syritor.R;
import com.syritor.auth.fragments.PhoneNumberFragment;
import com.syritor.auth.fragments.VerifyOtpFragment;
import com.syritor.model.repository.DataRepository;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.FragmentHelper;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-up and login by phone number and OTP (AU1-AU3), the bootstrap after it (ST2) with the
 * XMPP login and vCard (BG1), and the restore-wallet entry of LaunchActivity, against the
 * stand-in server and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest extends OnFreshDevice {

    @Test
    public void signUpStoresChatUserRegistersTokenAndLogsInToXmpp() throws Exception {
        String phone = Host.newPhoneNumber();
        MainActivity main = Host.signUp(server, phone);

        assertEquals("49" + phone, new DataRepository().getChatUser().getUserName());
        assertEquals("49" + phone, AppPref.getPreferences(main, "user_xampname"));
        assertFalse(AppPref.getFCMToken().isEmpty());
        Host.waitFor("the XMPP login", () -> ChatConnectionHelper.connection != null
                && ChatConnectionHelper.connection.isAuthenticated());
        assertEquals("49" + phone + "@chat.example", ChatConnectionHelper.connection.getUser().asBareJid().toString());
        VCardManager vCards = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
        Host.waitFor("the published vCard", () -> {
            try {
                return phone.equals(vCards.loadVCard().getField("phone"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void phoneNumberOfFewerThanSixDigitsIsRefused() throws Exception {
        AuthActivity auth = Host.getStarted();
        assertTrue(FragmentHelper.getFragment(auth, R.id.auth_content_frame) instanceof PhoneNumberFragment);

        for (String number : new String[]{"", "12 345"}) {
            Host.type(auth, R.id.fp_edtPhone, number);
            Host.tap(auth, R.id.fp_btnNext);
            assertEquals(auth.getString(R.string.regi_phone_denial_msg), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void wrongOtpIsRefusedAndTheOtpResentAfterTheCountdownSignsIn() throws Exception {
        String phone = Host.newPhoneNumber();
        AuthActivity auth = Host.enterPhoneNumber(phone);
        Host.waitFor("the OTP screen", () -> auth.findViewById(R.id.otp_frag_inputOtp) != null);
        String first = server.lastOtp("49" + phone);
        assertFalse(auth.findViewById(R.id.otp_frag_resend).isEnabled());

        Host.keypad(auth, first.equals("000000") ? "111111" : "000000");
        Host.tap(auth, R.id.fov_btnNext);
        Host.waitFor("the refusal", () -> "INVALID_OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FragmentHelper.getFragment(auth, R.id.auth_content_frame) instanceof VerifyOtpFragment);

        Host.idleFor(120);
        assertEquals(View.INVISIBLE, auth.findViewById(R.id.otp_frag_llautoread).getVisibility());
        Host.tap(auth, R.id.otp_frag_resend);
        Host.waitFor("a new OTP", () -> !first.equals(server.lastOtp("49" + phone)));
        Host.keypad(auth, server.lastOtp("49" + phone));
        Host.tap(auth, R.id.fov_btnNext);
        Host.open(ChatContactSyncInitialize.class);
    }

    @Test
    public void sixthOtpWithinHalfAnHourIsRefusedWithTheWaitingTime() throws Exception {
        String phone = Host.newPhoneNumber();
        AuthActivity auth = Host.enterPhoneNumber(phone);
        Host.waitFor("the OTP screen", () -> auth.findViewById(R.id.otp_frag_inputOtp) != null);
        for (int sent = 1; sent < 6; sent++) {
            int toasts = ShadowToast.shownToastCount();
            Host.keypad(auth, "000000");
            Host.tap(auth, R.id.otp_frag_resend);
            Host.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
        }
        assertEquals(String.format(auth.getString(R.string.otp_limit_reached), "30 minutes"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWalletSignsAnExistingUserInAndRefusesAnUnknownNumber() throws Exception {
        String known = Host.newPhoneNumber();
        Host.loginElsewhere(server, known, "246810");
        Host.launch(null);
        LaunchActivity launch = Host.open(LaunchActivity.class);
        Host.tap(launch, R.id.alsBtnRestoreWallet);
        AuthActivity auth = Host.open(AuthActivity.class);
        assertEquals("restoreWallet", auth.getAuthIntentExtra());
        Host.phoneNumber(auth, known);
        Host.waitFor("the OTP screen", () -> auth.findViewById(R.id.otp_frag_inputOtp) != null);
        Host.keypad(auth, server.lastOtp("49" + known));
        Host.tap(auth, R.id.fov_btnNext);
        Host.open(ChatContactSyncInitialize.class);
        assertEquals("49" + known, new DataRepository().getChatUser().getUserName());

        Host.tap(launch, R.id.alsBtnRestoreWallet);
        AuthActivity other = Host.open(AuthActivity.class);
        Host.phoneNumber(other, Host.newPhoneNumber());
        Host.waitFor("the refusal", () -> other.isFinishing());
        assertEquals(other.getString(R.string.usernotfound), ShadowToast.getTextOfLatestToast());
    }
}
