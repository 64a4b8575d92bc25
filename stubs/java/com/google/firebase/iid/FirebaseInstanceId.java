package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for firebase-iid's {@code FirebaseInstanceId} (the real one gets its token from Google
 * Play services and Firebase's servers): the instance id and push token are made on the device
 * from secure random bytes on first use and kept in the app's shared preferences, so they stay the
 * same until the app's data is deleted. {@link #getInstanceId()} hands them over as a served
 * play-services-tasks {@link Task}, whose success listeners run on the main thread.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance for this app. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    /**
     * The application of this process. The real class takes it from the default FirebaseApp, which
     * needs the project settings of a Google services file; this stand-in asks the platform.
     */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseInstanceId needs a running application", e);
        }
        throw new IllegalStateException("FirebaseInstanceId needs a running application");
    }

    /** The id and token of this installation, made and stored on first use. */
    public Task<InstanceIdResult> getInstanceId() {
        final String id;
        final String token;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String storedId = prefs.getString(KEY_ID, null);
            String storedToken = prefs.getString(KEY_TOKEN, null);
            if (storedId == null || storedToken == null) {
                storedId = randomBase64(16);
                storedToken = storedId + ":" + randomBase64(105);
                prefs.edit().putString(KEY_ID, storedId).putString(KEY_TOKEN, storedToken).commit();
            }
            id = storedId;
            token = storedToken;
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static String randomBase64(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
