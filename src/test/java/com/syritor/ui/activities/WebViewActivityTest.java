package com.syritor.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.ui.newwallet.LegalActivity;
import com.syritor.util.AppPref;
import com.syritor.util.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's help and legal pages: the legal terms in WebViewActivity, the FAQ link of the sign-up
 * row of the settings in ClickToViewtransactionsActivity, and the contacts help from the contact list.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void legalTermsOpenInTheWebViewWithTheirTitle() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        legal.findViewById(R.id.txt_desc_5).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();

        assertEquals("https://legal.example/terms", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.legal_terms_and_condition),
                ((TextView) page.findViewById(R.id.ah_tvTitle)).getText().toString());
    }

    @Test
    public void faqRowOfTheSettingsLoadsTheFaqPageOfTheChosenLanguage() throws Exception {
        AuthPresenter2Test.signUp("5550651");
        AppPref.setSelectedLanguage("it");
        LocaleHelper.setLocale("it", RuntimeEnvironment.getApplication()); // as SplashActivity does at each start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted() != null) ;
        main.findViewById(R.id.rl_faq).performClick();
        ClickToViewtransactionsActivity page = Robolectric.buildActivity(ClickToViewtransactionsActivity.class, nextStarted()).setup().get();

        WebView web = page.findViewById(R.id.webView_click_to_viewtransactions);
        assertEquals("https://help-site.example/faq/?l=it", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void contactListHelpRowOpensTheContactsHelp() {
        ContactSelectionActivity contacts = Robolectric.buildActivity(ContactSelectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        String help = contacts.getString(R.string.contacts_help_title);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.invite_txt_username);
            if (name != null && help.contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.start_friend_chat).performClick();
            }
        }
        ContactsHelpActivity page = Robolectric.buildActivity(ContactsHelpActivity.class, nextStarted()).setup().get();
        assertEquals(help, ((TextView) page.findViewById(R.id.ah_tvTitle)).getText().toString());
    }
}
