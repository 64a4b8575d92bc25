package com.syritor.chat.list;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.model.response.User;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.ui.activities.chatmodule.AccountOptionActivity;
import com.syritor.ui.activities.chatmodule.UserProfileSettingsActivity;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the main screen: the user's row and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Locale before = Locale.getDefault();

    /** The app sets the JVM's default locale with the chosen language; the next test starts as before. */
    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }


    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsTabShowsTheUserAndOpensEachScreen() throws Exception {
        AuthPresenter2Test.signUp("5550601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        while (next() != null) ;

        assertEquals("1 5550601", main.<TextView>findViewById(R.id.tvUserName).getText().toString());
        main.findViewById(R.id.rl_profile).performClick();
        assertEquals(UserProfileSettingsActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.rl_support).performClick();
        assertEquals(SupportActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.rl_account).performClick();
        assertEquals(AccountOptionActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.rl_faq).performClick();
        Intent faq = next();
        assertEquals(ClickToViewtransactionsActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://help-site.example/faq/?l=en", faq.getStringExtra("load_url"));
        main.findViewById(R.id.rl_security).performClick();
        assertTrue(next().getBooleanExtra(Constants.PROFILE_SECURITY_INTENT_KEY, false));
    }

    /** Choosing German in the language dialog saves it here and on the server, and restarts the main screen. */
    @Test
    public void chosenLanguageIsSavedAndTheMainScreenRestarted() throws Exception {
        AuthPresenter2Test.signUp("5550602");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        while (next() != null) ;

        main.findViewById(R.id.rl_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioEnglish)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radioGerman)).performClick();

        assertEquals("de", AppPref.getSelectedLanguage());
        assertFalse(dialog.isShowing());
        Intent restart = next();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ViewRecorder.idleUntil(() -> "de".equals(languageOnServer()));
        assertEquals("de", languageOnServer());

        // The restarted main screen reads its strings in German, and the dialog keeps German chosen.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Einen neuen Chat: tippe auf + und wähle einen Kontakt",
                ((TextView) restarted.findViewById(R.id.tvTextViewTapOn)).getText().toString());
        ((ViewPager) restarted.findViewById(R.id.bp_viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        restarted.findViewById(R.id.rl_language).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioGerman)).isChecked());
    }

    /**
     * The language of the user's settings as the app fetches them from the server; asks again
     * while it is not the expected one yet (the choice is sent in the background).
     */
    private static String languageOnServer() {
        User user = Realm.getDefaultInstance().where(User.class).findFirst();
        String language = user.getUserSettings() == null ? null : user.getUserSettings().getLanguageCode();
        if (!"de".equals(language)) Utils.getUserSetting();
        return language;
    }
}
