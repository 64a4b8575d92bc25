package com.syritor.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syritor.BaseApp;
import com.syritor.StandIns;
import com.syritor.callback.AuthCallback;
import com.syritor.chat.presenter.ChatGroupPresenter;
import com.syritor.chat.presenter.GroupMemberPresenter2;
import com.syritor.chat.presenter.StatusMessagePresenter;
import com.syritor.interfaces.chatinterface.ChatRefreshCallback;
import com.syritor.interfaces.chatinterface.GenericResponseCallback;
import com.syritor.interfaces.chatinterface.StatusMessageCallback;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupMemberRequest;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.ui.activities.SplashActivity;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's envelopes and HTTP statuses as ApiCallHelper hands them to the presenters and these
 * to their views: 200 and 201 bodies parsed into the models, 400 and 401 to onFailure, 401 with
 * code 601 to the view's token refresh and retry, 405 to the session handler's logout. Against
 * the stand-in REST server; the view records its callbacks as the app's screens receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallHelperTest {

    private static final String PIN = "2580";

    private StandInServer server;
    private final View view = new View();
    private AuthPresenter2 auth;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = StandIns.server();
        view.activity = Robolectric.buildActivity(Activity.class).setup().get();
        auth = new AuthPresenter2();
        auth.setView(view);
        phone = String.valueOf(100_000_000L + System.nanoTime() % 900_000_000L);
    }

    @Test
    public void successEnvelopesReachTheViewsParsed() throws Exception {
        UserModel model = signIn();
        assertEquals(model.getUserId(), model.getUser().getUserId());
        assertTrue(model.getNewUser());
        assertEquals(model.getToken().getAccessToken(), AppPref.getAuthorizationKey());
        assertEquals(model.getToken().getRefreshToken(), AppPref.getRefreshToken());

        // 201 Created counts as success too.
        new StatusMessagePresenter(BaseApp.getInstance(), view, view.activity).addStatusMessage("At work");
        await(() -> view.statusMessages != null);
        List<StatusMessageResponseModel> messages = view.statusMessages.body().list;
        assertEquals(201, view.statusMessages.code());
        assertEquals("At work", messages.get(messages.size() - 1).getMessage());
    }

    @Test
    public void errorStatusesFailOrRefreshTheSession() throws Exception {
        UserModel model = signIn();
        SetPinRequest pin = new SetPinRequest(PIN);
        pin.setUserId(model.getUserId());
        pin.setVerificationCode(model.getVerificationCode());
        auth.setOrVerifyPin(pin, true);
        await(() -> view.calls.contains("onUsersUpdated"));

        // 401 with code 601: the view refreshes the token and repeats the PIN check with it.
        view.retry = pin;
        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "";
        server.expireAccessTokens();
        String expired = AppPref.getAuthorizationKey();
        auth.setOrVerifyPin(pin, false);
        await(() -> view.calls.contains("onTokenRefreshed")
                && view.calls.lastIndexOf("onUsersUpdated") > view.calls.indexOf("onTokenRefreshed"));
        assertEquals("VALIDATE_PIN", Constants.REFRESH_AUTHTOKEN_CALLBACK_API);
        assertTrue(view.calls.indexOf("onSessionExpired") < view.calls.indexOf("onTokenRefreshed"));
        assertNotEquals(expired, AppPref.getAuthorizationKey());

        // Any other 401: a failure with the message of the error body.
        String live = AppPref.getAuthorizationKey();
        AppPref.setAuthorizationKey("token-never-issued");
        auth.setOrVerifyPin(pin, false);
        await(() -> view.calls.contains("onMessage INVALID_TOKEN"));

        // 400: a failure, not an expired session.
        AppPref.setAuthorizationKey(live);
        CreateGroupRequest group = new CreateGroupRequest();
        group.setGroupUId("g" + phone);
        group.setGroupType("group");
        ChatGroupPresenter groups = new ChatGroupPresenter();
        groups.setView(view);
        groups.createGroup(group);
        await(() -> view.calls.contains("onRefresh"));
        GroupMemberPresenter2 members = new GroupMemberPresenter2();
        members.setView(view);
        view.calls.clear();
        members.updateGroupMember(group.getGroupUId(), "no-such-member", new UpdateGroupMemberRequest());
        await(() -> view.calls.contains("onLoading false"));
        assertEquals(List.of("onLoading true", "onLoading false", "onMessage NOT_A_MEMBER_OR_OWNER"), view.calls);
    }

    @Test
    public void sessionReplacedByANewerLoginLogsOut() throws Exception {
        signIn();
        // The same number signs in elsewhere, which replaces this device's tokens.
        AuthPresenter2 elsewhere = new AuthPresenter2();
        View other = new View();
        other.activity = view.activity;
        elsewhere.setView(other);
        elsewhere.sendOtp(phone, "1");
        await(() -> other.otp != null);
        elsewhere.verifyOtp(Integer.parseInt(server.lastOtp(phone)), other.otp.body().list.get(0).getUserId());
        await(() -> other.user != null);

        auth.checkWalletStatus(new SetPinRequest(PIN));
        await(() -> view.calls.contains("onMessage "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent launcher = shadowOf(BaseApp.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1", AppPref.getAuthorizationKey());
        assertEquals("1", AppPref.getRefreshToken());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(User.class).findAll().size());
        }
    }

    /** Signs in by phone and OTP as the sign-up screens do, and stores the user. */
    private UserModel signIn() throws Exception {
        auth.sendOtp(phone, "1");
        await(() -> view.otp != null);
        JsonArrayResponse<SecureOtpMainResponse> sent = view.otp.body();
        assertEquals("OTP_SENT", sent.message);
        assertEquals(Long.parseLong(phone), sent.list.get(0).getPhoneNo());
        auth.verifyOtp(Integer.parseInt(server.lastOtp(phone)), sent.list.get(0).getUserId());
        await(() -> view.user != null);
        UserModel model = view.user.body().list.get(0);
        assertEquals(sent.list.get(0).getUserId(), model.getUserId());
        auth.saveUser(model);
        await(() -> view.calls.contains("onComplete"));
        return model;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback not reached", done.getAsBoolean());
    }

    /**
     * A screen as the app's views are: records each callback, refreshes the token on an expired
     * session and then repeats the PIN check (as VerifyPinFragment does).
     */
    private static class View implements AuthCallback, StatusMessageCallback, ChatRefreshCallback,
            GenericResponseCallback {
        final List<String> calls = new ArrayList<>();
        Activity activity;
        Response<JsonArrayResponse<SecureOtpMainResponse>> otp;
        Response<JsonArrayResponse<UserModel>> user;
        Response<JsonArrayResponse<StatusMessageResponseModel>> statusMessages;
        SetPinRequest retry;

        @Override
        public void onSessionExpired() {
            calls.add("onSessionExpired");
            TokenRefreshPresenter refresh = new TokenRefreshPresenter();
            refresh.setView(this);
            refresh.refreshToken();
        }

        @Override
        public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
            calls.add("onTokenRefreshed");
            DataRepository.storeToken(response);
            AuthPresenter2 again = new AuthPresenter2();
            again.setView(this);
            again.setOrVerifyPin(retry, false);
        }

        @Override
        public void onMessage(String message) {
            calls.add("onMessage " + message);
        }

        @Override
        public void onLoading(boolean isLoading) {
            calls.add("onLoading " + isLoading);
        }

        @Override
        public Activity getContext() {
            return activity;
        }

        @Override
        public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
            otp = response;
        }

        @Override
        public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {
            user = response;
        }

        @Override
        public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {
            calls.add("onUsersUpdated");
        }

        @Override
        public void onComplete() {
            calls.add("onComplete");
        }

        @Override
        public void onStatusMessageUpdated(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        }

        @Override
        public void onRefresh() {
            calls.add("onRefresh");
        }

        @Override
        public void onGenericResponse(Response<ResponseBody> response) {
            calls.add("onGenericResponse");
        }

        @Override
        public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {
        }

        @Override
        public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        }

        @Override
        public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        }

        @Override
        public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
        }

        @Override
        public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        }

        @Override
        public void onOtpLimitReached(String message) {
        }

        @Override
        public void onStatusMessagesLoaded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        }

        @Override
        public void onStatusMessageAdded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
            statusMessages = response;
        }

        @Override
        public void onStatusMessageDeleted(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
        }

        @Override
        public void onStatusMessageError(String error) {
        }
    }
}
