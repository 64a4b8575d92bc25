package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syritor.AddressBook;
import com.syritor.Host;
import com.syritor.R;
import com.syritor.database.message.MessageQuery;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact info screen (OC6), opened from the chat's title, of another user who wrote to the
 * app's user through prosody: the status from the user's vCard, mute for a period and unmute
 * (through the server), the media link, clearing the chat, reporting the user to the server; and
 * adding the user to the phone's contacts (CT4).
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void mutesUnmutesLinksMediaClearsAndReports() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        String me = GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "Bob");
        Message hello = new Message(JidCreate.from(me + "@chat.example"), Message.Type.chat);
        hello.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage("hello")).replace("\n", ""));
        bob.sendStanza(hello);
        await(() -> messages(bobName) == 1);
        VCard card = new VCard();
        card.setField("statusMessage", "Busy");
        card.setField("statusTime", "1700000000000");
        VCardManager.getInstanceFor(bob).saveVCard(card);

        UserDetailsActivity details = openDetails(bobName);
        // The status is read from the contact's vCard.
        TextView about = details.findViewById(R.id.about);
        await(() -> details.getString(R.string.status_busy).contentEquals(about.getText()));
        assertEquals(DateUtils.getfulldatewithtime(1700000000000L),
                ((TextView) details.findViewById(R.id.about_time)).getText().toString());
        ((Switch) details.findViewById(R.id.us_swMuteNotifications)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(() -> ChatUtility.getIsMute(app, bobName));
        assertEquals(DateUtils.getCurrentUTC() + 8 * 3600_000L, Double.parseDouble(ChatActivityTest.storedUser(bobName).getMuteTimeset()), 60_000);
        // Unmuting is stored once the server has taken it.
        ((Switch) details.findViewById(R.id.us_swMuteNotifications)).setChecked(false);
        await(() -> !ChatUtility.getIsMute(app, bobName));

        details.findViewById(R.id.tv_medialink).performClick();
        Intent media = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaScreenActivity.class.getName(), media.getComponent().getClassName());
        assertEquals(bobName, media.getStringExtra("user_id"));

        details.findViewById(R.id.tv_clearchat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        assertEquals(0, messages(bobName));
        assertTrue(details.isFinishing());

        // Reporting goes back once the server has the report about that user.
        UserDetailsActivity again = openDetails(bobName);
        again.findViewById(R.id.tv_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(again::isFinishing);
    }

    /** CT4: a user without a name is added to the phone's contacts; the name saved there is shown. */
    @Test
    public void userIsAddedToThePhonesContacts() throws Exception {
        Host.device();
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "");
        UserDetailsActivity details = openDetails(bobName);
        assertEquals(bobName, ((TextView) details.findViewById(R.id.tv_name)).getText().toString());

        details.findViewById(R.id.ll_AddAddress).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Intents.Insert.ACTION, editor.intent.getAction());
        assertEquals(bobName, editor.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The phone's contact editor saves the contact and hands back its address.
        AddressBook.add("Bob Builder", bobName);
        Uri saved = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
        shadowOf(details).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(saved));
        assertEquals("Bob Builder", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob Builder", ChatActivityTest.storedUser(bobName).getUsername());
    }

    /** The details screen as the chat screen opens it from its title. */
    private UserDetailsActivity openDetails(String jid) {
        ChatActivity chat = ChatActivityTest.openChat(jid);
        chat.findViewById(R.id.title_click_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(4000, open.requestCode);
        return Robolectric.buildActivity(UserDetailsActivity.class, open.intent).setup().get();
    }

    private int messages(String jid) {
        MessageQuery query = new MessageQuery();
        query.whereUserIn(jid);
        android.database.Cursor cursor = query.query(app.getContentResolver());
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
