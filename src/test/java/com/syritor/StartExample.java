package com.syritor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README's start command): does the host's part only. Robolectric creates the
 * Application from the manifest; this grants what a user grants, starts the launcher activity,
 * lets the main looper run, and prints each screen that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static final String LAUNCHER = "com.syritor.ui.activities.SplashActivity";

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandIns.androidRetrofit();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        System.out.println("application: " + app.getClass().getName());
        Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(LAUNCHER);
        } catch (ClassNotFoundException e) {
            System.out.println(LAUNCHER + " is not in the build yet: nothing more to start.");
            return;
        }
        for (int i = 0; i < 10 && screen != null; i++) {
            System.out.println("screen: " + screen.getName());
            Robolectric.buildActivity(screen).setup();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowApp.getNextStartedActivity();
            screen = next == null || next.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        }
    }
}
