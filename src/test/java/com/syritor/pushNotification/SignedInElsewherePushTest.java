package com.syritor.pushNotification;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syritor.Host;
import com.syritor.StandIns;
import com.syritor.model.response.User;
import com.syritor.ui.activities.SplashActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The push that the account signed in on another device (AU7): the app signs out, of the chat
 * too, and goes back to its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInElsewherePushTest {

    @After
    public void tearDown() {
        Host.shutDown();
    }

    @Test
    public void loggedInElsewherePushSignsOutToTheLauncher() throws Exception {
        Host.device();
        StandIns.prosody();
        Host.signUp(StandIns.server(), Host.newPhoneNumber());
        Host.waitFor("the chat login", () -> ChatConnectionHelper.connection != null
                && ChatConnectionHelper.connection.isAuthenticated());

        Robolectric.buildService(NotificationsMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app@fcm.googleapis.com").addData("type", "userAlreadyLoggedIn").build());

        Intent launcher = Host.started();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1", AppPref.getAuthorizationKey());
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        Host.waitFor("the chat logout", () -> ChatConnectionHelper.connection == null);
    }
}
