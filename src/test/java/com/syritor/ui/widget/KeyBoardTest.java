package com.syritor.ui.widget;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.SecureOtpRequest;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.request.VerifyOtp;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.newwallet.SeedPhraseFragment;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app keypad typing a PIN into the PIN screens of AuthActivity, which answer through the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyBoardTest {

    /** A new user after the OTP step, stored as AuthPresenter2.saveUser stores it. */
    public static UserModel signUp(String phone) throws Exception {
        StandIns.server();
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        AuthApiService api = RetrofitClient.getApiService(AuthApiService.class);
        SecureOtpRequest request = new SecureOtpRequest();
        request.setCountryCode("49");
        request.setPhoneNo(phone);
        VerifyOtp verifyOtp = new VerifyOtp();
        verifyOtp.setUserId(api.sendSecureOTP(request).execute().body().list.get(0).getUserId());
        verifyOtp.setOtp(Integer.parseInt(StandIns.server().lastOtp(phone)));
        UserModel user = api.verifyOTP(SUtils.generateString(verifyOtp)).execute().body().list.get(0);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            VerificationUserModel model = new VerificationUserModel();
            model.setUserId(user.getUserId());
            model.setVerificationCode(user.getVerificationCode());
            model.setIsNewUser(user.getNewUser());
            realm.insertOrUpdate(model);
        });
        AppPref.setAuthorizationKey(user.getToken().getAccessToken());
        AppPref.setRefreshToken(user.getToken().getRefreshToken());
        return user;
    }

    /** Presses the keys: digits, and 'x' for delete. */
    public static void type(android.app.Activity activity, String keys) {
        type(activity, keys, R.id.fp_keyboard);
    }

    /** Presses the keys on the keypad of the given id. */
    public static void type(android.app.Activity activity, String keys, int keyboard) {
        KeyBoard keyBoard = activity.findViewById(keyboard);
        int[] digits = {R.id.kb_key_0, R.id.kb_key_1, R.id.kb_key_2, R.id.kb_key_3, R.id.kb_key_4,
                R.id.kb_key_5, R.id.kb_key_6, R.id.kb_key_7, R.id.kb_key_8, R.id.kb_key_9};
        for (char key : keys.toCharArray()) {
            keyBoard.findViewById(key == 'x' ? R.id.kb_key_delete : digits[key - '0']).performClick();
        }
    }

    public static void await(BooleanSupplier state) throws InterruptedException {
        for (int i = 0; i < 1500 && !state.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(state.getAsBoolean());
    }

    private static int attemptsLeft(AuthApiService api, SetPinRequest request) {
        try {
            return api.checkWalletStatus(SUtils.generateString(request)).execute().body().list.get(0).getAttempts();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newPinIsTypedTwiceThenConfirmedAndSetOnTheServer() throws Exception {
        signUp("15550201");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class,
                new Intent().putExtra("authIntentExtra", Constants.SETUPPIN)).setup().get();
        EditText field = activity.findViewById(R.id.setpin_frag_inputOtp);
        TextView message = activity.findViewById(R.id.fs_tvMessage);
        View confirm = activity.findViewById(R.id.fp_confirm_pin);

        type(activity, "123456");
        assertEquals("", field.getText().toString());
        assertEquals(activity.getString(R.string.confirm_your_pin), message.getText().toString());
        assertEquals(View.VISIBLE, confirm.getVisibility());

        // A different second entry starts over; the full field takes no further digit.
        type(activity, "6543219");
        assertEquals("654321", field.getText().toString());
        assertEquals(activity.getString(R.string.set_pin), message.getText().toString());
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        assertEquals(activity.getString(R.string.pin_mismatch_error_msg), ShadowToast.getTextOfLatestToast());

        type(activity, "xxxxxx123456123456");
        confirm.performClick();
        await(() -> FragmentHelper.getFragment(activity, R.id.auth_content_frame) instanceof SeedPhraseFragment);
        assertFalse(Realm.getDefaultInstance().where(VerificationUserModel.class).findFirst().getIsNewUser());
    }

    @Test
    public void pinCheckOpensTheAppOnlyForTheRightPin() throws Exception {
        UserModel user = signUp("15550202");
        VerificationUserModel withPin = new VerificationUserModel();
        withPin.setUserId(user.getUserId());
        withPin.setVerificationCode(user.getVerificationCode());
        withPin.setPin("246810");
        RetrofitClient.getApiService(AuthApiService.class)
                .setPin(SUtils.generateString(new SetPinRequest(withPin))).execute();
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class,
                new Intent().putExtra("authIntentExtra", Constants.PIN_CHECK)).setup().get();

        // A wrong PIN costs a try on the server and leaves the screen as it is.
        type(activity, "135790");
        AuthApiService api = RetrofitClient.getApiService(AuthApiService.class);
        SetPinRequest status = new SetPinRequest(user.getUserId(), true);
        await(() -> attemptsLeft(api, status) == 4);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(activity, "xxxxxx246810");
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
