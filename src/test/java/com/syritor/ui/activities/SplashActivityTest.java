package com.syritor.ui.activities;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.syritor.util.AppPref;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's permission request through TedPermission: granted, the device id is stored and
 * the app goes on to sign-up; denied in the permission screen, the launcher closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void grantedStoresDeviceIdAndOpensSignUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppPref.getDeviceId().trim().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("getStarted", next.getStringExtra("authIntentExtra"));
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
}
