package com.syritor.services.chathelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service that holds the XMPP connection. It keeps the one {@link ChatConnectionHelper} that
 * the other chat services and screens reach through {@link #chatHelper}, connects and logs in with
 * the stored chat user ("user_xampname" / "user_xamppassword" in AppPref) when started with
 * {@link #createStartIntent}, and logs out and stops when started with {@link #createLogoutIntent}.
 * It is the helper's {@link ConnectionListener}: once logged in it joins the group rooms and
 * resends the messages that failed while offline.
 *
 * <p>Network work runs on one background thread, one request after another.
 */
public class ChatService extends Service implements ConnectionListener {

    private static final String TAG = "ChatService";

    /** Action of {@link #createStartIntent}: connect and log in. */
    public static final String ACTION_START = "com.action.chatservice.start";
    /** Action of {@link #createLogoutIntent}: log out and stop. */
    public static final String ACTION_LOGOUT = "com.action.chatservice.logout";

    /** The connection helper shared by the chat services; null until the service first runs. */
    public static ChatConnectionHelper chatHelper;

    /** The running service, null while it is not running. */
    private static ChatService instance;

    private ExecutorService worker;

    /**
     * The running service, or null while it is not running (ChatConnect then starts it).
     */
    public static ChatService getInstance() {
        return instance;
    }

    /** Starts the service, which connects and logs in with the stored chat user. */
    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent(context, ChatService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    /** Starts the service to log the chat user out; it stops itself afterwards. */
    public static Intent createLogoutIntent(Context context) {
        Intent intent = new Intent(context, ChatService.class);
        intent.setAction(ACTION_LOGOUT);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        worker = Executors.newSingleThreadExecutor();
        if (chatHelper == null) {
            chatHelper = new ChatConnectionHelper(getApplicationContext(), this);
        }
        // A connection made while an earlier instance ran reports to this one from now on.
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        if (connection != null) {
            connection.addConnectionListener(this);
        }
    }

    /**
     * A null intent (restart after the system killed the service) connects again, like the start
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_LOGOUT.equals(action)) {
            worker.execute(() -> {
                if (chatHelper != null) {
                    chatHelper.logout();
                }
                stopSelf(startId);
            });
            return START_NOT_STICKY;
        }
        worker.execute(this::connectAndLogin);
        return START_STICKY;
    }

    /**
     * Connects (connect also logs in) or, when already connected, logs in. Nothing happens while
     * no chat user is stored.
     */
    private void connectAndLogin() {
        String username = AppPref.getPreferences(this, "user_xampname");
        String password = AppPref.getPreferences(this, "user_xamppassword");
        if (TextUtils.isEmpty(username) || chatHelper == null) {
            return;
        }
        try {
            AbstractXMPPConnection connection = ChatConnectionHelper.connection;
            if (connection != null && connection.isConnected()) {
                if (!connection.isAuthenticated()) {
                    chatHelper.login(username, password);
                }
            } else {
                chatHelper.connect(username, password);
            }
        } catch (Exception e) {
            Log.e(TAG, "connect failed", e);
        }
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.d(TAG, "connected");
    }

    /**
     * Logged in: join the group rooms and resend what failed while offline.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.d(TAG, "authenticated as " + connection.getUser());
        ExecutorService w = worker;
        if (w == null || w.isShutdown()) {
            return;
        }
        w.execute(() -> {
            try {
                if (chatHelper != null) {
                    chatHelper.connectToallGroup();
                }
                ChatHelperService.sendErrorMessages(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "after login", e);
            }
        });
    }

    @Override
    public void connectionClosed() {
        Log.d(TAG, "connection closed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.w(TAG, "connection closed on error", e);
    }

    @Override
    public void onDestroy() {
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        if (connection != null) {
            connection.removeConnectionListener(this);
        }
        worker.shutdown();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
