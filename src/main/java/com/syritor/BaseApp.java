package com.syritor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syritor.model.RealmMigrations;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.WalletBalances;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;

import org.json.JSONArray;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import okhttp3.OkHttpClient;

/**
 * The application: holds the process-wide state that the screens and services share (the
 * current activity, the open chat, the broadcast being edited, the wallet password) and sets up
 * what nothing else does at start: the settings place, Realm with its migrations, and the native
 * library behind {@link com.syritor.util.SUtils}.
 */
public class BaseApp extends Application {

    private static final String TAG = "BaseApp";

    /** Name of the native library behind SUtils.getVal1..4. */
    public static final String NATIVE_LIBRARY = "native-lib";

    /** Realm schema version; {@link RealmMigrations} upgrades a schema of version 1. */
    public static final long REALM_SCHEMA_VERSION = 2;

    private static BaseApp instance;

    /** The resumed activity, null while none is in the foreground. */
    public static Activity currentActivity;

    /** The started (visible) activity, null while none is visible. */
    public static Activity currentVisibleActivity;

    /** Shared HTTP client for downloads. */
    public static OkHttpClient httpClient = new OkHttpClient();

    /** The signed-in XMPP user name; null while logged out of chat. */
    public static String xmppUserName;

    /** True while a chat list loader is active. */
    public boolean chatLoaderActive;

    private JSONArray broadcastUsers = new JSONArray();
    private String activeChatUser;

    /**
     * What ends a session that the server rejected.
     */
    public interface SessionHandler {
        void handleSessionExpired();
    }

    /**
     * The app's media folders, one for sent and one for received files of each kind.
     */
    public enum DirectoryType {
        AUDIORECIEVE("Audio/Received"),
        AUDIOSENT("Audio/Sent"),
        DOCUMENTRECIEVE("Documents/Received"),
        DOCUMENTSENT("Documents/Sent"),
        IMAGERECIEVE("Images/Received"),
        IMAGESENT("Images/Sent"),
        VIDEORECIEVE("Video/Received"),
        VIDEOSENT("Video/Sent");

        private final String folder;

        DirectoryType(String folder) {
            this.folder = folder;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.load();
        System.loadLibrary(NATIVE_LIBRARY);
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new RealmMigrations())
                .build());
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The application itself, which the presenters take as their first argument. */
    public static BaseApp getApiService() {
        return instance;
    }

    /** What runs when the server rejects the session (HTTP 405): sign out, back to the start. */
    public static SessionHandler getSessionHandler() {
        return () -> instance.logout(0);
    }

    /**
     * Ends the session: the chat user is logged out of XMPP, the user's stored data and tokens are
     * cleared (AppPref keeps what {@link AppPref#clearAllPreferences()} keeps) and the app goes back
     * to its launcher screen.
     *
     * @param reason why the session ends (1: the account signed in on another device); the same
     *               steps run for every reason
     */
    public void logout(int reason) {
        Log.d(TAG, "logout, reason " + reason);
        startService(ChatService.createLogoutIntent(this));
        AppPref.clearAllPreferences();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        broadcastUsers = new JSONArray();
        activeChatUser = null;
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
        }
    }

    /**
     * Forgets the local wallet: the stored wallet password, addresses and balances.
     */
    public static void resetWallet() {
        AppPref.setPassword("");
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.where(UserAddresses.class).findAll().deleteAllFromRealm();
                r.where(WalletBalances.class).findAll().deleteAllFromRealm();
            });
        }
    }

    /** Deletes what the app keeps in its cache folder. */
    public void clearCache() {
        deleteContents(getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    /**
     * The absolute path of the media folder for that type, created when missing.
     */
    public String getDirectoryPath(DirectoryType type) {
        File root = getExternalFilesDir(null);
        if (root == null) root = getFilesDir();
        File dir = new File(root, type.folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** Same folder as {@link #getDirectoryPath(DirectoryType)}. */
    public String getDirName(DirectoryType type) {
        return getDirectoryPath(type);
    }

    /** The wallet password (the PIN the wallet was opened with), which address creation sends. */
    public String getAccessToken() {
        return getWalletPassword();
    }

    public String getPin() {
        return AppPref.getPassword();
    }

    public void setPin(String pin) {
        AppPref.setPassword(pin);
    }

    public void setPassword(String password) {
        AppPref.setPassword(password);
    }

    public String getWalletPassword() {
        return AppPref.getPassword();
    }

    /** Makes the activity the current one, before its first resume. */
    public void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    public JSONArray getBroadcastUsers() {
        return broadcastUsers;
    }

    public void setBroadcastUsers(JSONArray users) {
        broadcastUsers = users == null ? new JSONArray() : users;
    }

    /** The members of the open broadcast, as getBroadcastUsers (the contact screen's name for them). */
    public JSONArray getBroadcastMembers() {
        return getBroadcastUsers();
    }

    public void setBroadcastMembers(JSONArray members) {
        setBroadcastUsers(members);
    }

    /** Remembers the jabber user name of the open chat; null when it closes. */
    public void setActiveChatUser(String jabberUserName) {
        activeChatUser = jabberUserName;
    }

    public String getOpenChatJid() {
        return activeChatUser;
    }

    /**
     * Keeps {@link #currentActivity} and {@link #currentVisibleActivity} up to date.
     */
    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentVisibleActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (currentVisibleActivity == activity) currentVisibleActivity = null;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
