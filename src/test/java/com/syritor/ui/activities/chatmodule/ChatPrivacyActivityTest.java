package com.syritor.ui.activities.chatmodule;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.model.response.UserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.Constants;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat privacy (PV1, PV2): a choice made in ChatPrivacyActivity, reached from the account options,
 * is stored on the server and in the user's vCard, and the main screen loads it again at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPrivacyActivityTest {

    /**
     * Signs a new user up (the stand-in server makes its chat account) and logs that account in
     * over the app's connection configuration. Returns the user model.
     */
    public static UserModel signUpAndChat() throws Exception {
        String phone = String.valueOf(7000000 + (System.nanoTime() / 1000) % 3000000);
        StandIns.prosody();
        UserModel user = AuthPresenter2Test.signUp(phone);
        Context app = RuntimeEnvironment.getApplication();
        String name = user.getChatUser().getUserName(), pass = user.getChatUser().getPassword();
        ChatConnectionHelper.connection = null;
        new ChatConnectionHelper(app, null).setDefultConnection(name, pass);
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        connection.connect();
        connection.login();
        AppPref.setPreferences(app, "user_xampname", name);
        AppPref.setPreferences(app, "user_xamppassword", pass);
        return user;
    }

    @Test
    public void choiceIsStoredOnServerAndVCardAndLoadedAtStart() throws Exception {
        signUpAndChat();
        AccountOptionActivity options = Robolectric.buildActivity(AccountOptionActivity.class).setup().get();
        options.findViewById(R.id.rl_privacy).performClick();
        Intent next = shadowOf(options).getNextStartedActivity();
        ChatPrivacyActivity screen = Robolectric.buildActivity(ChatPrivacyActivity.class, next).setup().get();

        screen.findViewById(R.id.rl_lastseen).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.cd_listview);
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.is_radio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        ViewRecorder.idleUntil(() -> Constants.NOBODY.equals(AppPref.getIslastSeenRestore()));
        assertEquals(screen.getString(R.string.nobody),
                ((android.widget.TextView) screen.findViewById(R.id.txt_lastseen)).getText().toString());
        VCardManager cards = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
        ViewRecorder.idleUntil(() -> {
            try {
                return Constants.NOBODY.equals(cards.loadVCard().getField(Constants.LAST_SEEN_PRIVACY));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(Constants.NOBODY, cards.loadVCard().getField(Constants.LAST_SEEN_PRIVACY));

        // The live location row shows its choice too.
        screen.findViewById(R.id.rl_livelocation).performClick();
        choices = ShadowDialog.getLatestDialog().findViewById(R.id.cd_listview);
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.is_radio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        assertEquals(screen.getString(R.string.nobody),
                ((android.widget.TextView) screen.findViewById(R.id.txt_livelocation)).getText().toString());

        // PV1: the main screen reads the server's settings back at start.
        AppPref.setIslastSeen("");
        Robolectric.buildActivity(MainActivity.class).setup();
        ViewRecorder.idleUntil(() -> !AppPref.getIslastSeenRestore().isEmpty());
        assertEquals(Constants.NOBODY, AppPref.getIslastSeenRestore());
    }
}
