package com.syritor.chat.list;

import androidx.appcompat.widget.SearchView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.TwoUsers;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * CL2: the main screen's quick search narrows the chat list, fed by two senders through prosody,
 * to the chats whose number matches what is typed; clearing the text brings the whole list back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListSearchTest {

    @Test
    public void typedNumberNarrowsTheListAndClearingRestoresIt() throws Exception {
        StandIns.server();
        try (TwoUsers users = new TwoUsers()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ChatListFragment list = main.getChatFragment();
            String third = "c" + System.nanoTime();
            AbstractXMPPConnection other = TwoUsers.register(users.app, third);
            other.login(third, "secret");
            VCard card = new VCard();
            card.setField("phone", "777000111");
            card.setField("countryCode", "+49");
            VCardManager.getInstanceFor(other).saveVCard(card);
            try {
                users.send("hello");
                Message hi = new Message(JidCreate.from(users.me + "@chat.example"), Message.Type.chat);
                hi.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage("hi")).replace("\n", ""));
                other.sendStanza(hi);
                TwoUsers.waitFor(() -> ChatListFragmentTest.row(list, users.peer) != null
                        && ChatListFragmentTest.row(list, third) != null);

                ChatListFragmentTest.view(list, users.peer); // the rows are drawn on screen
                SearchView search = main.findViewById(R.id.ed_searchView);
                search.setQuery(users.peerPhone.substring(2), false);
                assertEquals(List.of(users.peer), listed(list));
                search.setQuery("no such chat", false);
                assertEquals(List.of(), listed(list));
                search.setQuery("", false);
                TwoUsers.waitFor(() -> listed(list).size() == 2);
            } finally {
                other.disconnect();
            }
        }
    }

    private static List<String> listed(ChatListFragment list) {
        List<String> jids = new ArrayList<>();
        for (ChatDBUser user : list.chatAdapter.getUsers()) {
            if (user != null && user.getJabberUserName() != null) jids.add(user.getJabberUserName());
        }
        return jids;
    }
}
