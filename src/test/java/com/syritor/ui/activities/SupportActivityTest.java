package com.syritor.ui.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.syritor.R;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import com.syritor.api.RetrofitClient;
import com.syritor.auth.fragments.SetPinFragment;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.SetPinRequest;
import com.syritor.ui.activities.wallet.PinTransparentActivity;
import com.syritor.util.SUtils;
import static com.syritor.fragments.wallet.WalletTest.walletUser;
import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.ui.widget.KeyBoardTest.type;

/**
 * The support screen: its security mode (switches kept in the preferences, the PIN then asked at
 * open), the support form sent to the server, and the FAQ, terms and policy pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void securitySwitchesAreKeptAndThePinIsThenAskedAtOpen() throws Exception {
        AuthPresenter2Test.signUp("5550611");
        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class,
                new Intent().putExtra(Constants.PROFILE_SECURITY_INTENT_KEY, true)).setup().get();
        assertEquals(screen.getString(R.string.security) + " " + screen.getString(R.string.settings),
                ((TextView) screen.findViewById(R.id.ah_tvTitle)).getText().toString());

        ((Switch) screen.findViewById(R.id.sw_fg_p_ss_enable_otp)).performClick();
        assertEquals(true, AppPref.isOTPEnabled());
        ((Switch) screen.findViewById(R.id.sw_fg_p_ss_secure_login)).performClick();
        assertTrue(AppPref.isFingerPrintEnable());
        ((SwitchButton) screen.findViewById(R.id.sw_fg_p_ss_enable_pin_on_login)).toggle(false);
        assertTrue(AppPref.isSecurityLoginVerify());
        screen.findViewById(R.id.ah_ibBack).performClick();
        assertTrue(screen.isFinishing());

        // The next open of the app asks for the PIN before the main screen.
        AppPref.setVerificationFlow(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.PIN_CHECK, next.getStringExtra("authIntentExtra"));
    }

    @Test
    public void contactFormRefusesEmptyFieldsThenSendsTheRequest() throws Exception {
        AuthPresenter2Test.signUp("5550612");
        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class).setup().get();
        screen.findViewById(R.id.rl_sp_contact_us).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.contact_us), ((TextView) screen.findViewById(R.id.ah_tvTitle)).getText().toString());
        EditText email = screen.findViewById(R.id.edt_fg_contact_us_email);
        EditText subject = screen.findViewById(R.id.edt_fg_contact_us_subject);
        EditText message = screen.findViewById(R.id.edt_fg_contact_us_message);
        TextView submit = screen.findViewById(R.id.btn_fg_contact_us_submit);

        email.setText("ada@");
        submit.performClick();
        assertEquals(screen.getString(R.string.enter_email_id), ShadowToast.getTextOfLatestToast());
        email.setText("ada@mail.example");
        subject.setText("Login");
        submit.performClick();
        assertEquals(screen.getString(R.string.fillinput), ShadowToast.getTextOfLatestToast());

        message.setText("The OTP takes long to arrive.");
        submit.performClick();
        ViewRecorder.idleUntil(() -> screen.getString(R.string.msg_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faqTermsAndPolicyLoadTheirPagesInTheChosenLanguage() {
        AppPref.setSelectedLanguage("de");
        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class).setup().get();
        int[] rows = {R.id.rl_sp_faqs, R.id.rl_sp_terms, R.id.rl_sp_policy};
        String[] pages = {"https://app.example/faq/?l=de", "https://app.example/terms/?l=de", "https://app.example/terms/?l=de"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            WebView page = screen.findViewById(R.id.webView_fg_privacy_policy);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            screen.findViewById(R.id.ah_ibBack).performClick();
            assertFalse(screen.isFinishing());
        }
        // The contact button of a page opens the support form.
        screen.findViewById(R.id.rl_sp_faqs).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_contact).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.contact_us), ((TextView) screen.findViewById(R.id.ah_tvTitle)).getText().toString());
    }


    @Test
    public void pinIsChangedAfterTheCurrentPin() throws Exception {
        walletUser("5550701", "135246");
        SupportActivity security = Robolectric.buildActivity(SupportActivity.class,
                new Intent().putExtra(Constants.PROFILE_SECURITY_INTENT_KEY, true)).setup().get();
        security.findViewById(R.id.rl_fg_p_ss_change_pin).performClick();

        PinTransparentActivity current = next(PinTransparentActivity.class);
        type(current, "135246", R.id.fvtp_keyboard);
        assertTrue(current.isFinishing());
        Intent asked = shadowOf(security).getNextStartedActivityForResult().intent;
        shadowOf(security).receiveResult(asked, Activity.RESULT_OK, shadowOf(current).getResultIntent());
        await(() -> security.getSupportFragmentManager().findFragmentById(R.id.fl_support_content) instanceof SetPinFragment);

        type(security, "111222333444");
        assertEquals(security.getString(R.string.pin_mismatch_error_msg), ShadowToast.getTextOfLatestToast());
        type(security, "975310975310");
        await(() -> security.getString(R.string.pin_change).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RetrofitClient.getApiService(AuthApiService.class)
                .secureValidatePin(SUtils.generateString(new SetPinRequest("975310"))).execute().body().status);
    }
}
