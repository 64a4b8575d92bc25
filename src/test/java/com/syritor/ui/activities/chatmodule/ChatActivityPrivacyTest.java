package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.view.View;

import com.syritor.AddressBook;
import com.syritor.Host;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.PrivecyRequest;
import com.syritor.model.response.UserModel;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadLocalRandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PV3: a contact's privacy choices (Everyone / My contacts / Nobody) decide what the chat with
 * that contact shows: the chat screen asks the server (again after refreshing an expired token)
 * and stores the answer in the contact's row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityPrivacyTest {

    @Test
    public void theContactsChoicesDecideWhatTheChatShows() throws Exception {
        Host.device();
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        String contactPhone = "55" + ThreadLocalRandom.current().nextInt(10_000, 99_999);
        UserModel contact = AuthPresenter2Test.signUp(contactPhone);
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        assertTrue(api.setChatLastSeen(new PrivecyRequest(Constants.NOBODY)).execute().body().status);
        // The asking user is not among the contact's contacts.
        assertTrue(api.setProfilepicPrivecy(new PrivecyRequest(Constants.MY_CONTACTS)).execute().body().status);
        assertTrue(api.setStatusPrivecy(new PrivecyRequest(Constants.EVERYONE)).execute().body().status);
        assertTrue(api.setReadReceiptPrivecy(new PrivecyRequest(false)).execute().body().status);

        AuthPresenter2Test.signUp("56" + ThreadLocalRandom.current().nextInt(10_000, 99_999));
        String jid = contact.getChatUser().getUserName();
        UserValues row = new UserValues();
        row.setEjabberUsername(jid);
        row.setUsername(jid);
        row.setDisplayName("Contact");
        row.setPhone("1" + contactPhone);
        row.setIsAppuser(1);
        row.setType("" + RecordType.USER.ordinal());
        row.setServerTimestamp(DateTime.now().minusMinutes(5).toString("yyyy-MM-dd HH:mm:ss"));
        row.insert(app.getContentResolver());
        // The chat asks with an expired token: it refreshes the token (the contacts are then
        // synced, so the contact is in the phone's address book) and asks again.
        AddressBook.add("Contact", "1" + contactPhone);
        // The device's push token is registered before, as at sign-up, so that only the chat asks.
        Utils.refreshFcmToken();
        Host.waitFor("the push token", () -> !AppPref.getFCMToken().isEmpty());
        StandIns.server().expireAccessTokens();
        ChatActivity chat = ChatActivityTest.openChat(jid);

        Host.waitFor("the contact's privacy", () -> !ChatActivityTest.storedUser(jid).isLastseen());
        ChatDBUser seen = ChatActivityTest.storedUser(jid);
        assertFalse(seen.isProfile());
        assertTrue(seen.isStatus());
        assertFalse(seen.isReadReceipts());
        // Last seen is kept from this user: the header has no status line.
        assertEquals(View.GONE, chat.findViewById(R.id.action_bar_sub_title).getVisibility());
    }
}
