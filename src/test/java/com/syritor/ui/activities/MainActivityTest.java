package com.syritor.ui.activities;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.syritor.AddressBook;
import com.syritor.Host;
import com.syritor.OnFreshDevice;
import com.syritor.R;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.response.VerificationUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after sign-up: the address book synced into the chat database (ST2, ST3), the
 * tabs and back (ST4), and the user's data fetched again from the server when it is gone (AU8).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends OnFreshDevice {

    @Test
    public void addressBookFriendBecomesAChatAndWalletTabGoesBackToChats() throws Exception {
        String friend = Host.newPhoneNumber();
        Host.loginElsewhere(server, friend, null);
        AddressBook.add("Friend", "+49 " + friend);
        MainActivity main = Host.signUp(server, Host.newPhoneNumber());
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn("49" + friend);
        Host.waitFor("the friend's chat", () -> query.count(main.getContentResolver()) == 1);
        UserCursor row = query.query(main.getContentResolver());
        row.moveToFirst();
        assertEquals("Friend", row.getDisplayName());
        assertEquals(Integer.valueOf(1), row.getIsAppuser());
        row.close();

        // A new user's wallet tab opens the wallet set-up; back on the wallet goes to the chats.
        ViewPager tabs = main.findViewById(R.id.bp_viewPager);
        tabs.setCurrentItem(1);
        ShadowActivity.IntentForResult setUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(191, setUp.requestCode);
        assertEquals("getStarted", setUp.intent.getStringExtra("authIntentExtra"));
        main.onBackPressed();
        assertEquals(0, tabs.getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void userDataGoneWhenTheWalletSetUpReturnsIsFetchedAgain() throws Exception {
        MainActivity main = Host.signUp(server, Host.newPhoneNumber());
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(1);
        ShadowActivity.IntentForResult setUp = shadowOf(main).getNextStartedActivityForResult();
        Realm realm = Realm.getDefaultInstance();
        String userId = realm.where(VerificationUserModel.class).findFirst().getUserId();
        realm.executeTransaction(r -> r.where(VerificationUserModel.class).findAll().deleteAllFromRealm());

        shadowOf(main).receiveResult(setUp.intent, Activity.RESULT_OK, null);
        Host.waitFor("the user data", () -> realm.where(VerificationUserModel.class).findFirst() != null);
        VerificationUserModel again = realm.where(VerificationUserModel.class).findFirst();
        assertEquals(userId, again.getUserId());
        assertTrue(again.getIsNewUser());
    }
}
