package com.syritor.ui.activities.chatmodule;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of the main screen's menu button: the user's row, its rows, and its language dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Locale before = Locale.getDefault();

    /** The app sets the JVM's default locale with the chosen language; the next test starts as before. */
    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }


    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuSettingsShowTheUserAndSaveTheChosenLanguage() throws Exception {
        AuthPresenter2Test.signUp("5550661");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStarted() != null) ;
        main.findViewById(R.id.iv_more).performClick();
        Intent open = nextStarted();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        assertEquals("1 5550661", ((TextView) settings.findViewById(R.id.tvUserName)).getText().toString());
        settings.findViewById(R.id.rl_support).performClick();
        assertEquals(SupportActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.rl_account).performClick();
        assertEquals(AccountOptionActivity.class.getName(), nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.rl_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioPolish)).performClick();
        assertEquals("pl", AppPref.getSelectedLanguage());
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        ViewRecorder.idleUntil(() -> "Setting saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
    }
}
