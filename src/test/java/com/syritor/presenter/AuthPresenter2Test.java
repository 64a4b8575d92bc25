package com.syritor.presenter;

import com.syritor.StandIns;
import com.syritor.callback.AuthCallback;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.util.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import retrofit2.Response;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-up by phone and OTP, and the PIN with its lockout, through AuthPresenter2 and the app's
 * Retrofit client against the stand-in server that the settings place points Constants.BASE_URL at.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthPresenter2Test {

    /**
     * The sign-up as VerifyOtpFragment drives it: send the OTP, verify the code the server sent,
     * save the user. Returns the saved user model.
     */
    @SuppressWarnings("unchecked")
    public static UserModel signUp(String phone) throws Exception {
        StandInServer server = StandIns.server();
        // A new install: nothing stored from the user of an earlier test in this JVM.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        ViewRecorder rec = new ViewRecorder();
        AuthPresenter2 presenter = new AuthPresenter2();
        presenter.setView(rec.view(AuthCallback.class));
        presenter.sendOtp(phone, "1");
        SecureOtpMainResponse sent = ((Response<JsonArrayResponse<SecureOtpMainResponse>>) rec.await("onSecureOtp")[0]).body().list.get(0);
        String otp = server.lastOtp("1" + phone);
        presenter.verifyOtp(Integer.parseInt(otp), sent.getUserId());
        UserModel user = ((Response<JsonArrayResponse<UserModel>>) rec.await("onUserFetched")[0]).body().list.get(0);
        presenter.saveUser(user);
        rec.await("onComplete");
        return user;
    }

    @Test
    public void signUpSavesTheUserAndItsTokens() throws Exception {
        UserModel user = signUp("5550101");

        assertTrue(user.getNewUser());
        assertEquals(user.getToken().getAccessToken(), AppPref.getAuthorizationKey());
        assertEquals(user.getToken().getRefreshToken(), AppPref.getRefreshToken());
        assertEquals(user.getUserId(), AppPref.getUser().getUserId());
        User stored = Realm.getDefaultInstance().where(User.class).findFirst();
        assertEquals("5550101", stored.getPhoneNo());
        assertEquals(user.getVerificationCode(),
                Realm.getDefaultInstance().where(VerificationUserModel.class).findFirst().getVerificationCode());
    }

    /** Five wrong PINs in a row lock PIN use: the view then reads a remaining lock time, even for the right PIN. */
    @Test
    @SuppressWarnings("unchecked")
    public void fiveWrongPinsLockThePin() throws Exception {
        UserModel user = signUp("5550102");
        ViewRecorder rec = new ViewRecorder();
        AuthPresenter2 presenter = new AuthPresenter2();
        presenter.setView(rec.view(AuthCallback.class));
        VerificationUserModel verification = new VerificationUserModel();
        verification.setUserId(user.getUserId());
        verification.setVerificationCode(user.getVerificationCode());
        verification.setPin("246810");
        presenter.setOrVerifyPin(new SetPinRequest(verification), true);
        rec.await("onUsersUpdated");

        for (int tries = 4; tries >= 0; tries--) {
            presenter.secureValidatePin(new SetPinRequest("135790"));
            PinVerfiyResponse state = ((Response<JsonArrayResponse<PinVerfiyResponse>>) rec.await("onPinVerifyUpdated")[0]).body().list.get(0);
            if (tries > 0) {
                assertEquals(tries, state.getAttempts());
                assertNull(state.getRemTime());
            } else {
                assertTrue(state.isBlocked());
                assertNotNull(state.getRemTime());
            }
        }
        presenter.secureValidatePin(new SetPinRequest("246810"));
        PinVerfiyResponse locked = ((Response<JsonArrayResponse<PinVerfiyResponse>>) rec.await("onPinVerifyUpdated")[0]).body().list.get(0);
        assertTrue(locked.getRemTime().intValue() > 0);
        assertFalse(locked.isSuccess());
    }
}
