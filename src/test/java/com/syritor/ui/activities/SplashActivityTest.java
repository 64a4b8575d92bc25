package com.syritor.ui.activities;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.syritor.AddressBook;
import com.syritor.Host;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.auth.fragments.VerifyPinFragment;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's permission request through TedPermission: granted, the device id is stored and
 * the app goes on to the launch screen; denied in the permission screen, the launcher closes.
 * Signed in, it opens the main screen, the PIN check when that is on, or the chat of a tapped
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        Host.shutDown();
    }

    @Test
    public void grantedStoresDeviceIdAndOpensSignUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppPref.getDeviceId().trim().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedInPermissionScreenClosesLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<TedPermissionActivity> screen =
                Robolectric.buildActivity(TedPermissionActivity.class, request).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

        // The denied message is shown; closing it reports the denial to the launcher.
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertEquals("", AppPref.getDeviceId());
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(next.toString(), next.getComponent());
        }
    }

    @Test
    public void signedInOpensMainScreenTappedChatOrPinCheck() throws Exception {
        StandInServer server = StandIns.server();
        StandIns.prosody();
        String friend = Host.newPhoneNumber();
        Host.loginElsewhere(server, friend, null);
        Host.device();
        AddressBook.add("Friend", "+49 " + friend);
        Host.signUp(server, Host.newPhoneNumber());
        Host.waitFor("the friend's chat", () -> {
            UserQuery query = new UserQuery();
            query.whereEjabberUsernameIn("49" + friend);
            return query.count(RuntimeEnvironment.getApplication().getContentResolver()) == 1;
        });

        Host.launch(null);
        assertEquals(MainActivity.class.getName(), Host.started().getComponent().getClassName());

        Host.launch(new Intent().putExtra("type", "offlineNotification")
                .putExtra("body", "{\"userName\":\"49" + friend + "\"}"));
        Intent chat = Host.started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("49" + friend, ((ChatDBUser) chat.getParcelableExtra("chatDBUser")).getJabberUserName());

        AppPref.setSecurityLoginVerify(true);
        Host.launch(null);
        AuthActivity pinCheck = Host.open(AuthActivity.class);
        assertEquals(Constants.PIN_CHECK, pinCheck.getAuthIntentExtra());
        assertTrue(FragmentHelper.getFragment(pinCheck, R.id.auth_content_frame) instanceof VerifyPinFragment);
    }
}
