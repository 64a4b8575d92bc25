package com.syritor.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.auth.fragments.SetPinFragment;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.SetPinRequest;
import com.syritor.ui.activities.wallet.PinTransparentActivity;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.syritor.fragments.wallet.WalletTest.walletUser;
import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.ui.widget.KeyBoardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The change of the wallet PIN from the security settings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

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
