package com.syritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.SecureOtpRequest;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.request.VerifyOtp;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.schedulars.FetchBalanceScheduler;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.LaunchActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SplashActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.SUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, as Android does it: grants what a user grants, lets the main
 * looper run, runs the services and opens the activities that the app starts; and a user's part:
 * types and taps on the screens. {@link #signUp} takes a new user from the launcher to the main
 * screen; {@link #loginElsewhere} is the same user on another device.
 */
public final class Host {

    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /**
     * A fresh device for the test: what an earlier test's app process left (its services, its
     * XMPP connection, its Realm) is gone; every permission the manifest asks for is granted, as a
     * user does at the prompts; the address book is empty; the device has its own ANDROID_ID (16 hex
     * digits), as every device has.
     */
    public static void device() throws Exception {
        shutDown();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        AddressBook.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", ThreadLocalRandom.current().nextLong()));
    }

    /**
     * Ends what the test's app process runs beyond the test: its services, the XMPP connection and
     * the screen it had in front (the process ends with the test).
     */
    public static void shutDown() {
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
        if (ChatConnectionHelper.connection != null) {
            ChatConnectionHelper.connection.disconnect();
            ChatConnectionHelper.connection = null;
        }
        ChatService.chatHelper = null;
        BaseApp.currentActivity = null;
        try {
            // A new process has no cached JobScheduler of an earlier Application.
            java.lang.reflect.Field scheduler = FetchBalanceScheduler.class.getDeclaredField("jobScheduler");
            scheduler.setAccessible(true);
            scheduler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the services started meanwhile) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1500 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            met = condition.getAsBoolean();
        }
        assertTrue("waited for " + what, met);
    }

    /** Lets the main looper's clock run on, as time passes. */
    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until the app starts an activity, and returns the intent it gave. */
    public static Intent started() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits until the app starts an activity, checks its class, and opens it with the intent the
     * app gave (created, started, resumed, visible).
     */
    public static <T extends Activity> T open(Class<T> expected) throws Exception {
        Intent next = started();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the launcher, as a tap on the app icon or on a notification (the intent) does. */
    public static void launch(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idleFor(4);
    }

    /** Starts the services that the app asked for, one instance a service class, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = SERVICES.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    SERVICES.put(type, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Types text into a field. */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps a view, which must be on screen and enabled. */
    public static void tap(Activity screen, int view) {
        View v = screen.findViewById(view);
        String name = screen.getResources().getResourceEntryName(view);
        assertTrue("shown and enabled " + name, v.isShown() && v.isEnabled());
        assertTrue("tappable " + name, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the digits on the in-app keypad (view_keyboard). */
    public static void keypad(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            tap(screen, screen.getResources().getIdentifier("kb_key_" + c, "id", screen.getPackageName()));
        }
    }

    /** Taps the positive button of the dialog on screen. */
    public static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number that no earlier test has used. */
    public static String newPhoneNumber() {
        return "151" + ThreadLocalRandom.current().nextInt(1_000_000, 9_999_999);
    }

    /**
     * Opens the launcher of a device without a user and taps get started on the launch screen it
     * leads to; returns the auth screen that opens.
     */
    public static AuthActivity getStarted() throws Exception {
        launch(null);
        tap(open(LaunchActivity.class), R.id.alsBtnGetStarted);
        return open(AuthActivity.class);
    }

    /** Gets started on a device without a user and enters the phone number; returns the auth screen. */
    public static AuthActivity enterPhoneNumber(String phone) throws Exception {
        AuthActivity auth = getStarted();
        phoneNumber(auth, phone);
        return auth;
    }

    /** On the phone number screen: picks +49, types the number, taps next and confirms. */
    public static void phoneNumber(AuthActivity auth, String phone) {
        ((CountryCodePicker) auth.findViewById(R.id.fp_ccp)).setCountryForPhoneCode(49);
        type(auth, R.id.fp_edtPhone, phone);
        tap(auth, R.id.fp_btnNext);
        confirmDialog();
    }

    /**
     * Signs a new user up through the screens of a device without a user: launcher, launch
     * screen, phone number (+49), the OTP that the server sent, the bootstrap screen, the main
     * screen; returns the main screen.
     */
    public static MainActivity signUp(StandInServer server, String phone) throws Exception {
        AuthActivity auth = enterPhoneNumber(phone);
        waitFor("the OTP", () -> server.lastOtp("49" + phone) != null);
        waitFor("the OTP screen", () -> auth.findViewById(R.id.otp_frag_inputOtp) != null);
        keypad(auth, server.lastOtp("49" + phone));
        tap(auth, R.id.fov_btnNext);
        open(ChatContactSyncInitialize.class);
        return open(MainActivity.class);
    }

    /**
     * The same app on another device: the number (+49) is signed in there (OTP sent and
     * verified), which ends the sessions of earlier logins, and the wallet PIN is set when given.
     */
    public static void loginElsewhere(StandInServer server, String phone, String pin) throws Exception {
        AuthApiService api = RetrofitClient.getApiService(AuthApiService.class);
        SecureOtpRequest otp = new SecureOtpRequest();
        otp.setCountryCode("+49");
        otp.setPhoneNo(phone);
        String userId = api.sendSecureOTP(otp).execute().body().list.get(0).getUserId();
        VerifyOtp verify = new VerifyOtp();
        verify.setOtp(Integer.parseInt(server.lastOtp("49" + phone)));
        verify.setUserId(userId);
        UserModel user = api.verifyOTP(SUtils.generateString(verify)).execute().body().list.get(0);
        if (pin != null) {
            VerificationUserModel model = new VerificationUserModel();
            model.setUserId(userId);
            model.setVerificationCode(user.getVerificationCode());
            model.setPin(pin);
            assertTrue(api.setPin(SUtils.generateString(new SetPinRequest(model))).execute().body().status);
        }
    }
}
