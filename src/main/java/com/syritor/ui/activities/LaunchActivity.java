/*
 * Entry screen that stores a device identifier and offers two buttons leading into AuthActivity.
 * Each onResume marks the authorization key as "1" unless a verification flow is pending, in which
 * case the screen finishes. It then asks for the phone-state permission while no device id is
 * saved. The permission listener resolves the id and saves it to AppPref, and a denial closes the
 * screen.
 */
package com.syritor.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.syritor.R;
import com.syritor.util.AppPref;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class LaunchActivity extends ProgressActivity {

    /**
     * On grant, API 26 and up use the secure ANDROID_ID and older versions the TelephonyManager
     * device id, which needs READ_PHONE_STATE. A null or empty result falls back to ANDROID_ID, so
     * every grant path tries to store a value.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId;
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                deviceId = Settings.Secure.getString(LaunchActivity.this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else {
                deviceId = telephonyManager.getDeviceId();
            }

            if (deviceId != null && !deviceId.isEmpty()) {
                AppPref.setDeviceId(deviceId);
            } else {
                deviceId = Settings.Secure.getString(LaunchActivity.this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                AppPref.setDeviceId(deviceId);
            }
        }

        // Without the permission the launch screen closes.
        @Override
        public void onPermissionDenied(List<String> list) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launchscreen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return early, so the device id check below still runs while the screen
        // is closing.
        if (!AppPref.getVerificationFlow()) {
            AppPref.setAuthorizationKey("1");
        } else {
            finish();
        }

        String deviceId = AppPref.getDeviceId();
        // An empty stored id means none was saved yet, so the permission prompt repeats on each
        // resume until a grant stores one.
        if (deviceId.isEmpty()) {
            requestPhonePermission();
        }
    }

    private void requestPhonePermission() {
        TedPermission.Builder builder = (TedPermission.Builder) TedPermission.with(this);
        builder.setPermissionListener(permissionListener);
        builder.setDeniedMessage(getString(R.string.permission_denial_msg));
        builder.setPermissions(Manifest.permission.READ_PHONE_STATE);
        builder.check();
    }

    /**
     * The pressed button decides the flow name that AuthActivity reads in onCreate; any other id
     * starts it with no extra, which leaves its content frame empty.
     */
    public void alsOnClick(View view) {
        Intent intent = new Intent(LaunchActivity.this, AuthActivity.class);
        switch (view.getId()) {
            case R.id.alsBtnGetStarted:
                intent.putExtra("authIntentExtra", "getStarted");
                break;

            case R.id.alsBtnRestoreWallet:
                intent.putExtra("authIntentExtra", "restoreWallet");
                break;
        }
        startActivity(intent);
    }

}
