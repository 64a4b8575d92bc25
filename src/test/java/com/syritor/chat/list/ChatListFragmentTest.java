package com.syritor.chat.list;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.TwoUsers;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.util.DateUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat list of the main screen fed through prosody: a new user's first message makes its
 * sender a chat user (CT5) listed with an unread badge (CL1, CL4); a tap opens the chat (OC1);
 * the new-chat button picks a contact (CL5); a long press selects it for the toolbar's actions (CL3).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    @Test
    public void firstMessageListsTheSenderWithABadgeAndOpensTheChat() throws Exception {
        StandIns.server();
        try (TwoUsers users = new TwoUsers()) {
            ChatListFragment list = listedAfter(users, "hello");
            MainActivity main = (MainActivity) list.getActivity();
            assertEquals(users.peerPhone, row(list, users.peer).getPhone_number());
            assertEquals("1", ((TextView) view(list, users.peer).findViewById(R.id.unreadmsg_count_tv)).getText().toString());

            view(list, users.peer).findViewById(R.id.upper_layout).performClick();
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

            // CL5: the new-chat button picks a contact for a result.
            main.findViewById(R.id.fab).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ContactSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(8, pick.requestCode);
        }
    }

    /**
     * CL3: a long press selects the chat; mute asks for a period and leaves the selection, delete
     * asks and clears it.
     */
    @Test
    public void selectedChatIsMutedForEightHoursThenDeleted() throws Exception {
        StandIns.server();
        try (TwoUsers users = new TwoUsers()) {
            ChatListFragment list = listedAfter(users, "hello");
            MainActivity main = (MainActivity) list.getActivity();

            view(list, users.peer).findViewById(R.id.upper_layout).performLongClick();
            main.findViewById(R.id.lp_mute).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
            TwoUsers.waitFor(() -> row(list, users.peer) != null && row(list, users.peer).isMute());
            double until = Double.parseDouble(row(list, users.peer).getMuteTimeset());
            assertEquals(DateUtils.getCurrentUTC() + 8 * 3600_000L, until, 60_000);
            // The selection is left: the main header is back.
            assertEquals(View.VISIBLE, main.findViewById(R.id.viewHeader).getVisibility());

            delete(list, users.peer);
            MessageQuery messages = new MessageQuery();
            messages.whereUserIn(users.peer);
            MessageCursor left = messages.query(main.getContentResolver());
            assertEquals(0, left.getCount());
            left.close();
        }
    }

    /**
     * CL3: a pinned chat that is deleted leaves the list and stays out; a chat pinned then is
     * listed once, on top, and a new chat's first message lists it right below.
     */
    @Test
    public void newChatIsListedRightBelowThePinnedOne() throws Exception {
        StandIns.server();
        try (TwoUsers users = new TwoUsers()) {
            ChatListFragment list = listedAfter(users, "pin me");
            pin(list, users.peer);
            delete(list, users.peer);

            AbstractXMPPConnection second = users.otherPeer(users.peer + "s", users.peerPhone + "1");
            AbstractXMPPConnection third = users.otherPeer(users.peer + "t", users.peerPhone + "2");
            try {
                users.send(second, "second");
                TwoUsers.waitFor(() -> row(list, users.peer + "s") != null);
                pin(list, users.peer + "s");
                users.send(third, "third");
                TwoUsers.waitFor(() -> row(list, users.peer + "t") != null);
                List<String> listed = new ArrayList<>();
                for (ChatDBUser user : list.chatAdapter.getUsers()) listed.add(user.getJabberUserName());
                // Chats of earlier tests may follow.
                assertEquals(Arrays.asList(users.peer + "s", users.peer + "t"), listed.subList(0, 2));
                assertEquals(1, Collections.frequency(listed, users.peer + "s"));
                assertFalse(listed.contains(users.peer));
            } finally {
                second.disconnect();
                third.disconnect();
            }
        }
    }

    /** Pins the listed chat through a long press and the toolbar's pin. */
    private static void pin(ChatListFragment list, String jid) throws Exception {
        view(list, jid).findViewById(R.id.upper_layout).performLongClick();
        list.getActivity().findViewById(R.id.lp_pinchat).performClick();
        TwoUsers.waitFor(() -> row(list, jid) != null && row(list, jid).isPinned());
    }

    /**
     * Deletes the listed chat through a long press and the toolbar's delete, confirmed; waits until
     * it has left the list and the selection is cleared.
     */
    private static void delete(ChatListFragment list, String jid) throws Exception {
        view(list, jid).findViewById(R.id.upper_layout).performLongClick();
        list.getActivity().findViewById(R.id.lp_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        TwoUsers.waitFor(() -> row(list, jid) == null && list.chatAdapter.selectedUsers.isEmpty());
    }

    /** The main screen's chat list once the peer's first message, with that text, has listed the peer. */
    private static ChatListFragment listedAfter(TwoUsers users, String text) throws Exception {
        ChatListFragment list = Robolectric.buildActivity(MainActivity.class).setup().get().getChatFragment();
        users.send(text);
        TwoUsers.waitFor(() -> row(list, users.peer) != null);
        return list;
    }

    public static ChatDBUser row(ChatListFragment list, String jid) {
        for (ChatDBUser user : list.chatAdapter.getUsers()) {
            if (jid.equals(user.getJabberUserName())) return user;
        }
        return null;
    }

    public static View view(ChatListFragment list, String jid) {
        RecyclerView recycler = list.recyclerView;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        int position = list.chatAdapter.getUsers().indexOf(row(list, jid));
        assertTrue(position >= 0);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
