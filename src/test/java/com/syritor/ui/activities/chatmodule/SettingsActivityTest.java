package com.syritor.ui.activities.chatmodule;

import android.widget.TextView;

import com.syritor.Host;
import com.syritor.R;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen of the main screen's menu button: the user's row and the rows that open
 * other screens. The language choice, which this screen offers as the settings tab does, is tested
 * on the tab (SettingsFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void menuSettingsShowTheUserAndOpenItsScreens() throws Exception {
        AuthPresenter2Test.signUp("5550661");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.iv_more).performClick();
        SettingsActivity settings = Host.open(SettingsActivity.class);

        assertEquals("1 5550661", ((TextView) settings.findViewById(R.id.tvUserName)).getText().toString());
        settings.findViewById(R.id.rl_support).performClick();
        assertEquals(SupportActivity.class.getName(), Host.started().getComponent().getClassName());
        settings.findViewById(R.id.rl_account).performClick();
        assertEquals(AccountOptionActivity.class.getName(), Host.started().getComponent().getClassName());
    }
}
