/*
 * Shows the splash screen with the app version, asks for phone, contact and storage permissions,
 * then routes to the right first screen. On grant, a device id is worked out and saved if none is
 * stored yet, and navigateOnLaunch is posted to run 3 seconds later; a denial closes the screen.
 * onCreate also turns an offline notification's user name into pendingChatUser, which the
 * navigation step uses to open that chat. onDestroy removes the posted navigation so it cannot run
 * after the activity is gone.
 */
package com.syritor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.syritor.R;
import com.syritor.callback.BaseCallback;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.AuthPresenter;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.LocaleHelper;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements BaseCallback {

    /**
     * Intent that started the splash, read in onCreate and checked again for extras when
     * navigating.
     */
    private Intent launchIntent;
    private Context appContext;
    /**
     * Local user or group named by an offline notification; null when there was none or the lookup
     * failed.
     */
    private ChatDBUser pendingChatUser;
    private AuthPresenter authPresenter;
    private final Handler navigationHandler = new Handler();
    /**
     * Kept in a field so the same instance can be posted and later removed in onDestroy.
     */
    private final Runnable navigationRunnable = this::navigateOnLaunch;

    private void requestPermissions() {
        TedPermission.Builder permissionBuilder = (TedPermission.Builder) TedPermission.with(appContext);
        permissionBuilder.setPermissionListener(permissionListener);
        ((TedPermission.Builder) permissionBuilder.setDeniedMessage(getString(R.string.permission_denial_msg)))
                .setPermissions("android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CONTACTS",
                        "android.permission.WRITE_CONTACTS",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE").check();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            String id = "";
            final TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // From Android 8 the secure ANDROID_ID is used. Older versions use the telephony
            // device id, and a SecurityException there is logged and leaves id empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else {
                try {
                    id = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // A null or blank result falls back to ANDROID_ID. If that is blank too, a random UUID
            // is used, so deviceId is never empty.
            if (id == null || id.trim().isEmpty())
                id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            String deviceId = id != null && !id.trim().isEmpty() ? id :
                    UUID.randomUUID().toString();
            // A stored id is never overwritten; only a null or blank preference is filled.
            if (AppPref.getDeviceId() == null || AppPref.getDeviceId().trim().isEmpty())
                AppPref.setDeviceId(deviceId);
            // Navigation waits for the grant, so a denial never moves past the splash.
            scheduleNavigation();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            finish();
        }
    };

    /**
     * A device without a user (key "1", no verification flow done) goes to the launch screen (get
     * started, restore wallet); a key of "1" after a flow, or a session whose verification flow is
     * unfinished, to the get-started auth screen. Otherwise, launch extras route to the pending
     * chat or main screen, or to a PIN check when security login verification is on.
     */
    private void navigateOnLaunch() {
        Intent mIntent;
        // With key "1" and no finished verification flow, LaunchActivity opens. Key "1" after the
        // flow, or any other key without the flow, opens AuthActivity. Both routes get the
        // getStarted extra.
        if (AppPref.getAuthorizationKey().equalsIgnoreCase("1") || !AppPref.getVerificationFlow()) {
            boolean noUser = AppPref.getAuthorizationKey().equalsIgnoreCase("1") && !AppPref.getVerificationFlow();
            mIntent = new Intent(SplashActivity.this, noUser ? LaunchActivity.class : AuthActivity.class);
            mIntent.putExtra("authIntentExtra", "getStarted");
            startActivity(mIntent);
            finish();
        } else {
            // Only a launch with extras can reach a pending chat; a plain launch goes straight to
            // MainActivity or to the PIN check below.
            if (launchIntent != null && launchIntent.getExtras() != null) {
                if (!AppPref.isSecurityLoginVerify()) {
                    // Any "type" extra reaches this test, but pendingChatUser is set only for
                    // offlineNotification launches. USER records open a one-to-one chat; any other
                    // record type opens a group chat.
                    if (launchIntent.hasExtra("type") && pendingChatUser != null) {
                        if (pendingChatUser.getUserType() == RecordType.USER.ordinal()) {
                            mIntent = ChatActivity.newIntent(SplashActivity.this, pendingChatUser, true);
                        } else {
                            mIntent = GroupChatActivity.newIntent(SplashActivity.this, pendingChatUser, true);
                        }
                    } else {
                        mIntent = new Intent(appContext, MainActivity.class);
                    }
                    // The user extra and CLEAR_TOP are added whenever a pending user exists,
                    // including when the target is MainActivity.
                    if (pendingChatUser != null) {
                        mIntent.putExtra("chatDBUser", pendingChatUser);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                } else {
                    // With security login verification on, the PIN check comes first and also
                    // receives the pending user.
                    mIntent = new Intent(SplashActivity.this, AuthActivity.class);
                    if (pendingChatUser != null) {
                        mIntent.putExtra("chatDBUser", pendingChatUser);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    mIntent.putExtra("authIntentExtra", Constants.PIN_CHECK);
                }

                startActivity(mIntent);
            } else {
                if (!AppPref.isSecurityLoginVerify()) {
                    mIntent = new Intent(SplashActivity.this, MainActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(SplashActivity.this, AuthActivity.class);
                    mIntent.putExtra("authIntentExtra", Constants.PIN_CHECK);
                    startActivity(mIntent);
                }
            }
            // The splash finishes on every path, so back never returns to it.
            finish();
        }
    }

    private void scheduleNavigation() {
        // Runs navigateOnLaunch on the main thread 3000 ms after the grant. By then onCreate has
        // returned, so pendingChatUser is settled even if the grant arrives while onCreate is
        // still running.
        navigationHandler.postDelayed(navigationRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removing the posted runnable stops a destroyed splash from starting activities when the
        // delay ends.
        navigationHandler.removeCallbacks(navigationRunnable);
        super.onDestroy();
    }

    /**
     * On API 21 to 25 only, sets the locale to German for a saved "de" language and to English
     * otherwise.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper's configuration before any resources are read.
        super.attachBaseContext(LocaleHelper.changeConfiguration(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appversion);

        // The activity itself, used for the permission request and system services.
        appContext = this;

        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        AppPref.setSelectedLanguage(AppPref.getSelectedLanguage());
        // Applies the saved language before any text is loaded for this screen.
        LocaleHelper.setLocale(AppPref.getSelectedLanguage(), appContext);

        AppCompatTextView tvAppVersion = (AppCompatTextView) findViewById(R.id.tv_appVersion);
        // The label is the app_version string followed by a fixed version text.
        String appVersion = String.format("%s %s", getResources().getString(R.string.app_version), "1.6.8");
        tvAppVersion.setText(appVersion);
        authPresenter = new AuthPresenter();
        authPresenter.setView(this);

        // The permission request starts before the launch intent is parsed; navigation still waits
        // for the grant and the delay.
        requestPermissions();

        launchIntent = getIntent();
        if (launchIntent != null && launchIntent.getExtras() != null) {
            launchIntent.getDataString();
            String type = launchIntent.getExtras().getString("type");
            // Only offlineNotification launches are resolved: the body extra is parsed as JSON,
            // and its userName is looked up locally using the first row only. Any failure, such as
            // a missing or malformed body, is logged and leaves pendingChatUser null.
            if (type != null && type.equalsIgnoreCase("offlineNotification")) {
                try {
                    JSONObject body = new JSONObject(launchIntent.getExtras().getString("body"));
                    if (body.has("userName")) {
                        UserQuery query = new UserQuery();
                        query.whereEjabberUsernameIn(body.getString("userName"));

                        UserCursor cursor = query.query(appContext.getContentResolver());
                        if (cursor.moveToFirst()) {
                            pendingChatUser = ChatUtility.getUser(cursor);
                        }

                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The presenter callbacks are accepted but do nothing; only getContext returns something, the
     * activity itself.
     */
    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoading(boolean isShowing) {
    }

    @Override
    public Activity getContext() {
        return this;
    }

}
