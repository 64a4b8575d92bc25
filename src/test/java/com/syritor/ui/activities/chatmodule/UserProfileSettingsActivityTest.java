package com.syritor.ui.activities.chatmodule;

import android.widget.EditText;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.model.response.User;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.util.AppPref;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * A call made with an expired access token: the screen refreshes the tokens and sends the call
 * again (onSessionExpired, TokenRefreshPresenter, onTokenRefreshed).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileSettingsActivityTest {

    @Test
    public void expiredTokenIsRefreshedAndTheProfileEditSentAgain() throws Exception {
        AuthPresenter2Test.signUp("5550103");
        String oldKey = AppPref.getAuthorizationKey();
        StandIns.server().expireAccessTokens();
        UserProfileSettingsActivity screen = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();

        screen.findViewById(R.id.iv_editname).performClick();
        ((EditText) screen.findViewById(R.id.tvUserName)).setText("Ada");
        screen.findViewById(R.id.iv_editname).performClick();
        // The screen saves the name locally once the call sent again has succeeded.
        ViewRecorder.idleUntil(() -> "Ada".equals(Realm.getDefaultInstance().where(User.class).findFirst().getFirstName()));
        assertEquals("Ada", Realm.getDefaultInstance().where(User.class).findFirst().getFirstName());
        assertNotEquals(oldKey, AppPref.getAuthorizationKey());

        // The server holds the new name: read back by the app's own user-data call with the new token.
        Utils.getUserSetting();
        ViewRecorder.idleUntil(() -> AppPref.getUser().getFirstName().equals("Ada"));
        assertEquals("Ada", AppPref.getUser().getFirstName());
    }
}
